package com.baijiahulian.live.ui.mentoring;

import static com.zenberix.livecore.LiveRoomFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.zenberix.live.infs.log.rock.Rock;
import com.zenberix.live.infs.log.rock.RockToggleName;
import com.zenberix.livecore.LiveRoomFixture;
import com.zenberix.livecore.context.LPConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * LIVE-4: the mentoring room, started with the extras every room activity takes ("roomId", "sign", "name", "user",
 * "room_param"), enters its room through its loading screen against local servers that the SDK's own host settings
 * point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MentoringActivityTest {

    @Rule
    public final LiveRoomFixture live = new LiveRoomFixture();

    private ActivityController<MentoringActivity> enter() throws Exception {
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.partnerId = "p1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MentoringActivity.class);
        intent.putExtra("roomId", 123L);
        intent.putExtra("sign", "sign");
        intent.putExtra("name", "Ann");
        intent.putExtra("user", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001", LPConstants.LPUserType.Student));
        intent.putExtra("room_param", param);
        ActivityController<MentoringActivity> controller = Robolectric.buildActivity(MentoringActivity.class, intent).setup();
        waitUntil(() -> live.room.got("login_req"));
        return controller;
    }

    @Test
    public void mentoringRoomEntersItsRoom() throws Exception {
        ActivityController<MentoringActivity> controller = enter();
        assertNotNull(live.request("/enterinfo"));
        assertEquals("123", live.room.first("login_req").get("class_id").getAsString());
        assertFalse(controller.get().isFinishing());
        // BASE-14: the room's player made the toggle client, so toggles read
        assertNotNull(Rock.INSTANCE.getSyncToggle(RockToggleName.Wz_Player_Dov));
    }

    /** The student's hands-up button sends the hands-up request to the room server. */
    @Test
    public void handsUpIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MentoringActivity> controller = enter();
        waitUntil(() -> controller.get().findViewById(R.id.fragment_mentoring_self_hands_up) != null);
        controller.get().findViewById(R.id.fragment_mentoring_self_hands_up).performClick();
        waitUntil(() -> live.room.got("hands_up_req"));
        assertTrue(live.room.got("hands_up_req"));
    }
}
