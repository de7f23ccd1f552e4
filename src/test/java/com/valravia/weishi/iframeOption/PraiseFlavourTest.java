/*
 * Checks that an "iframe_operation_praise" command with operation "open" and data "{}", given to
 * the room callback started in a plain AppCompatActivity, ends with an SVGADrawable on the room's
 * praise view. The drawable arrives after loading the main looper alone does not finish, so the
 * test polls.
 */
package com.valravia.weishi.iframeOption;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.valravia.weishi.R;
import com.valravia.weishi.room.live.LiveRoomCallback;
import com.zenberix.livecore.models.LPCommendModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher's praise operation, handed to the app's room callback, plays the praise animation over the room. */
@RunWith(RobolectricTestRunner.class)
public class PraiseFlavourTest {

    @Test
    public void praisePlaysItsAnimation() throws Exception {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication()); // as the app does at start
        AppCompatActivity room = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The shared helper picks the LiveRoomCallback through ServiceLoader and calls onStarted
        // with this room.
        LiveRoomCallback callback = LiveWebDialogFragmentTest.startedIn(room);
        LPCommendModel command = new LPCommendModel();
        command.key = "iframe_operation_praise";
        command.operation = "open";
        command.data = "{}";

        callback.doCommondIFrameOperation(room, command);
        SVGAImageView praise = room.findViewById(R.id.image_view_praise);
        // Polls at most 100 rounds of idling the main looper and sleeping 20 ms, about two
        // seconds, stopping as soon as the drawable is set.
        for (int i = 0; i < 100 && !(praise.getDrawable() instanceof SVGADrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(praise.getDrawable() instanceof SVGADrawable); // praise.svga came from the assets
    }
}
