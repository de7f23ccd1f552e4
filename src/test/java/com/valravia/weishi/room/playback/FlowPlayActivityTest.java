/*
 * Follows a reply with callbackType "2" from PlaybackUtil.entryRoom to FlowPlayActivity and builds
 * that screen from the started intent. The screen's view tree must hold one PlaybackView and one
 * of each flow toolbar, and the backend must receive a studentEnter request. onExit must then post
 * one DownloadEventType on the default EventBus with courseId and currentPlayPosition. The test
 * object registers as a subscriber just before onExit, so events posted earlier are not counted;
 * tearDown unregisters it and releases NetWatchUtil.
 */
package com.valravia.weishi.room.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.valravia.weishi.TestHostApp;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.playback.flow.toolbar.PlaybackBottomToolbar;
import com.zenberix.playback.flow.toolbar.PlaybackTopToolbar;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.util.NetWatchUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A class whose reply has callbackType "2" opens the flow playback screen (flow toolbars in
 * its PlaybackView); its first frame asks the sign-in host; leaving it posts the play position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHostApp.class)
public class FlowPlayActivityTest {

    /**
     * Events received by onEvent while registered, in the order posted.
     */
    private final List<DownloadEventType> posted = new ArrayList<>();

    /**
     * EventBus calls this for every DownloadEventType posted while the test object is registered.
     */
    @Subscribe
    public void onEvent(DownloadEventType event) {
        posted.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        NetWatchUtil.getInstance().release(); // process-wide, like the app whose receiver it holds: the next test's app is another
    }

    /**
     * Counts v and all its descendants that are instances of type, recursing into every ViewGroup;
     * for example a FrameLayout holding two TextViews gives 0 + 1 + 1 = 2 for TextView.class.
     */
    static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), type);
        }
        return n;
    }

    @Test
    public void flowReplyOpensFlowScreenAndPostsPositionOnExit() throws Exception {
        StandInBackend backend = StandIn.start();

        JsonObject reply = new JsonObject();
        reply.addProperty("callbackType", "2");
        reply.addProperty("classId", "5800123"); // the stand-in's class: its video plays
        reply.addProperty("sign", "s");
        reply.addProperty("userId", "u1");
        reply.addProperty("courseId", "lesson3");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // entryRoom starts the next screen from the launcher, so its intent is read from the
        // launcher's shadow.
        PlaybackUtil.entryRoom(launcher, reply);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FlowPlayActivity.class.getName(), intent.getComponent().getClassName());

        FlowPlayActivity activity = Robolectric.buildActivity(FlowPlayActivity.class, intent).setup().get();
        // Idles so work the screen posted during setup has run before its views are counted.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertEquals(1, count(root, PlaybackView.class));
        assertEquals(1, count(root, PlaybackTopToolbar.class));
        assertEquals(1, count(root, PlaybackBottomToolbar.class));

        // Waits at most 250 × 20 ms = 5 s for the sign-in request, idling each round.
        for (int i = 0; i < 250 && backend.last("/m/api/live/studentEnter") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On failure the message lists every request the backend saw.
        assertTrue(backend.requests.toString(), backend.last("/m/api/live/studentEnter") != null);

        // Registers only now, so exactly the events posted by onExit are counted.
        EventBus.getDefault().register(this);
        activity.onExit();
        assertEquals(1, posted.size());
        assertEquals("lesson3", posted.get(0).get("courseId"));
        assertNotNull(posted.get(0).get("currentPlayPosition"));
        assertTrue(activity.isFinishing());
    }
}
