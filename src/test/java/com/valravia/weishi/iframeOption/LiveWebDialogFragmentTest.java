package com.valravia.weishi.iframeOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.rn.wsCaptcha.WSCommonPackage;
import com.valravia.weishi.room.live.LiveRoomCallback;
import com.zenberix.livecore.models.LPCommendModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ServiceLoader;

/**
 * The teacher's recommended-course operation, handed to the app's room callback (found as the
 * live room finds it), opens its page over the room; choosing the course there tells JS to open it and
 * leaves the room.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWebDialogFragmentTest {

    @Test
    public void recommendedCoursePageOpensAndChoosingTheCourseLeavesTheRoomForJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext js = new ReactApplicationContext(app);
        new WSCommonPackage().createNativeModules(js).forEach(js::addNativeModule);
        AppCompatActivity room = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LiveRoomCallback callback = startedIn(room);
        AppConstants.userId = "u7";
        AppConstants.accessToken = "t1";
        LPCommendModel command = new LPCommendModel();
        command.key = "iframe_operation_recommendCourse";
        command.operation = "open";
        command.data = "{\"courseId\":\"77\"}";
        command.roomNum = "r5";
        command.subRoomNum = "s0";

        callback.doCommondIFrameOperation(room, command);
        shadowOf(Looper.getMainLooper()).idle();

        LiveWebDialogFragment page = (LiveWebDialogFragment) room.getSupportFragmentManager().findFragmentByTag(command.key);
        assertTrue(page.getDialog().isShowing());
        // the recommendation page of the app's web host (Test: this machine), with the room and the course
        assertEquals("http://127.0.0.1:8080/mweb/rcmdCourse?&userNumber=u7&roomNumber=r5&subRoomNumber=s0"
                + "&role=student&client=android&type=live&courseId=77&accessToken=t1", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertFalse(room.isFinishing());

        // a page of another origin shown in the dialog is not heard by the bridge; the dialog's own page is again
        WebViewClient client = shadowOf(page.getWebView()).getWebViewClient();
        client.onPageStarted(page.getWebView(), "https://elsewhere.example/rcmd", null);
        page.send("{\"type\":\"recommendCourse\",\"courseId\":\"66\",\"courseMode\":\"2\"}");
        assertTrue(js.getEmittedEvents().isEmpty());
        client.onPageStarted(page.getWebView(), shadowOf(page.getWebView()).getLastLoadedUrl(), null);

        // the page's bridge call when the pupil picks the course
        page.send("{\"type\":\"recommendCourse\",\"courseId\":\"77\",\"courseMode\":\"2\"}");

        DeviceEventManagerModule.Event event = js.getEmittedEvents().get(0);
        assertEquals("nativeJumpRn", event.eventName);
        JSONObject data = new JSONObject((String) event.data);
        assertEquals("77", data.getString("courseId"));
        assertEquals("2", data.getString("courseMode"));
        assertEquals("courseInfo", data.getString("type"));
        assertTrue(room.isFinishing());
    }

    /** The app's room callback, found as the live room finds it, started in the room. */
    static LiveRoomCallback startedIn(AppCompatActivity room) {
        LiveRoomCallback callback = null;
        for (LiveSDKWithUI.LPSaveInstanceListener listener : ServiceLoader.load(LiveSDKWithUI.LPSaveInstanceListener.class)) {
            if (listener instanceof LiveRoomCallback) {
                callback = (LiveRoomCallback) listener;
            }
        }
        callback.onStarted(room);
        return callback;
    }
}
