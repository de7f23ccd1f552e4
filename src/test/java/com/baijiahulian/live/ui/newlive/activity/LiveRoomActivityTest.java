/*
 * Runs LiveRoomActivity under Robolectric against the backend from StandIn.start(). The backend's
 * room and chat channels record what the client sends and deliver the JSON messages the tests
 * push. enter() starts the room the way an app does. A plain host activity calls
 * LiveSDKWithUI.enterRoom, and the room is built from the intent that call started. enter() then
 * waits until the chat fragment is added and the chat server has a login. Each test then pushes
 * server messages or clicks views and polls with waitUntil until fragments, dialogs, views or
 * recorded requests change. click() idles the main looper, so work posted by a click has run
 * before anything is checked.
 */
package com.baijiahulian.live.ui.newlive.activity;

import static com.zenberix.livecore.LiveRooms.showsTheTeacher;
import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment;
import com.baijiahulian.live.ui.chat.ChatZFragment;
import com.baijiahulian.live.ui.chat.MessageSentFragment;
import com.baijiahulian.live.ui.error.ErrorFragment;
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog;
import com.baijiahulian.live.ui.extramenu.EyeCareMenu;
import com.baijiahulian.live.ui.loading.LoadingFragment;
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment;
import com.baijiahulian.live.ui.newlive.LiveRoomView;
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog;
import com.baijiahulian.live.ui.startalk.StartTalkFragment;
import com.baijiahulian.live.ui.topbar.TopBarZFragment;
import com.baijiahulian.live.ui.utils.TimeUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.google.gson.JsonParser;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * The standard room (LiveRoomActivity), started with the intent LiveSDKWithUI.enterRoom builds, enters
 * through its loading screen against the stand-in live platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomActivityTest {

    /**
     * JUnit makes a new instance per test, so room data a test changes (users, engine type, upload
     * answers) starts fresh in the next test.
     */
    private final StandInBackend backend = StandIn.start();

    @Before
    public void setUp() {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication()); // as the app does at start
    }

    /**
     * Returns only once both the ChatZFragment is added and the chat server has login_req, so a
     * test can send chat or room messages straight away.
     */
    private LiveRoomActivity enter() throws InterruptedException {
        // enterRoom needs an activity to start from, and Robolectric records the activity it
        // starts instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.partnerId = "p1";
        LiveSDKWithUI.enterRoom(host, 123L, "sign", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001",
                LPConstants.LPUserType.Student), param, null);
        // Taking the recorded intent gives the room exactly the extras enterRoom put in.
        Intent intent = shadowOf(host).getNextStartedActivity();
        LiveRoomActivity activity = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup().get();
        waitUntil(() -> fragment(activity, ChatZFragment.TAG) != null && backend.chat.first("login_req") != null);
        return activity;
    }

    /**
     * Returns null while no fragment with that tag is added; several tests wait for this to become
     * null or non-null.
     */
    private static Fragment fragment(LiveRoomActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(Fragment fragment, int id) {
        // requireView() throws if the fragment has no view, so callers click only fragments that
        // are already shown.
        fragment.requireView().findViewById(id).performClick();
        // Runs the main looper's pending tasks, so fragment transactions and dialogs posted by the
        // click are in place when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The room logs in with the entry's room id, shows its panels (no countdown), and the back button leaves after confirming. */
    @Test
    public void entersTheRoomAndLeavesAfterConfirming() throws Exception {
        LiveRoomActivity activity = enter();
        assertNotNull(backend.last("/enterinfo"));
        assertEquals("123", backend.room.first("login_req").get("class_id").getAsString());
        assertNotNull(fragment(activity, TopBarZFragment.TAG));
        assertNotNull(fragment(activity, CenterRightMenuFragment.TAG));
        // the data set's class has started: no class-start countdown over the top bar
        assertEquals(View.GONE, activity.findViewById(R.id.live_view_time_count_down).getVisibility());

        // Back alone does not leave; it opens a confirmation, and only the dialog's positive
        // action finishes the activity.
        click(fragment(activity, TopBarZFragment.TAG), R.id.fragment_top_bar_back);
        assertFalse(activity.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A refused entry (a room the platform hasn't) replaces the loading screen with the error screen. */
    @Test
    public void refusedEntryShowsTheError() throws Exception {
        // enter() is not used here because it waits for a chat login, and entry to room 999 is
        // expected to stop before any login.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        LiveSDKWithUI.enterRoom(host, 999L, "sign", new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001",
                LPConstants.LPUserType.Student), param, null);
        LiveRoomActivity activity = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitUntil(() -> fragment(activity, ErrorFragment.TAG) != null);
        assertNotNull(fragment(activity, ErrorFragment.TAG));
        assertNull(fragment(activity, LoadingFragment.TAG));
        // No login_req on the room channel shows that the refused entry stopped before the room
        // login.
        assertNull(backend.room.first("login_req"));
    }

    /** The loading screen stays until the teacher publishes video; the engine's first frame of it ends the loading. */
    @Test
    public void teachersFirstFrameEndsTheLoading() throws Exception {
        // Turns video off for the first user in room 123's user list before entry, so nothing is
        // published at first.
        backend.live.room(123).getAsJsonArray("users").get(0).getAsJsonObject().addProperty("video_on", false);
        LiveRoomActivity activity = enter();
        // A condition that is never true just lets the wait run to its limit; the loading fragment
        // must still be there after it.
        waitUntil(() -> false, 1000);
        assertNotNull(fragment(activity, LoadingFragment.TAG));
        // A media_publish for user 9 with video on lets the engine render a frame, and the loading
        // fragment is then removed.
        backend.room.send("{\"message_type\":\"media_publish\",\"user\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":1},"
                + "\"audio_on\":true,\"video_on\":true}");
        waitUntil(() -> fragment(activity, LoadingFragment.TAG) == null);
        assertNull(fragment(activity, LoadingFragment.TAG));
    }

    /**
     * The standard room (after a group room) plays the teacher's video in its video area from entry; the
     * teacher's video off takes it out, on again puts it back.
     */
    @Test
    public void teachersVideoPlaysInTheVideoArea() throws Exception {
        LiveSDK.templateType = LPConstants.ClassTemplateType.TEAMWORK; // as a group room leaves it
        ViewGroup area = enter().findViewById(R.id.live_view_remote_fl);
        waitUntil(() -> showsTheTeacher(area));
        assertTrue(showsTheTeacher(area));
        // Entry replaced the TEAMWORK value set above with STANDARD; templateType is static and
        // shared between room types.
        assertEquals(LPConstants.ClassTemplateType.STANDARD, LiveSDK.templateType);
        // %s takes the video flag, so one template gives both the off message and the on message.
        String publish = "{\"message_type\":\"media_publish\",\"user\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":1},"
                + "\"audio_on\":true,\"video_on\":%s}";
        backend.room.send(String.format(publish, false));
        // Turning video off removes the player from the area rather than hiding it, so the child
        // count drops to zero.
        waitUntil(() -> area.getChildCount() == 0);
        assertEquals(0, area.getChildCount());
        backend.room.send(String.format(publish, true));
        waitUntil(() -> showsTheTeacher(area));
        assertTrue(showsTheTeacher(area));
    }

    /** On the AV_SDK engine, the teacher's video plays in the video area from entry. */
    @Test
    public void teachersVideoPlaysOnTheAvEngine() throws Exception {
        // The AV_SDK switch is paired with a master block whose push, pull and downlink addresses
        // all point at 127.0.0.1.
        backend.live.room(123).getAsJsonObject("class_data").addProperty("room_engine_type", "AV_SDK");
        backend.live.room(123).add("master", JsonParser.parseString("{\"cdn_domain\":{\"0\":{\"push\":\"127.0.0.1\",\"pull\":\"127.0.0.1\"}},"
                + "\"downlink_server_list\":[{\"ip\":\"127.0.0.1\",\"port\":1935}]}"));
        LiveRoomActivity activity = enter();
        // The LiveRoom is taken from the room view, so the test can ask its player whether user
        // 9's video is playing.
        LiveRoom liveRoom = ((LiveRoomView) activity.findViewById(R.id.activity_new_live_room_view)).getLiveRoom();
        waitUntil(() -> liveRoom.getPlayer().isVideoPlaying("9"));
        assertTrue(liveRoom.getPlayer().isVideoPlaying("9"));
        // On this engine the area's first child must be an LPPlayerView.
        assertTrue(((ViewGroup) activity.findViewById(R.id.live_view_remote_fl)).getChildAt(0) instanceof LPPlayerView);
    }

    /** Typed text goes to the chat server; the teacher filter shows only the teacher's messages; forbidding closes the input. */
    @Test
    public void chatSendsAndFiltersTeacherMessages() throws Exception {
        LiveRoomActivity activity = enter();
        ChatZFragment chatFragment = (ChatZFragment) fragment(activity, ChatZFragment.TAG);
        // Clicking the input bar opens MessageSentFragment, where the text is typed and sent.
        click(chatFragment, R.id.fragment_chat_msg_input);
        Fragment input = fragment(activity, MessageSentFragment.TAG);
        ((EditText) input.requireView().findViewById(R.id.fragment_message_send_input)).setText("hello");
        click(input, R.id.fragment_message_send_btn);
        waitUntil(() -> backend.chat.first("message_send") != null);
        assertEquals("hello", backend.chat.first("message_send").get("content").getAsString());

        // Two incoming messages: one from user 9 with type "1" and one from user 8 with type "0";
        // the teacher filter should keep only the first.
        backend.chat.send("{\"message_type\":\"message_receive\",\"id\":\"m1\",\"content\":\"from teacher\","
                + "\"from\":{\"id\":\"9\",\"number\":\"t9\",\"name\":\"teacher\",\"type\":\"1\"}}");
        backend.chat.send("{\"message_type\":\"message_receive\",\"id\":\"m2\",\"content\":\"from student\","
                + "\"from\":{\"id\":\"8\",\"number\":\"s8\",\"name\":\"Bob\",\"type\":\"0\"}}");
        RecyclerView list = chatFragment.requireView().findViewById(R.id.fragment_chat_recycler);
        // Three items: the sent "hello" and the two received messages.
        waitUntil(() -> list.getAdapter().getItemCount() >= 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // The control icon switches on the teacher filter, which leaves only the message from user
        // 9.
        click(chatFragment, R.id.fragment_chat_control_iv);
        assertEquals(1, list.getAdapter().getItemCount());

        // while the teacher forbids all chat, the input stays closed
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":1}}");
        TextView control = chatFragment.requireView().findViewById(R.id.fragment_chat_control_tv);
        // Waiting for the control text shows that the forbidAll broadcast was handled before the
        // input is clicked again.
        waitUntil(() -> "全体禁言中".equals(control.getText().toString()));
        assertEquals("全体禁言中", control.getText().toString());
        click(chatFragment, R.id.fragment_chat_msg_input);
        // While chat is forbidden, clicking the input bar opens no MessageSentFragment.
        assertNull(fragment(activity, MessageSentFragment.TAG));
    }

    /** An upload answer with an error code and no data tells the student the picked image was not sent. */
    @Test
    public void refusedImageUploadIsToldToTheStudent() throws Exception {
        LiveRoomActivity activity = enter();
        // Answers the upload with HTTP 200 but a body with code 1 and no data, so only the body
        // marks the failure.
        backend.answer("doc/uploadChatFile", 200, "{\"code\":1,\"msg\":\"upload refused\"}");
        // createTempFile gives an empty file at a real path for sendImageMessage to pick up.
        File image = File.createTempFile("picked", ".png");
        ((LiveRoomView) activity.findViewById(R.id.activity_new_live_room_view)).sendImageMessage(image.getPath());
        // showedCustomToast matches the given text in the toast_textview of a custom toast layout.
        waitUntil(() -> ShadowToast.showedCustomToast("图片发送失败", R.id.toast_textview));
        assertNotNull(backend.last("doc/uploadChatFile"));
        assertTrue(ShadowToast.showedCustomToast("图片发送失败", R.id.toast_textview));
    }

    /** A voice mic rolling shows the hand-up panel, an audio-on classmate in its strip; raising the hand applies on the room server. */
    @Test
    public void handUpAppliesForTheMic() throws Exception {
        LiveRoomActivity activity = enter();
        // Recording permission is granted after entry but before the mic rolling starts, so
        // applying for the mic has it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A user_active_res with mic_rolling 1 and a microll_id starts the voice-mic session and
        // lists user 8 with audio on.
        backend.room.send("{\"message_type\":\"user_active_res\",\"user_list\":[{\"id\":\"8\",\"number\":\"s8\",\"name\":\"Bob\",\"type\":0,"
                + "\"audio_on\":true,\"video_on\":false}],\"mic_rolling\":1,\"microll_id\":\"r1\"}");
        waitUntil(() -> fragment(activity, VoiceMicrophoneFragment.TAG) != null);
        ArrayList<View> classmates = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing "Bob" without regard to case, and the
        // classmate must appear exactly once in the online strip.
        fragment(activity, VoiceMicrophoneFragment.TAG).requireView().findViewById(R.id.microphone_online_info)
                .findViewsWithText(classmates, "Bob", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, classmates.size());
        // Clicking the waiting view raises the hand, which sends microll_apply_req to the room
        // server.
        click(fragment(activity, VoiceMicrophoneFragment.TAG), R.id.microphone_waiting_mwv);
        waitUntil(() -> backend.room.first("microll_apply_req") != null);
        assertNotNull(backend.room.first("microll_apply_req"));
    }

    /** The teacher's chant invitation opens the start-talk panel, its end closes it. */
    @Test
    public void startTalkOpensAndCloses() throws Exception {
        LiveRoomActivity activity = enter();
        // state 1 opens the start-talk panel; the same chant_id with state 0 closes it again.
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"chant_invite\",\"value\":{\"state\":1,\"chant_id\":\"c1\",\"users\":[]}}");
        waitUntil(() -> fragment(activity, StartTalkFragment.TAG) != null);
        assertNotNull(fragment(activity, StartTalkFragment.TAG));
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"chant_invite\",\"value\":{\"state\":0,\"chant_id\":\"c1\"}}");
        waitUntil(() -> fragment(activity, StartTalkFragment.TAG) == null);
        assertNull(fragment(activity, StartTalkFragment.TAG));
    }

    /** Another login of the same user shows the conflict dialog; its OK leaves the room without asking. */
    @Test
    public void loginConflictLeavesTheRoom() throws Exception {
        LiveRoomActivity activity = enter();
        backend.room.send("{\"message_type\":\"login_conflict\"}");
        // Waits until the latest dialog is a LoginConflictDialog, not just any dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginConflictDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.live_login_conflict_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches every dialog shown so far, not only the latest, for an AlertDialog whose message
     * contains the expected text; returns null if none matches.
     */
    private static AlertDialog kickOutDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && message != null && message.getText().toString().contains("踢出")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The teacher's logout command kicks the student out: a dialog whose confirm closes the room. */
    @Test
    public void kickOutLeavesTheRoom() throws Exception {
        LiveRoomActivity activity = enter();
        // A command_receive whose command_type is logout is the teacher's kick-out command.
        backend.room.send("{\"message_type\":\"command_receive\",\"data\":{\"command_type\":\"logout\"}}");
        waitUntil(() -> kickOutDialog() != null);
        kickOutDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that whatever the positive button posted has run before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Entering a parent meeting asks the interactive server for the attendance coins and shows the envelope. */
    @Test
    public void attendanceCoinsShowTheEnvelope() throws Exception {
        LiveRoomActivity activity = enter();
        // The test sends nothing here; entry alone makes the client call sendCoin on the
        // interactive server.
        waitUntil(() -> backend.last("/live/quiz/live/parentmeeting/sendCoin") != null);
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window's views for the envelope text and expects it exactly once.
        activity.getWindow().getDecorView().findViewsWithText(found, "家长会到课福利", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    /** The top bar's menu opens the extra menu; its eye-care switch covers the room with the filter. */
    @Test
    public void extraMenuSwitchesEyeCare() throws Exception {
        LiveRoomActivity activity = enter();
        click(fragment(activity, TopBarZFragment.TAG), R.id.fragment_top_bar_menu);
        // ExtraMenuDialog is added with its simple class name as its tag.
        ListView menus = fragment(activity, ExtraMenuDialog.class.getSimpleName()).requireView().findViewById(R.id.extra_menus_view);
        assertEquals(View.GONE, activity.findViewById(R.id.live_view_eye_care).getVisibility());
        // The switch is reached through the adapter's getView for each EyeCareMenu item rather
        // than through the list's laid-out children.
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            if (menus.getAdapter().getItem(i) instanceof EyeCareMenu) {
                menus.getAdapter().getView(i, null, menus).findViewById(R.id.menu_switch).performClick();
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_view_eye_care).getVisibility());
    }

    /** The teacher's timer starts the alarm clock's count-down; action 0 stops it. */
    @Test
    public void teacherTimerCountsDown() throws Exception {
        LiveRoomActivity activity = enter();
        // action 1 with duration 60 starts a count-down from 60, so the display should show 59 one
        // tick later.
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":{\"action\":1,\"duration\":60}}");
        TextView clock = activity.findViewById(R.id.live_room_alarm_clock_text);
        // The clock view can be absent until the timer starts, so the wait looks it up on each
        // poll and clock is read again after the wait.
        waitUntil(() -> activity.findViewById(R.id.live_room_alarm_clock_text) != null
                && TimeUtils.sec2Time(59).equals(((TextView) activity.findViewById(R.id.live_room_alarm_clock_text)).getText().toString()));
        clock = activity.findViewById(R.id.live_room_alarm_clock_text);
        assertEquals(TimeUtils.sec2Time(59), clock.getText().toString());
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":{\"action\":0}}");
        // Lets the wait run to its 1500 limit; the clock still showing 59 afterwards shows that
        // action 0 stopped it.
        waitUntil(() -> false, 1500);
        assertEquals(TimeUtils.sec2Time(59), clock.getText().toString());
    }
}
