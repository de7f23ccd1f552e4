package com.baijiahulian.live.ui.centerrightmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity;
import com.google.gson.JsonParser;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveRooms;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPRoomInfoData;
import com.zenberix.livecore.context.LiveRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The mark button marks through the room while class runs and cloud recording is on, and the room
 * saves the dot on the live dot host; after a confirmed mark, further clicks within 60 s count as repeats;
 * without recording nothing is marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CenterRightMenuFragmentTest {

    /**
     * Filled by the proxy room for each method other than the two it answers, and by the router
     * for showMarkOption.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Virtual time that moves only on advanceTimeBy, so the mark window never ends on its own.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Read on every getCloudRecordStatus call, so setting it to false changes the very next click.
     */
    private boolean recording = true;
    /**
     * Set by enter or by the proxy test; click reads it, so one of them must run first.
     */
    private CenterRightMenuFragment fragment;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    /**
     * Idling the main looper after the click runs whatever the click posted before the caller
     * asserts.
     */
    private void click() {
        fragment.requireView().findViewById(R.id.center_right_mark_point_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Undoes setComputationSchedulerHandler so later tests get the real computation scheduler
        // again.
        RxJavaPlugins.reset();
    }

    /** In room 123, once the teacher turns cloud recording on, a tap on the mark button saves a dot on the dot host and says so. */
    @Test
    public void marksInTheRoomOnceTheTeacherRecords() throws Exception {
        StandInBackend backend = StandIn.start();
        enter(backend);

        // The room server broadcasts cloud_record status 1, which turns recording on.
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"cloud_record\",\"value\":{\"status\":1}}");
        // The condition is never true, so the call only lets up to 500 pass for the broadcast to
        // arrive before the click.
        LiveRooms.waitUntil(() -> false, 500);
        click();
        LiveRooms.waitUntil(() -> ShadowToast.showedCustomToast("标记成功", R.id.toast_textview));

        assertTrue(ShadowToast.showedCustomToast("标记成功", R.id.toast_textview));
        // The latest dot request must carry the dot host's Host header and room id 123 in its JSON
        // body.
        StandInBackend.Request dot = backend.last("/dot/setLiveDotInfo");
        assertEquals("test-dot.liveclass.example", dot.headers.get("Host").get(0));
        assertEquals(123, JsonParser.parseString(dot.body).getAsJsonObject().get("roomId").getAsInt());
    }

    /** In room 123, with storage granted, a tap on the screenshot button saves the teacher's picture and says so in the room. */
    @Test
    public void screenshotInTheRoomIsSaved() throws Exception {
        LiveRoomActivity activity = enter(StandIn.start());
        // Storage is granted before the tap so the picture can be saved.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screenshot tap waits until the teacher's video shows in the remote view.
        LiveRooms.waitUntil(() -> LiveRooms.showsTheTeacher(activity.findViewById(R.id.live_view_remote_fl)));
        fragment.requireView().findViewById(R.id.center_right_screenshot).performClick();
        TextView toast = activity.findViewById(R.id.live_view_snap_shot_toast);
        LiveRooms.waitUntil(() -> "图片已保存到相册".contentEquals(toast.getText()));
        assertEquals("图片已保存到相册", toast.getText().toString());
    }

    /** Enters room 123 as student Ann, as the app does, and waits for the right-hand menu and the room's login. */
    private LiveRoomActivity enter(StandInBackend backend) throws Exception {
        // The skin manager is set up before any room screen is built.
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication()); // as the app does at start
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.partnerId = "p1";
        LiveSDKWithUI.enterRoom(host, 123L, "sign", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001",
                LPConstants.LPUserType.Student), param, null);
        // The room activity is built from the intent that enterRoom started from the plain host
        // activity.
        LiveRoomActivity activity = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits until the menu fragment is attached and the room server has seen the login, so the
        // fragment is ready and the room is live.
        LiveRooms.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(CenterRightMenuFragment.TAG) != null
                && backend.room.first("login_req") != null);
        fragment = (CenterRightMenuFragment) activity.getSupportFragmentManager().findFragmentByTag(CenterRightMenuFragment.TAG);
        return activity;
    }

    @Test
    public void marksOncePerMinuteWhileRecording() {
        // Every timer on the computation scheduler now runs on clock, which is how the 60 s window
        // is stepped over.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Class is reported as started, one of the conditions for marking.
        LPRoomInfoData info = proxy(LPRoomInfoData.class, (p, m, a) -> "isClassStarted".equals(m.getName()) ? true : null);
        LiveRoom room = proxy(LiveRoom.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getCloudRecordStatus": return recording;
                case "getRoomInfoData": return info;
                // Every other room call, such as markDotEvent, is recorded by name and gives null.
                default: calls.add(m.getName()); return null;
            }
        });
        LiveRoomRouterListener router = proxy(LiveRoomRouterListener.class, (p, m, a) -> {
            if ("getLiveRoom".equals(m.getName())) return room;
            if ("showMarkOption".equals(m.getName())) {
                calls.add("showMarkOption");
                // Confirming the mark here is what lets a second click within the window count as
                // a repeat.
                fragment.markDotSuccess(); // the room view confirms the saved mark this way
            }
            return m.getReturnType() == boolean.class ? false : null;
        });
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, since an AppCompatActivity needs one.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        fragment = new CenterRightMenuFragment();
        CenterRightPresenter presenter = new CenterRightPresenter(fragment);
        presenter.setRouter(router);
        fragment.setPresenter(presenter);
        // commitNow builds the fragment view at once, so click can find the button.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // First click: showMarkOption, then markDotEvent; second click inside the window: only
        // markDotTypeRepeatEvent.
        click();
        click();
        assertEquals(Arrays.asList("showMarkOption", "markDotEvent", "markDotTypeRepeatEvent"), calls);

        calls.clear();
        // After 60 s of virtual time the next click is a new mark again, not a repeat.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        click();
        assertEquals(Arrays.asList("showMarkOption", "markDotEvent"), calls);

        calls.clear();
        recording = false;
        // With recording off the click reaches neither the recorded room calls nor showMarkOption.
        click();
        assertEquals(Collections.emptyList(), calls);
    }
}
