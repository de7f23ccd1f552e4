package com.baijiahulian.live.ui.flow;

import static com.zenberix.livecore.LiveRooms.showsTheTeacher;
import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment;
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel;
import com.google.gson.JsonObject;
import com.valravia.android.zenberix.common.discuss.utils.SendControlManager;
import com.valravia.android.zenberix.common.menu.more.MenuMoreDialog;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.room.dialog.SignDialog;
import com.valravia.weishi.room.live.LiveUtil;
import com.valravia.weishi.utils.DeployUtil;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The flow room as the app starts it
 * (LiveUtil.entryRoom, playType 7), entering the stand-in live platform's flow room through the live core.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLiveRoomActivityTest {

    private final StandInBackend backend = StandIn.start();

    private ActivityController<FlowLiveRoomActivity> controller;
    private FlowLiveRoomActivity activity;
    private LiveRoomViewModel roomViewModel;

    @Before
    public void setUp() throws Exception {
        // the app asks for the flow room (playType 7)
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        DeployUtil.setDeployType(app, AppConstants.DeployType.Test); // the app's stored deploy setting: its hosts are the stand-in
        LiveUtil.entryRoom(app, 7, 125L, "sign", "p1", false,
                new LiveSDKWithUI.LiveRoomUserModel("student", "", "u1", LPConstants.LPUserType.Student));
        LiveSDKWithUI.exitListener = null; // the room ends without the app's leave confirmation
        Intent intent = shadowOf(app).getNextStartedActivity();
        ((LiveSDKWithUI.LPRoomParam) intent.getSerializableExtra("room_param")).horseRaceMsg = "13800000000";
        controller = Robolectric.buildActivity(FlowLiveRoomActivity.class, intent).setup();
        activity = controller.get();
        roomViewModel = new ViewModelProvider(activity).get(LiveRoomViewModel.class);
        // the teacher's first frame ends the loading; the app's flow callback then shows room 125's sign-in
        waitUntil(() -> Boolean.TRUE.equals(roomViewModel.getMRoomReadyLiveData().getValue()) && backend.chat.first("login_req") != null
                && ShadowDialog.getLatestDialog() instanceof SignDialog);
        ShadowDialog.getLatestDialog().dismiss();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // the send interval is process-wide and counts uptime, which the next test starts again
        SendControlManager.Companion.getInstance().setLastSendTime(-1L);
    }

    /**
     * The room logs in with the enter info's token; the teacher's first frame ends the loading under the flow
     * screen, whose video area plays the teacher under the user's watermark.
     */
    @Test
    public void entersTheRoomAndShowsTheFlowScreen() throws Exception {
        assertEquals(backend.live.tokens.get(0), backend.room.first("login_req").get("token").getAsString());
        waitUntil(() -> Boolean.FALSE.equals(roomViewModel.getMLoadingFragmentLiveData().getValue()));
        assertEquals(Boolean.FALSE, roomViewModel.getMLoadingFragmentLiveData().getValue());
        assertNotNull(backend.last("/m/api/live/studentEnter"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FlowFragment"));
        assertNotNull(activity.findViewById(R.id.flow_link_mic_view));
        ViewGroup area = activity.findViewById(R.id.fragment_live_flow_video_container);
        waitUntil(() -> showsTheTeacher(area));
        assertTrue(showsTheTeacher(area));
        assertEquals(LPConstants.ClassTemplateType.FLOW, LiveSDK.templateType);
        // the faint watermark over the video area carries the user's number on its ID line
        View waterMark = activity.findViewById(R.id.fragment_live_flow_water_mark);
        Canvas canvas = new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888));
        waterMark.draw(canvas);
        assertEquals("用户ID:u1", shadowOf(canvas).getDrawnTextEvent(1).text);
        assertEquals(0.2f, waterMark.getAlpha(), 0f);
    }

    /** The teacher's logout command (-21) shows the kick-out dialog, whose button ends the room. */
    @Test
    public void kickOutDialogFinishesTheRoom() throws Exception {
        backend.room.send("{\"message_type\":\"command_receive\",\"data\":{\"command_type\":\"logout\"}}");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您已被踢出房间", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A login on another device (-12) shows the login-conflict dialog, whose button ends the room. */
    @Test
    public void loginConflictDialogFinishesTheRoom() throws Exception {
        backend.room.send("{\"message_type\":\"login_conflict\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.live_login_conflict_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Once the teacher starts a voice link, the hand button asks for the microphone, applies
     * to the room server, shows the queue place the server answers, and a second tap cancels.
     */
    @Test
    public void linkMicApplyShowsTheQueueAndCancels() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        backend.room.send("{\"message_type\":\"user_active_res\",\"user_list\":[],\"mic_rolling\":1,\"microll_id\":\"m1\"}");
        View handle = activity.findViewById(R.id.flow_handle_view);
        TextView mid = handle.findViewById(R.id.handle_mid_tv);
        TextView bottom = handle.findViewById(R.id.handle_bottom_tv);
        waitUntil(() -> "语音连麦".contentEquals(mid.getText()));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        handle.performClick();
        waitUntil(() -> backend.room.first("microll_apply_req") != null);
        assertEquals("u1", backend.room.first("microll_apply_req").getAsJsonObject("from").get("number").getAsString());
        assertEquals("取消举手", mid.getText().toString());
        backend.room.send("{\"message_type\":\"microll_apply_res\",\"order\":3}");
        waitUntil(() -> "3人举手".contentEquals(bottom.getText()));
        assertEquals("3人举手", bottom.getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        handle.performClick();
        waitUntil(() -> backend.room.first("microll_cancel_req") != null);
        assertNotNull(backend.room.first("microll_cancel_req"));
        assertEquals("语音连麦", mid.getText().toString());
    }

    /** The teacher's pick is accepted at once (code 0, the pick's mode) and the student is on the mic. */
    @Test
    public void teachersPickIsAcceptedAndTheStudentGoesOnTheMic() throws Exception {
        backend.room.send("{\"message_type\":\"user_active_res\",\"user_list\":[],\"mic_rolling\":1,\"microll_id\":\"m1\"}");
        TextView mid = activity.findViewById(R.id.flow_handle_view).findViewById(R.id.handle_mid_tv);
        waitUntil(() -> "语音连麦".contentEquals(mid.getText()));
        backend.room.send("{\"message_type\":\"microll_pick_req\",\"student_num\":\"u1\",\"mode\":1}");
        waitUntil(() -> backend.room.first("microll_pick_res") != null);
        JsonObject answer = backend.room.first("microll_pick_res");
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals(1, answer.get("mode").getAsInt());
        assertEquals("连麦成功", mid.getText().toString());
    }

    /** A link that ends while the link-mic panel still slides in slides the panel out again. */
    @Test
    public void linkEndedDuringTheSlideInHidesTheLinkMicPanel() throws Exception {
        View panel = activity.findViewById(R.id.flow_link_mic_view);
        LPMicrollActiveUserModel link = new LPMicrollActiveUserModel();
        link.microllId = "m1";
        link.rollingType = LPConstants.MicrollType.Voice.getType();
        roomViewModel.getMMicLiveData().setValue(link); // the teacher starts a voice link (onReceiveMicStart)
        roomViewModel.getMMicLiveData().setValue(null); // and ends it at once (onReceiveMicEnd)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, panel.getTranslationX(), 0f);
    }

    /** While the teacher forbids all chat, the barrage input shows the ban and opens no send sheet. */
    @Test
    public void forbidAllChatClosesTheBarrageInput() throws Exception {
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"forbid_all_change\",\"value\":{\"forbidAll\":1}}");
        View banned = activity.findViewById(R.id.forbidden_iv);
        waitUntil(() -> banned.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banned.getVisibility());
        activity.findViewById(R.id.barrage_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FlowMessageSendFragmentBarrageEditText"));
    }

    /** The barrage input opens the send sheet, and its text goes to the chat server. */
    @Test
    public void barrageInputSendsTheTextToTheChatServer() throws Exception {
        activity.findViewById(R.id.barrage_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FlowMessageSendFragmentBarrageEditText");
        ((EditText) sheet.requireView().findViewById(R.id.edit_et)).setText("hello teacher");
        sheet.requireView().findViewById(R.id.send_fl).performClick();
        waitUntil(() -> backend.chat.first("message_send") != null);
        assertEquals("hello teacher", backend.chat.first("message_send").get("content").getAsString());
    }

    /** The more menu's feedback item opens the feedback dialog wired to the room (its phone). */
    @Test
    public void moreMenuFeedbackOpensTheFeedbackDialog() throws Exception {
        activity.findViewById(R.id.flow_iv_more_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MenuMoreDialog.Companion.getTAG());
        View item = findText(menu.requireView(), "反馈");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment feedback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FeedbackDialogFragment.TAG);
        assertEquals("13800000000", ((TextView) feedback.requireView().findViewById(R.id.feedback_phone_input)).getText().toString());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
