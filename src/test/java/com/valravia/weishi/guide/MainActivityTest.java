/*
 * Checks the launch activity's user-agreement gate under Robolectric, moving the main looper's
 * clock by hand. With nothing stored, a UserAgreementDialog appears once the one-second delay
 * posted in onResume has passed. Its positive button stores "1" under user_agreement_status, turns
 * on GrowingIO data collection, starts WSMainActivity and finishes the activity. A pause and
 * resume inside that second still gives one dialog, and a stored "1" goes straight to
 * WSMainActivity with no dialog.
 */
package com.valravia.weishi.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.growingio.android.sdk.collection.GrowingIO;
import com.valravia.weishi.TestHostApp;
import com.valravia.weishi.R;
import com.valravia.weishi.dialog.UserAgreementDialog;
import com.valravia.weishi.livelist.WSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHostApp.class)
public class MainActivityTest {

    /**
     * Opens the file named from the package name plus "_preferences", the name the default shared
     * preferences use, so the test seeds and reads the same values the activity does.
     */
    private SharedPreferences preferences() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutAgreementAsksAfterTheDelayAndAgreeingOpensTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setting the activity up moves the clock a few ms on, after onResume posted the 1 s delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Setup's few milliseconds plus 900 ms still fall short of the 1000 ms delay, so no dialog
        // may exist yet.
        assertNull(ShadowDialog.getLatestDialog());

        // The extra 100 ms takes the clock past 1000 ms after the post, so the delayed task runs
        // and shows the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserAgreementDialog);
        assertTrue(dialog.isShowing());
        // Nothing may start while the user has not yet answered.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(R.id.dialog_user_agreement_positive_bt).performClick();
        // The stored value is the same "1" that the third test seeds to skip the dialog.
        assertEquals("1", preferences().getString("user_agreement_status", null));
        assertTrue(GrowingIO.getInstance().isDataCollectEnabled());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSMainActivity.class.getName(), next.getComponent().getClassName());
        // The activity finishes, so going back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumedAgainWithinTheDelayAsksOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Half the delay passes before the pause, so the first posted task is still pending when
        // resume runs again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause().resume(); // the user glances at another app and comes back
        // Two seconds covers the first post and any post from the second resume, so a doubled
        // dialog would show up in the count below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withAgreementStoredOpensTheMainScreenStraightAway() {
        // commit writes at once, so the value is there before setup runs onCreate and onResume.
        preferences().edit().putString("user_agreement_status", "1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A full second lets any delayed task run, so an absent dialog shows the stored agreement
        // skipped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
