/*
 * Robolectric tests that call the static LiveSDKWithUI entry methods on a bare Activity and read
 * the started Intent through its shadow. The shared listener records onError messages in errors;
 * the first test expects that list to stay empty and the second expects four entries.
 * getNextStartedActivity removes the next queued intent, so each check reads the activity started
 * by the entry call just before it.
 */
package com.baijiahulian.live.ui;

import android.app.Activity;
import android.content.Intent;

import com.zenberix.livecore.context.LPConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry facade starts the room activity of each room type with the extras the activities
 * read, and refuses bad arguments through the enter listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSDKWithUITest {

    /**
     * Filled only by onError; JUnit makes a new test instance per method, so each test starts with
     * an empty list.
     */
    private final List<String> errors = new ArrayList<>();

    private final LiveSDKWithUI.LiveSDKEnterRoomListener listener = new LiveSDKWithUI.LiveSDKEnterRoomListener() {
        @Override
        public void onLoading() {
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }

        @Override
        public void onLoadingComplete() {
        }

        @Override
        public void onLoadingError(int code, String message) {
        }
    };

    private LiveSDKWithUI.LiveRoomUserModel user() {
        // The same user is passed in each call; its number 1001 is checked back from the
        // serialized user extra.
        return new LiveSDKWithUI.LiveRoomUserModel("Ann", "http://127.0.0.1/a.png", "1001", LPConstants.LPUserType.Student);
    }

    @Test
    public void enterEachRoomTypeStartsItsActivityWithTheExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        // partnerId p1 marks the param, so the room_param extra can be matched back to it.
        param.partnerId = "p1";

        LiveSDKWithUI.enterRoom(activity, 42L, "token", user(), param, listener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The room id and token travel as the roomId and sign extras; the name is sent on its own
        // as well as inside the whole user.
        assertEquals("com.baijiahulian.live.ui.newlive.activity.LiveRoomActivity", intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra("roomId", -1));
        assertEquals("token", intent.getStringExtra("sign"));
        assertEquals("Ann", intent.getStringExtra("name"));
        assertEquals("1001", ((LiveSDKWithUI.LiveRoomUserModel) intent.getSerializableExtra("user")).getNumber());
        assertEquals("p1", ((LiveSDKWithUI.LPRoomParam) intent.getSerializableExtra("room_param")).partnerId);

        LiveSDKWithUI.enterFlowRoom(activity, 42L, "token", user(), param, listener);
        assertEquals("com.baijiahulian.live.ui.flow.FlowLiveRoomActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        LiveSDKWithUI.enterSmallClass(activity, 42L, "token", user(), param, listener);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baijiahulian.live.ui.teamwork.TeamworkActivity", intent.getComponent().getClassName());
        // The test never set isSmallClass, so the true value here comes from enterSmallClass.
        assertTrue(((LiveSDKWithUI.LPRoomParam) intent.getSerializableExtra("room_param")).isSmallClass);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void badArgumentsAreReportedAndNothingStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();

        // Each call breaks one argument: room id 0, an empty token, a null user and a null param.
        // Each is expected to add exactly one error.
        LiveSDKWithUI.enterRoom(activity, 0L, "token", user(), param, listener);
        LiveSDKWithUI.enterRoom(activity, 42L, "", user(), param, listener);
        LiveSDKWithUI.enterRoom(activity, 42L, "token", null, param, listener);
        LiveSDKWithUI.enterRoom(activity, 42L, "token", user(), null, listener);

        assertEquals(4, errors.size());
        // Null means that none of the four calls queued an intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
