/*
 * Drives StudyRoomActivity under Robolectric: an Intent is built with a room id, sign, name,
 * student user model and room param, setup() runs the activity's start-up lifecycle, and the test
 * then waits in turn for each stage. The backend field records HTTP requests and room-socket
 * frames. The test checks the enter-info request and the login frame's class_id first, then the
 * loading fragment's removal, then the teacher in the remote video area, and last the template
 * type left in LiveSDK.
 */
package com.baijiahulian.live.ui.study.activity;

import static com.zenberix.livecore.LiveRooms.showsTheTeacher;
import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.loading.LoadingFragment;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The study room, started with the extras every room activity takes ("roomId", "sign", "name", "user",
 * "room_param"), enters the stand-in live platform's study room through StudyRoomView and leaves its loading when
 * the teacher's first frame comes; the teacher's video plays in its video area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudyRoomActivityTest {

    /**
     * Started when JUnit builds the test instance, which it does again for each test method.
     */
    private final StandInBackend backend = StandIn.start();

    @Test
    public void studyRoomEntersItsRoom() throws Exception {
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.partnerId = "p1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyRoomActivity.class);
        // A long extra, 126, which the login frame later carries as the string "126" in class_id.
        intent.putExtra("roomId", 126L);
        intent.putExtra("sign", "sign");
        intent.putExtra("name", "Ann");
        // A student user whose user number is "1001".
        intent.putExtra("user", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001", LPConstants.LPUserType.Student));
        intent.putExtra("room_param", param);
        // setup() takes the activity through create, start and resume before returning.
        ActivityController<StudyRoomActivity> controller = Robolectric.buildActivity(StudyRoomActivity.class, intent).setup();
        // Login happens after setup() returns, so asserting at once on the room's frames would
        // race it.
        waitUntil(() -> backend.room.got("login_req"));
        assertNotNull(backend.last("/enterinfo"));
        // The room id 126 passed as a long extra comes back as the text "126".
        assertEquals("126", backend.room.first("login_req").get("class_id").getAsString());
        // Entering the room has not closed the activity.
        assertFalse(controller.get().isFinishing());
        // The loading fragment leaves only after the first frame, later than login.
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG) == null);
        // Repeats the wait's condition as an assertion, so it is checked once more after the wait.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG));
        ViewGroup area = controller.get().findViewById(R.id.study_view_remote_fl);
        waitUntil(() -> showsTheTeacher(area));
        assertTrue(showsTheTeacher(area));
        // LiveSDK.templateType is static, so it shows the template of the room entered last.
        assertEquals(LPConstants.ClassTemplateType.STUDY, LiveSDK.templateType);
    }
}
