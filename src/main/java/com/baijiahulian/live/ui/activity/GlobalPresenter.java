/*
 * Turns live room events into router calls on the main thread. Between events it keeps two kinds
 * of state: the teacher's last media state together with whether the teacher video is on screen,
 * and one running count-down. setRouter must come first. subscribe then reads router.getLiveRoom()
 * and registers every listener through add, clearing earlier ones. unSubscribe and destroy tear
 * the listeners down; destroy also resets the teacher state and stops the count-down. The methods
 * near the end only forward fixed texts to the router.
 */
package com.baijiahulian.live.ui.activity;

import android.text.TextUtils;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_basesdk.util.RxUtils;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Room-wide presenter of a room screen: it listens to the room's events (class start and end, chat
 * forbidding, the teacher's presence and media, announcements, iframe operations, timers, mic
 * rolling, start-talk, draw board, cloud record and stream state) and hands each on to the
 * router, and it runs the class-start and study-room count-downs.
 */
public class GlobalPresenter implements BasePresenter {

    /**
     * Null until setRouter. subscribe, linkReport, iFrameFootMarkReport, countDown and showMessage
     * check it, while the room event handlers rely on subscribe having found it set.
     */
    private LiveRoomRouterListener router;
    /**
     * Holds every room subscription. clear() disposes them but leaves the container usable, so
     * subscribe can add again after unSubscribe.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept apart from disposables so starting a count-down stops only the previous count-down, and
     * unSubscribe leaves it running.
     */
    private Disposable timeCountDownDisposable;
    /**
     * Baseline for onMediaChange: null is read as audio and video both off, so the teacher's first
     * media event reports whatever is on.
     */
    private IMediaModel teacherMedia;
    /**
     * Guards showTeacherVideo so the same on or off state is not acted on twice.
     */
    private boolean isTeacherVideoShown;
    /**
     * Updated only by the whole-class forbid event; the teacher-forbid event at 611 does not touch
     * it.
     */
    private boolean isForbidAllChat;
    private boolean isDestroyed;

    @Override
    public void setRouter(BaseRouter router) {
        // Throws ClassCastException if the router is not a LiveRoomRouterListener.
        this.router = (LiveRoomRouterListener) router;
    }

    public LiveRoomRouterListener getRouter() {
        return router;
    }

    public void setRouter(LiveRoomRouterListener router) {
        this.router = router;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Runs before the room is entered: nothing to listen to yet, the presenter is only marked as
     * alive again.
     */
    public void preSubscribe() {
        isDestroyed = false;
    }

    @Override
    public void subscribe() {
        // Set before the null check, so the presenter counts as alive even when there is no room
        // to listen to yet.
        isDestroyed = false;
        if (router == null || router.getLiveRoom() == null) {
            return;
        }
        // Drops subscriptions from any earlier subscribe call, so calling subscribe twice does not
        // deliver each event twice.
        disposables.clear();
        LiveRoom liveRoom = router.getLiveRoom();
        add(liveRoom.getObservableOfClassStart(), s -> router.showMessageClassStart());
        add(liveRoom.getObservableOfClassEnd(), s -> router.showMessageClassEnd());
        add(liveRoom.getObservableOfClassSwitch(), s -> router.showClassSwitch(true));
        add(liveRoom.getObservableOfAutoSwitchRoom(), i -> router.doAutoSwitchRoom());
        add(liveRoom.getObservableOfForbidAllChatStatus(), isOn -> {
            isForbidAllChat = isOn;
            router.showMessageForbidChat(isOn, true);
        });
        // The second argument false tells the router this is the teacher's forbid, not the
        // whole-class one, and isForbidAllChat stays as it was.
        add(liveRoom.getObservableOfForbidByTeacher(), isOn -> router.showMessageForbidChat(isOn, false));
        add(liveRoom.getObservableOfAnnouncementChange(), model -> router.notifyNewAnnouncement(model));
        add(liveRoom.getObservableOfIFrameOperation(), model -> router.iFrameOperation(model));
        add(liveRoom.getObservableOfTimerSync(), sync -> router.notifyAlarmClockStatusChange(sync));
        add(liveRoom.getObservableOfSetNextStage(), model -> router.notifyNextStageChange());
        add(liveRoom.getObservableOfVideoSizeChange(), model -> router.resizeFullScreenWaterMark(model));
        add(liveRoom.getObservableOfCloudRecordStatus(), isOn -> router.reportCloudRecordStatus(isOn));
        add(liveRoom.getObservableOfCloudRecordStatusBroadcast(), isOn -> router.notifyCloudRecordBroadcastStatusChange(isOn));
        add(liveRoom.getObservableOfStreamStatus(), isOn -> router.notifyStreamStatus(isOn));
        add(liveRoom.getObservableOfMicrollEnd(), model -> router.roomMicrollEnd(model));
        // The speak queue, online user and brush view models may each be null; their events are
        // then simply not listened to.
        if (liveRoom.getSpeakQueueVM() != null) {
            add(liveRoom.getSpeakQueueVM().getObservableOfMicrollType(), model -> router.userActiveMicrollStart(model));
            add(liveRoom.getSpeakQueueVM().getObservableOfStartTalkOperation(), model -> router.startTalkOperation(model));
            // Each media event is subscribed twice: onMediaChange turns it into open and close
            // messages, and showTeacherVideo places or removes the video. A close event always
            // passes false, whatever media.isVideoOn() says.
            add(liveRoom.getSpeakQueueVM().getObservableOfMediaNew(), this::onMediaChange);
            add(liveRoom.getSpeakQueueVM().getObservableOfMediaChange(), this::onMediaChange);
            add(liveRoom.getSpeakQueueVM().getObservableOfMediaClose(), this::onMediaChange);
            add(liveRoom.getSpeakQueueVM().getObservableOfMediaNew(), media -> showTeacherVideo(media, media.isVideoOn()));
            add(liveRoom.getSpeakQueueVM().getObservableOfMediaChange(), media -> showTeacherVideo(media, media.isVideoOn()));
            add(liveRoom.getSpeakQueueVM().getObservableOfMediaClose(), media -> showTeacherVideo(media, false));
            // the list closes every stream it replaces: the teacher's video is taken out, then shown again
            add(liveRoom.getSpeakQueueVM().getObservableOfActiveUsers(), users -> {
                for (IMediaModel media : users) {
                    onMediaChange(media);
                    // The false-then-actual pair forces a replay. If the teacher video is shown
                    // and still on, the first call removes the view and the second plays it again
                    // into a fresh one. If it was not shown, the first call returns at once and
                    // only the second acts.
                    showTeacherVideo(media, false);
                    showTeacherVideo(media, media.isVideoOn());
                }
            });
            // Requested after the subscription above, so the reply is caught by the active-users
            // handler.
            liveRoom.getSpeakQueueVM().requestActiveUsers();
        }
        if (liveRoom.getOnlineUserVM() != null) {
            add(liveRoom.getOnlineUserVM().getObservableOfUserIn(), userIn -> {
                if (isTeacher(userIn.getUser())) {
                    router.showMessageTeacherEnterRoom();
                }
            });
            add(liveRoom.getOnlineUserVM().getObservableOfUserOut(), userId -> {
                IUserModel teacher = liveRoom.getTeacherUser();
                if (teacher != null && TextUtils.equals(teacher.getUserId(), userId)) {
                    // Clearing the baseline means that when the teacher returns, the next media
                    // event is diffed against all off. A return with audio on therefore reports
                    // "open audio".
                    teacherMedia = null;
                    router.showMessageTeacherExitRoom();
                }
            });
        }
        if (liveRoom.getBrushVM() != null) {
            add(liveRoom.getBrushVM().getObservableOfDrawBoard(), info -> router.setDrawBoard(info));
            add(liveRoom.getBrushVM().getObservableOfBrushAuthInfo(), info -> router.setBrushAuthInfo(info));
        }
    }

    /**
     * Null observables are skipped. observeOn moves every handler to the main thread, where the
     * router touches views. An error is printed and ends only that one subscription.
     */
    private <T> void add(Observable<T> observable, io.reactivex.functions.Consumer<T> consumer) {
        if (observable == null) {
            return;
        }
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, Throwable::printStackTrace));
    }

    private boolean isTeacher(IUserModel user) {
        IUserModel teacher = router.getLiveRoom().getTeacherUser();
        // Matches by user id and is false when either user is null.
        return user != null && teacher != null && TextUtils.equals(user.getUserId(), teacher.getUserId());
    }

    /**
     * Compares the teacher's new media state with the last one and tells the router what the
     * teacher opened or closed.
     */
    private void onMediaChange(IMediaModel media) {
        if (media == null || !isTeacher(media.getUser())) {
            return;
        }
        boolean audioWasOn = teacherMedia != null && teacherMedia.isAudioOn();
        boolean videoWasOn = teacherMedia != null && teacherMedia.isVideoOn();
        boolean audioOn = media.isAudioOn();
        boolean videoOn = media.isVideoOn();
        // The new state becomes the baseline before any message, so the next event is compared
        // with this one.
        teacherMedia = media;
        // Both changed: audio on to off with video off to on takes the last branch and shows
        // close-audio plus open-video. If only audio goes off to on, the next branch shows
        // open-audio. With no change, nothing is shown.
        if (audioOn != audioWasOn && videoOn != videoWasOn) {
            if (audioOn && videoOn) {
                router.showMessageTeacherOpenAV();
            } else if (!audioOn && !videoOn) {
                router.showMessageTeacherCloseAV();
            } else if (audioOn) {
                router.showMessageTeacherOpenAudio();
                router.showMessageTeacherCloseVideo();
            } else {
                router.showMessageTeacherCloseAudio();
                router.showMessageTeacherOpenVideo();
            }
        } else if (audioOn != audioWasOn) {
            if (audioOn) {
                router.showMessageTeacherOpenAudio();
            } else {
                router.showMessageTeacherCloseAudio();
            }
        } else if (videoOn != videoWasOn) {
            if (videoOn) {
                router.showMessageTeacherOpenVideo();
            } else {
                router.showMessageTeacherCloseVideo();
            }
        }
    }

    /**
     * Plays the teacher's video into the room's video area when it goes on, and takes the view out
     * when it goes off (the speak queue closes the stream). The group room plays the teacher into
     * its own view.
     */
    private void showTeacherVideo(IMediaModel media, boolean videoOn) {
        // Equal states return early, so two change events with video on play the teacher once; a
        // close after that removes the view once.
        if (media == null || !isTeacher(media.getUser()) || videoOn == isTeacherVideoShown) {
            return;
        }
        isTeacherVideoShown = videoOn;
        LiveRoom liveRoom = router.getLiveRoom();
        if (!videoOn) {
            router.removeFullScreenView();
        } else if (LiveSDK.templateType == LPConstants.ClassTemplateType.TEAMWORK) {
            router.notifyTeamworkInitTeacherVideos();
        } else {
            LPPlayerView view = router.getPresenterView();
            // Plays the room's teacher user rather than media.getUser(); isTeacher has already
            // matched the two by id.
            liveRoom.getPlayer().playVideo(liveRoom.getTeacherUser(), view);
            router.setFullScreenView(view);
        }
    }

    /**
     * Replaces the baseline that the next onMediaChange compares against.
     */
    public void setTeacherMedia(IMediaModel media) {
        teacherMedia = media;
    }

    /**
     * Result messages (sendResultMsg) are shown while the whole class is not forbidden to chat.
     */
    public boolean isCanSendForbidMsg() {
        return !isForbidAllChat;
    }

    /**
     * Reports an iframe link event of the room.
     */
    public void linkReport(String infoType, String value) {
        if (router == null || router.getLiveRoom() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("infoType", infoType);
        params.put("value", value);
        router.getLiveRoom().iFrameLinkReport(params);
    }

    /**
     * Leaves a foot mark of an iframe operation in the room's statistics.
     */
    public void iFrameFootMarkReport(LPJsonModel operationModel, LPHubbleManager.SenderType senderType) {
        if (router == null || router.getLiveRoom() == null || operationModel == null || operationModel.data == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null sender into the text "null" instead of throwing.
        params.put("sender", String.valueOf(senderType));
        params.put("data", operationModel.data.toString());
        router.getLiveRoom().iFrameLinkReport(params);
    }

    /**
     * Counts down to the class start: the router gets the seconds left every second and a last
     * call with isOver true.
     *
     * @param startTime the class start as a timestamp in the given unit
     */
    public void startTimeCountDown(String startTime, TimeUnit unit) {
        long start;
        try {
            // Long.parseLong throws NumberFormatException for null or non-numeric text, and then
            // no count-down starts. toSeconds truncates: "90500" in MILLISECONDS gives 90.
            start = unit.toSeconds(Long.parseLong(startTime));
        } catch (NumberFormatException e) {
            return;
        }
        // A start already in the past gives a zero or negative count, which countDown turns into
        // one final (0, true) call.
        long left = start - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        countDown(left, (time, isOver) -> router.showClassStartTimeCountDown(time, isOver));
    }

    /**
     * Counts down the seconds left of a study room session.
     */
    public void startStudyRoomTimeCountDown(long seconds) {
        countDown(seconds, (time, isOver) -> router.startStudyRoomTimeCountDown(time, isOver));
    }

    private interface CountDownTick {
        void onTick(long time, boolean isOver);
    }

    /**
     * Both count-downs share timeCountDownDisposable, so starting one cancels the other. A zero or
     * negative count ticks once, at once and on the calling thread, with (0, true).
     */
    private void countDown(long seconds, CountDownTick tick) {
        stopTimeCountDown();
        if (router == null) {
            return;
        }
        if (seconds <= 0) {
            tick.onTick(0, true);
            return;
        }
        // interval emits 0, 1, 2 and so on, one per second from the start. take(seconds + 1) with
        // map turns seconds = 3 into 3, 2, 1, 0, and only the 0 carries isOver true.
        timeCountDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(passed -> seconds - passed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> {
                    // The router is read again at each tick, since setRouter may have replaced or
                    // cleared it while the count-down runs.
                    if (router != null) {
                        tick.onTick(left, left == 0);
                    }
                }, Throwable::printStackTrace);
    }

    public void stopTimeCountDown() {
        RxUtils.unSubscribe(timeCountDownDisposable);
        // A null field marks that no count-down is running.
        timeCountDownDisposable = null;
    }

    // 小班课老师操作：提示学生

    public void callUp(String teacherId) {
        // Each method below hands a fixed text to showMessage, which drops it while no router is
        // set.
        showMessage("老师邀请你发言");
    }

    public void callStopUp(String teacherId) {
        showMessage("老师结束了你的发言");
    }

    public void authorizeAudio(String teacherId) {
        showMessage("老师已授权你的麦克风");
    }

    public void cancelAuthorizeAudio(String teacherId) {
        showMessage("老师已取消你的麦克风授权");
    }

    public void authorizePublish(String teacherId) {
        showMessage("老师邀请你上麦");
    }

    public void cancelAuthorizePublish(String teacherId) {
        showMessage("老师已取消你的上麦授权");
    }

    public void setOnPublishView(String teacherId, boolean isRemove) {
        showMessage(isRemove ? "连麦已结束" : "连麦中");
    }

    public void onLateSign(String studentName) {
        // An empty or null name gives the plain fixed text; otherwise the name is placed in front
        // of the message.
        showMessage(TextUtils.isEmpty(studentName) ? "迟到签到成功" : studentName + " 迟到签到");
    }

    public void showCallUpToast() {
        showMessage("老师发起了签到");
    }

    public void updateUserInfo(JSONObject userJson) {
        // optString returns "" for a missing key, so a user without a name shows no message.
        String name = userJson.optString("name");
        if (!TextUtils.isEmpty(name)) {
            showMessage(name + " 信息已更新");
        }
    }

    public void onUpToSpeak(JSONObject userJson) {
        String name = userJson.optString("name");
        if (!TextUtils.isEmpty(name)) {
            showMessage(name + " 上台发言");
        }
    }

    public void upToStage() {
        showMessage("你已上台");
    }

    public void downToDesk() {
        showMessage("你已下台");
    }

    private void showMessage(String message) {
        if (router != null) {
            router.showMessage(message);
        }
    }

    @Override
    public void unSubscribe() {
        // Stops room events only. The count-down, the teacher media baseline and
        // isTeacherVideoShown stay as they are until destroy.
        disposables.clear();
    }

    @Override
    public void destroy() {
        disposables.clear();
        stopTimeCountDown();
        // Reset so a later subscribe starts from the teacher's media off and no video shown.
        teacherMedia = null;
        isTeacherVideoShown = false;
        isDestroyed = true;
    }
}
