/*
 * Runs MentoringActivity under Robolectric against the backend from StandIn.start(), which records
 * what the room sends and holds the room data it answers with. Each test calls enter(), which
 * builds the activity from a hand-made intent and blocks until the room server has received
 * login_req. Assertions therefore run only after the login has gone out. The tests check the entry
 * requests, the teacher's video in the stage view, and the hands-up requests that the self
 * hands-up button produces.
 */
package com.baijiahulian.live.ui.mentoring;

import static com.zenberix.livecore.LiveRooms.showsTheTeacher;
import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.google.gson.JsonParser;
import com.zenberix.live.infs.log.rock.Rock;
import com.zenberix.live.infs.log.rock.RockToggleName;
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
 * The mentoring room, started with the extras every room activity takes ("roomId", "sign", "name", "user",
 * "room_param"), enters the stand-in live platform's mentoring room through its loading screen; the teacher's
 * video plays in its stage area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MentoringActivityTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own backend and
     * does not see requests or room data from another test.
     */
    private final StandInBackend backend = StandIn.start();

    /**
     * Returns the controller rather than the activity, so a test can still drive the lifecycle
     * (pause, stop, restart, resume) after entry.
     */
    private ActivityController<MentoringActivity> enter() throws Exception {
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.partnerId = "p1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MentoringActivity.class);
        // Room id 127 is the id later checked as class_id in the login request and used to seed
        // the room's users.
        intent.putExtra("roomId", 127L);
        intent.putExtra("sign", "sign");
        intent.putExtra("name", "Ann");
        intent.putExtra("user", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001", LPConstants.LPUserType.Student));
        intent.putExtra("room_param", param);
        // setup() runs create, start, post-create, resume and visible, so entry has already begun
        // when it returns.
        ActivityController<MentoringActivity> controller = Robolectric.buildActivity(MentoringActivity.class, intent).setup();
        // Entry runs asynchronously, so each test starts only after the room server has received
        // the login.
        waitUntil(() -> backend.room.got("login_req"));
        return controller;
    }

    @Test
    public void mentoringRoomEntersItsRoom() throws Exception {
        // Adds user 9, a type-1 user with audio and video on, to room 127's users before entry, so
        // the room finds video to play as it logs in.
        backend.live.room(127).add("users", JsonParser.parseString(
                "[{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":1,\"audio_on\":true,\"video_on\":true}]"));
        ActivityController<MentoringActivity> controller = enter();
        assertNotNull(backend.last("/enterinfo"));
        // The long extra 127L reaches the room server as the string class_id "127".
        assertEquals("127", backend.room.first("login_req").get("class_id").getAsString());

        assertFalse(controller.get().isFinishing());
        // The room's player made the toggle client, so toggles read
        assertNotNull(Rock.INSTANCE.getSyncToggle(RockToggleName.Wz_Player_Dov));
        ViewGroup stage = controller.get().findViewById(R.id.activity_mentoring_stage_video);
        // Polls until the stage holds the teacher's video; the assert after it fails the test if
        // the wait ended without it.
        waitUntil(() -> showsTheTeacher(stage));
        assertTrue(showsTheTeacher(stage));
        // LiveSDK.templateType is static, so the MENTORING value set on entry outlives this
        // activity.
        assertEquals(LPConstants.ClassTemplateType.MENTORING, LiveSDK.templateType);
    }

    /** The student's hands-up button sends the hands-up request to the room server. */
    @Test
    public void handsUpIsSent() throws Exception {
        // The camera permission is granted before entry so that the hands-up flow runs with camera
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MentoringActivity> controller = enter();
        // The hands-up view appears only after entry, so the test waits for it before clicking.
        waitUntil(() -> controller.get().findViewById(R.id.fragment_mentoring_self_hands_up) != null);
        controller.get().findViewById(R.id.fragment_mentoring_self_hands_up).performClick();
        waitUntil(() -> backend.room.got("hands_up_req"));
        assertTrue(backend.room.got("hands_up_req"));
    }

    /** A hand raised just before the room goes to the background is still lowered when its count-down ends. */
    @Test
    public void raisedHandIsLoweredAfterTheRoomComesBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MentoringActivity> controller = enter();
        waitUntil(() -> controller.get().findViewById(R.id.fragment_mentoring_self_hands_up) != null);
        controller.get().findViewById(R.id.fragment_mentoring_self_hands_up).performClick();
        // Sends the activity to the background and back right after the hand goes up, so the
        // count-down started by the click has to survive pause and stop.
        controller.pause().stop().restart().resume();
        // The longer limit gives the hand-up count-down time to run out before the cancel is
        // looked for.
        waitUntil(() -> backend.room.got("hands_up_cancel"), 10000);
        assertTrue(backend.room.got("hands_up_cancel"));
    }
}
