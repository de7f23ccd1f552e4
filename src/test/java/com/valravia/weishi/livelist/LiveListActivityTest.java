/*
 * Drives LiveListActivity under Robolectric with the backend from StandIn.start(). It checks that
 * the screen hosts the app's React instance and turns a page's liveRoom request into a
 * LiveRoomActivity start. It checks that a 500 on the update check or on course/setPlayHistory is
 * shown as a toast, that a posted play position reaches course/setPlayHistory for its course, and
 * that WebServer's upgrade-window failure is reported on the main thread. Asynchronous work is
 * awaited in loops of at most 250 rounds, sleeping 20 ms each, about five seconds.
 */
package com.valravia.weishi.livelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.valravia.weishi.App;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.model.showUpGradeModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.rn.wsLive.WSLiveModule;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;

/** The legacy list screen, opened after a login, shows the app's React Native UI. */
@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest {

    @Test
    public void screenRunsTheAppsReactInstance() {
        // The backend starts before the screen is built, since setup already sends requests such
        // as the update check.
        StandIn.start();
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class).setup().get();

        ReactInstanceManager manager = ((App) screen.getApplication()).getReactNativeHost().getReactInstanceManager();
        // The React root is the content frame's first child; sharing the app's manager and its
        // current activity shows the screen attached the app-wide instance.
        ReactRootView root = (ReactRootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(manager, root.getReactInstanceManager());
        assertSame(screen, manager.getCurrentReactContext().getCurrentActivity());
        // the screen's downloader stays for the process; the next test builds its own
        WSVideoDownloadManager.getInstance(screen.getApplication(), 3).release();
    }

    /** The page asks to enter a live room; after an entry that failed it can ask again. */
    @Test
    public void pageEntersTheLiveRoomItAsksFor() throws Exception {
        StandIn.start();
        // WSLiveModule's exit-room flag is static, so it is set before the screen is built and
        // again at the end, leaving later tests the same state.
        WSLiveModule.setExitRoom(true);
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        // jsCall is private and is reached by reflection, taking the JSON string as the page would
        // send it.
        Method jsCall = LiveListActivity.class.getDeclaredMethod("jsCall", String.class);
        jsCall.setAccessible(true);
        // Tail shared by both requests: play type, the user, then the closing braces of params and
        // of the outer object.
        String user = ",\"playType\":2,\"user\":{\"user_name\":\"Ann\",\"user_avatar\":\"\",\"user_number\":\"1001\"}}}";

        // room_id 0 starts nothing, and the following request with 123 still starts the room, so
        // the failed entry did not block another.
        jsCall.invoke(screen, "{\"type\":\"liveRoom\",\"params\":{\"token\":\"sign\",\"room_id\":0" + user);
        assertNull(shadowOf(screen).getNextStartedActivity());
        jsCall.invoke(screen, "{\"type\":\"liveRoom\",\"params\":{\"token\":\"sign\",\"room_id\":123" + user);
        assertEquals(LiveRoomActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        WSLiveModule.setExitRoom(true);
        WSVideoDownloadManager.getInstance(screen.getApplication(), 3).release();
    }

    @Test
    public void failedUpdateCheckIsToldOnScreen() throws Exception {
        // The backend is set to answer checkUpdate with status 500 and body {}.
        StandIn.start().answer("/api/app/checkUpdate", 500, "{}");
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the "code=" prefix is checked, so the text after it may vary.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("code="));
        WSVideoDownloadManager.getInstance(screen.getApplication(), 3).release();
    }

    /** The screen builds its update dialog on the window check's answer: one that can't reach the host comes on the main thread too. */
    @Test
    public void failedUpdateWindowCheckIsAnsweredOnTheMainThread() throws Exception {
        DeployUtil.initDeployType(AppConstants.DeployType.Product); // an app host this machine can't reach
        // A one-element array lets the anonymous listener hand back its result, since captured
        // locals must be effectively final.
        String[] answered = {null};
        WebServer.getInstance().getIsShowUpgrade(new HashMap<>(), new HashMap<>(), new HttpCallbackListener<showUpGradeModel>() {
            @Override
            public void onSuccess(showUpGradeModel model) {
            }

            @Override
            public void onFailed(int code, String msg) {
                // Records the thread's name when it isn't the main thread, so a failed assertion
                // shows where the answer came from.
                answered[0] = Looper.myLooper() == Looper.getMainLooper() ? "main thread" : Thread.currentThread().getName();
            }
        });
        // Idling each round delivers a failure callback posted to the main looper.
        for (int i = 0; i < 250 && answered[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("main thread", answered[0]);
    }

    /** A playback screen's saved position is synced as the history of the course it played. */
    @Test
    public void playPositionIsSyncedForThePlayedCourse() throws Exception {
        // The screen gets the cookie from backend.app through the intent's cookie extra.
        StandInBackend backend = StandIn.start();
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class,
                new Intent().putExtra("cookie", backend.app.cookie())).setup().get();
        // The event goes on the default EventBus, giving position 90500 for course c201.
        DownloadEventType position = new DownloadEventType(DownloadEventType.ASYNC_PLAY_POSITION);
        position.add("currentPlayPosition", "90500");
        position.add("courseId", "c201");
        EventBus.getDefault().post(position);
        // This loop only sleeps and doesn't idle the looper: it waits for the request to reach the
        // backend.
        for (int i = 0; i < 250 && backend.last("course/setPlayHistory") == null; i++) {
            Thread.sleep(20);
        }
        // Releasing before the assertions means a failing assertion cannot leave the downloader to
        // later tests.
        WSVideoDownloadManager.getInstance(screen.getApplication(), 3).release();
        JsonObject history = JsonParser.parseString(backend.last("course/setPlayHistory").body).getAsJsonObject();
        // A body without courseId yields null, so the failure reports the mismatch instead of
        // throwing.
        assertEquals("c201", history.has("courseId") ? history.get("courseId").getAsString() : null);
    }

    /** A sync of the play position that the host answers with an error status is told on screen. */
    @Test
    public void failedPlayPositionSyncIsToldOnScreen() throws Exception {
        StandIn.start().answer("course/setPlayHistory", 500, "{}");
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        DownloadEventType position = new DownloadEventType(DownloadEventType.ASYNC_PLAY_POSITION);
        position.add("currentPlayPosition", "90500");
        position.add("courseId", "c201");
        EventBus.getDefault().post(position);
        // String.valueOf turns a missing toast into "null", so startsWith never runs on null and
        // the loop waits for the failure text.
        for (int i = 0; i < 250 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("同步失败"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Released before the assertion for the same reason as in the sync test above.
        WSVideoDownloadManager.getInstance(screen.getApplication(), 3).release();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("同步失败"));
    }
}
