package com.baijiahulian.live.ui.teamwork;

import static com.zenberix.livecore.LiveRooms.showsTheTeacher;
import static com.zenberix.livecore.LiveRooms.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog;
import com.baijiahulian.live.ui.teamwork.notification.PkRankListDialogFragment;
import com.baijiahulian.live.ui.teamwork.tutorial.AvatarLiveRoomView;
import com.baijiahulian.live.ui.utils.TimeUtils;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.room.live.LiveUtil;
import com.valravia.weishi.server.StandIn;
import com.valravia.weishi.server.StandInBackend;
import com.valravia.weishi.utils.LoadingDialogFragment;
import com.valravia.weishi.utils.DeployUtil;

import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The small-class room, started as LiveSDKWithUI.enterSmallClass starts it, enters the class
 * room, then moves into the group (teamwork) room after check-in and grouping, against the stand-in live
 * platform's small class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamworkActivityTest {

    private final StandInBackend backend = StandIn.start();

    private boolean autoSwitchRoom;
    private ActivityController<TeamworkActivity> room;

    /** The room leaves as its user leaves it, so none of its timers asks the stand-in during a later test. */
    @After
    public void leave() {
        if (room != null) room.pause().stop().destroy();
    }

    /** The group room as the app enters it (WSLiveModule.toLive, playType 6), with LiveUtil's room params. */
    private ActivityController<TeamworkActivity> enterSmallClass() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeployUtil.setDeployType(host, AppConstants.DeployType.Test); // the app's stored deploy setting: its hosts are the stand-in
        LiveUtil.entryRoom(host, 6, 124L, "sign", "p1", false, new LiveSDKWithUI.LiveRoomUserModel("Ann", "", "1001",
                LPConstants.LPUserType.Student));

        Intent intent = shadowOf(host).getNextStartedActivity();
        ((LiveSDKWithUI.LPRoomParam) intent.getSerializableExtra("room_param")).isAutoSwitchRoom = autoSwitchRoom;
        room = Robolectric.buildActivity(TeamworkActivity.class, intent).setup();
        return room;
    }

    private boolean requested(String pathEnd) {
        return backend.last(pathEnd) != null;
    }

    private static Object content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Checks in on the check-in panel (签到) and runs the clock through its success row until grouping is asked. */
    private void checkIn(ActivityController<TeamworkActivity> controller) throws InterruptedException {
        waitUntil(() -> controller.get().findViewById(R.id.avatar_live_room_check_in_button_bg) != null);
        controller.get().findViewById(R.id.avatar_live_room_check_in_button_bg).performClick();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return requested("/avatar/studentGrouping");
        });
    }

    /**
     * Enters the small class, checks in, enters from grouping (进入教室) and waits until the group room has entered (its
     * loading gone, the teacher shown), so it listens to the room's signals.
     */
    private ActivityController<TeamworkActivity> enterGroupRoom() throws InterruptedException {
        ActivityController<TeamworkActivity> controller = enterSmallClass();
        checkIn(controller);
        waitUntil(() -> controller.get().findViewById(R.id.avatar_live_room_group_enter_room_container) != null);
        controller.get().findViewById(R.id.avatar_live_room_group_enter_room_container).performClick();
        waitUntil(() -> content(controller.get()) instanceof TeamworkView && backend.room.count("login_req") > 1);
        ViewGroup loading = controller.get().findViewById(R.id.view_teamwork_loading);
        ViewGroup video = controller.get().findViewById(R.id.view_teamwork_av_video);
        waitUntil(() -> loading.getChildCount() == 0 && showsTheTeacher(video));
        return controller;
    }

    /**
     * The small class enters the class room, then, after check-in and grouping, its group room, which leaves its
     * loading when the teacher's first frame comes and plays the teacher in its teacher video.
     */
    @Test
    public void smallClassEntersTheClassRoomThenItsGroupRoom() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        ViewGroup loading = controller.get().findViewById(R.id.view_teamwork_loading);
        waitUntil(() -> loading.getChildCount() == 0);
        assertEquals(0, loading.getChildCount());
        assertEquals("124", backend.room.frames.get(0).get("class_id").getAsString());
        assertTrue(requested("/avatar/checkIn"));
        assertTrue(requested("/avatar/studentGrouping"));
        assertTrue(content(controller.get()) instanceof TeamworkView);
        assertEquals(LPConstants.ClassTemplateType.TEAMWORK, LiveSDK.templateType);
        assertTrue(backend.room.count("login_req") > 1);
        ViewGroup video = controller.get().findViewById(R.id.view_teamwork_av_video);
        waitUntil(() -> showsTheTeacher(video));
        assertTrue(showsTheTeacher(video));
    }

    /**
     * After check-in, grouping that keeps failing is asked 5 times, then the student is put back into the class room;
     * its login starts check-in and grouping again, three rounds in all, and after the third the student stays there, the
     * teacher's video playing in its video area.
     */
    @Test
    public void failingGroupingFallsBackToTheClassRoom() throws Exception {
        backend.answer("/avatar/studentGrouping", 200, "{\"code\":500,\"error_info\":\"busy\"}");
        ActivityController<TeamworkActivity> controller = enterSmallClass();
        checkIn(controller);
        waitUntil(() -> backend.room.count("login_req") >= 4 && content(controller.get()) instanceof AvatarLiveRoomView);
        assertEquals(4, backend.room.count("login_req"));
        assertEquals(15, backend.requests("/avatar/studentGrouping").size());
        assertEquals(LPConstants.ClassTemplateType.STANDARD, LiveSDK.templateType);
        ViewGroup area = controller.get().findViewById(R.id.live_view_remote_fl);
        waitUntil(() -> showsTheTeacher(area));
        assertTrue(showsTheTeacher(area));
    }

    /** The teacher's auto switch reaches a group room that allows it: it tells the student it moves on. */
    @Test
    public void autoSwitchSignalInTheGroupRoomAnnouncesTheNextLesson() throws Exception {
        autoSwitchRoom = true;
        enterGroupRoom();
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"auto_switch_room\",\"value\":\"1\"}");
        waitUntil(() -> ShadowToast.showedCustomToast("正在切换至下一节课，请稍等...", R.id.toast_textview));
        assertTrue(ShadowToast.showedCustomToast("正在切换至下一节课，请稍等...", R.id.toast_textview));
    }

    /** In the group room, the teacher's timer starts the alarm clock's count-down; action 0 stops it. */
    @Test
    public void teacherTimerCountsDownInTheGroupRoom() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":{\"action\":1,\"duration\":60}}");
        BooleanSupplier shows59 = () -> {
            TextView clock = controller.get().findViewById(R.id.live_room_alarm_clock_text);
            return clock != null && TimeUtils.sec2Time(59).equals(clock.getText().toString());
        };
        waitUntil(shows59);
        assertTrue(shows59.getAsBoolean());
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"timer_sync\",\"value\":{\"action\":0}}");
        waitUntil(() -> false, 1500);
        assertTrue(shows59.getAsBoolean());
    }

    /** A login elsewhere shows the conflict dialog; its OK leaves the room activity. */
    @Test
    public void loginConflictInTheGroupRoomExitsTheRoom() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        backend.room.send("{\"message_type\":\"login_conflict\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginConflictDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginConflictDialog);
        assertTrue(!controller.get().isFinishing());
        dialog.findViewById(R.id.live_login_conflict_dialog_ok).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * An update of an interactive quiz asks for the group PK ranking of that quiz in the class room 3 s
     * later; the ranking dialog lists the teams once the answer animation's 4 s are over.
     */
    @Test
    public void quizUpdateInTheGroupRoomShowsThePkRankingLater() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        backend.room.send("{\"message_type\":\"broadcast_receive\",\"key\":\"iframe_operation_interactiveQuiz\","
                + "\"value\":{\"operation\":\"update\",\"data\":{\"coursewareOpenRecordNumber\":\"Q9\"}}}");
        waitUntil(() -> false, 1000);
        assertTrue(!requested("/avatar/pkRankList"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> requested("/avatar/pkRankList"));
        assertTrue(backend.last("/avatar/pkRankList").body.contains("\"roomNumber\":\"124\""));
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the list leaves by its own animation 4.4 s after it shows
        Supplier<Fragment> shown = () -> controller.get().getSupportFragmentManager().findFragmentByTag(PkRankListDialogFragment.class.getName());
        waitUntil(() -> { // the clock runs on until the answer has come and the 4 s are over
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shown.get() != null;
        });
        PkRankListDialogFragment ranking = (PkRankListDialogFragment) shown.get();
        RecyclerView rows = ranking.getDialog().findViewById(R.id.pk_rank_list_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 600);
        assertEquals(2, rows.getChildCount());
        assertEquals("Eagles", ((TextView) rows.getChildAt(0).findViewById(R.id.item_pk_rank_list_team_name)).getText().toString());
        assertEquals("Tigers", ((TextView) rows.getChildAt(1).findViewById(R.id.item_pk_rank_list_team_name)).getText().toString());
    }

    /**
     * The app shows its pop-ups in the group room through the room's notifier, each under its key: a second pop-up
     * that comes under the key of one still showing is shown as well.
     */
    @Test
    public void secondPopUpUnderTheKeyOfAShownOneShowsToo() throws Exception {
        ActivityController<TeamworkActivity> controller = enterGroupRoom();
        TeamworkAppNotify notify = new TeamworkAppNotify((TeamworkView) content(controller.get()));
        LoadingDialogFragment first = new LoadingDialogFragment(), second = new LoadingDialogFragment();
        for (LoadingDialogFragment popUp : new LoadingDialogFragment[] {first, second}) {
            popUp.setArguments(new Bundle());
            popUp.setDialogTag("card"); // as the app's room utility tags a pop-up with its key
            notify.showFragment(popUp, "card");
        }
        assertTrue(first.getDialog().isShowing());
        assertTrue(second.getDialog().isShowing());
    }
}
