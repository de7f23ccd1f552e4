/*
 * Presenter for a stage-video window that shows the local user's camera plus one other staged
 * user's video or avatar, all reached through the live room of the router passed to setRouter.
 * subscribe moves each room stream onto the main thread and forwards window moves, media changes,
 * volumes and mute states to the view; unSubscribe disposes them. otherStageOption records the
 * tracked other user and starts listening to that user's volume, and closeOtherVideo clears both.
 * The media listeners act only on events for the tracked user, and isOtherStageVideoOn records
 * whether that user's video is playing. setRouter must run before subscribe, since every listener
 * there is skipped while routerListener is null.
 */
package com.baijiahulian.live.ui.mentoring.stageVideo;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel;
import com.zenberix.livecore.models.roomresponse.LPStageWindowModel;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class StageVideoPresenter implements StageVideoContract.Presenter {
    /**
     * Package-private; every call on it below is guarded by a null check, so a missing view turns
     * updates into no-ops.
     */
    StageVideoContract.View       view;//上台视频窗口View
    /**
     * Set only by setRouter; every room access goes through it and first checks it for null.
     */
    private LiveRoomRouterListener routerListener;

    private Disposable            disposableOfWindowMove;//窗口调整

    private Disposable            disposableOfMediaChange;//媒体变化
    /**
     * Set in otherStageOption and cleared in closeOtherVideo; while null, the media listeners
     * ignore all events and the single-user mute listener is the one that drives the volume
     * status.
     */
    private LPResRoomStageModel   otherStageUser;//答辩者信息
    /**
     * Becomes true only after playVideo in otherStageOption; showAdapter and closeOtherVideo reset
     * it to false.
     */
    private boolean               isOtherStageVideoOn;//答辩者视频开关

    private Disposable            disposableOfMediaNew;//上台
    private Disposable            disposableOfMediaClose;//下台

    private Disposable            disposableOfVolume;//本地答辩者音量
    /**
     * Replaced each time getVolumeChangeEvent runs, so at most one other-user volume stream is
     * held here.
     */
    private Disposable            disposableOfOtherVolume;//其他答辩者音量

    private Disposable            disposableOfMuteAll;//禁言
    private Disposable            disposableOfMuteUser;//禁言

    public StageVideoPresenter(StageVideoContract.View view) {
        this.view = view;
    }


    @Override
    public void setRouter(BaseRouter router) {
        // Throws ClassCastException if the router is not a LiveRoomRouterListener.
        this.routerListener = (LiveRoomRouterListener) router;
    }

    @Override
    public void subscribe() {
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getStageWindowMoveOption() != null) {
            disposableOfWindowMove = routerListener.getLiveRoom()
                    .getStageWindowMoveOption()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        if (model != null && model.windowList != null) {
                            // Each window in the list is moved by its own windowId; entries
                            // without a position are skipped, so one bad entry does not stop the
                            // others.
                            for (LPStageWindowModel window : model.windowList) {
                                if (window.position != null && view != null) {
                                    view.moveStageView(window.position.width, window.position.height, window.position.x, window.position.y, window.windowId);
                                }
                            }
                        }
                    });
        }

        //监听答辩权限变化
        if (routerListener != null && routerListener.getLiveRoom() != null && (routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaChange() != null)) {
            disposableOfMediaChange = routerListener.getLiveRoom()
                    .getSpeakQueueVM()
                    .getObservableOfMediaChange()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        // Only events whose user id matches the tracked user pass; with no tracked
                        // user nothing happens.
                        if (otherStageUser != null && otherStageUser.getUserId().equals(model.getUser().getUserId())) {// 首先判断是否是你需要监听的人
                            // Video coming on while the avatar is shown (flag false) asks the view
                            // to stage the user again; if the flag is already true the event
                            // causes no replay.
                            if (model.isVideoOn() && !isOtherStageVideoOn && view != null) {//答辩者视频开启
                                view.otherUserStage(otherStageUser);//恢复已经关闭的视频
                            } else if (!model.isVideoOn() && isOtherStageVideoOn) {//答辩者视频关闭
                                showAdapter(otherStageUser.getAvatar());//显示头像
                            }
                            // Audio status is pushed on every matching event, whether or not the
                            // video state changed.
                            if (model.isAudioOn()) {//答辩者音频开启
                                if (view != null) view.setVolumeStatus(true);
                            } else {
                                if (view != null) view.setVolumeStatus(false);
                            }
                        }
                    });
        }

        //监听答辩人上台
        if (routerListener != null && routerListener.getLiveRoom() != null && (routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaNew() != null)) {
            disposableOfMediaNew = routerListener.getLiveRoom()
                    .getSpeakQueueVM()
                    .getObservableOfMediaNew()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        if (otherStageUser != null && otherStageUser.getUserId().equals(model.getUser().getUserId())) {// 首先判断是否是你需要监听的人
                            // Video is opened only if the new media has it on; unlike the close
                            // branch, no avatar is shown when it is off.
                            if (model.isVideoOn()) {//是否直接打开答辩者视频流
                                if (view != null) view.otherUserStage(otherStageUser);
                            }
                            if (model.isAudioOn()) {
                                if (view != null) view.setVolumeStatus(true);
                            } else {
                                if (view != null) view.setVolumeStatus(false);
                            }
                        }
                    });
        }

        //监听答辩人下台
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMediaClose() != null) {
            disposableOfMediaClose = routerListener.getLiveRoom()
                    .getSpeakQueueVM()
                    .getObservableOfMediaClose()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        if (otherStageUser != null && otherStageUser.getUserId().equals(model.getUser().getUserId())) {// 首先判断是否是你需要监听的人
                            // The avatar replaces the video only when the closing media reports
                            // video off.
                            if (!model.isVideoOn()) {
                                showAdapter(otherStageUser.getAvatar());//显示头像
                            }
                            if (model.isAudioOn()) {
                                if (view != null) view.setVolumeStatus(true);
                            } else {
                                if (view != null) view.setVolumeStatus(false);
                            }
                        }
                    });
        }

        // Local microphone volume; the true flag tells the view the level belongs to the local
        // user.
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder().getObservableOfVolume() != null) {
            //监听本地设备音量
            disposableOfVolume = routerListener.getLiveRoom().getRecorder()
                    .getObservableOfVolume()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(volume -> {
                        if (view != null) view.notifySelfVolumeChange(volume, true);
                    });
        }

        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getSpeakQueueVM() != null) {
            //监听全部禁言
            disposableOfMuteAll = routerListener.getLiveRoom().getSpeakQueueVM()
                    .getObservableOfMuteAll()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        // Mute-all applies whatever user is tracked: muteStatus true gives
                        // setVolumeStatus(false).
                        if (view != null) view.setVolumeStatus(!model.muteStatus);
                    });
        }

        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getSpeakQueueVM() != null) {
            //监听单个禁言
            disposableOfMuteUser = routerListener.getLiveRoom().getSpeakQueueVM()
                    .getObservableOfMuteUser()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        // The event's user is not checked; the status changes only while no other
                        // staged user is tracked.
                        if (otherStageUser == null && view != null) view.setVolumeStatus(!model.muteStatus);
                    });
        }
    }

    /**
     * Disposes any earlier subscription first, so switching the tracked user never leaves two
     * volume streams feeding the view.
     */
    private void getVolumeChangeEvent(String userId) {
        if (disposableOfOtherVolume != null && !disposableOfOtherVolume.isDisposed()) {
            disposableOfOtherVolume.dispose();
        }
        //监听其他人音量
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getPlayer().getObservableOfVolumeChange(userId) != null) {
            disposableOfOtherVolume = routerListener.getLiveRoom().getPlayer()
                    .getObservableOfVolumeChange(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(volume -> {
                        // The false flag marks the level as the other user's, not the local one.
                        if (view != null) view.notifySelfVolumeChange(volume, false);
                    });
        }
    }

    @Override
    public void unSubscribe() {
        // otherStageUser and isOtherStageVideoOn are left as they are, so they keep their values
        // if subscribe runs again.
        LPRxUtils.dispose(disposableOfWindowMove);

        LPRxUtils.dispose(disposableOfMediaChange);
        LPRxUtils.dispose(disposableOfMediaNew);
        LPRxUtils.dispose(disposableOfMediaClose);

        LPRxUtils.dispose(disposableOfVolume);
        LPRxUtils.dispose(disposableOfOtherVolume);

        LPRxUtils.dispose(disposableOfMuteAll);
        LPRxUtils.dispose(disposableOfMuteUser);
    }

    @Override
    public void destroy() {

    }

    @Override
    public LPRecorderView getRecorderView() {
        // Returns null when the router, room or recorder is missing.
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder() != null) {
            return routerListener.getLiveRoom().getRecorder().getPreview();
        }
        return null;
    }

    @Override
    public void startSelfStage() {
        // Does nothing without a router or room.
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            // If the camera is attached, the video is invalidated; otherwise the current user's
            // avatar is shown.
            if (routerListener.getLiveRoom().getRecorder() != null && routerListener.getLiveRoom().getRecorder().isVideoAttached()) {
                //判断推流状态
                routerListener.getLiveRoom().getRecorder().invalidVideo();
            } else {
                if (routerListener.getLiveRoom().getCurrentUser() != null) {
                    // Going through showAdapter also resets isOtherStageVideoOn as a side effect.
                    showAdapter(routerListener.getLiveRoom().getCurrentUser().getAvatar());
                }
            }
        }
    }

    /**
     * Returns true as soon as a speak-queue entry for this user has video on; a missing queue,
     * user or id, or no matching entry, gives false.
     */
    private boolean getOtherUserIsVideoOn(LPResRoomStageModel otherStageUser) {
        if (routerListener != null && routerListener.getLiveRoom() != null &&
                routerListener.getLiveRoom().getSpeakQueueVM() != null &&
                routerListener.getLiveRoom().getSpeakQueueVM().getSpeakQueueList() != null &&
                otherStageUser != null && otherStageUser.getUserId() != null) {
            for (IMediaModel model : routerListener.getLiveRoom().getSpeakQueueVM().getSpeakQueueList()) {
                // 首先判断是否是你需要监听的人
                if (model.getUser() != null &&
                        model.getUser().getUserId() != null &&
                        otherStageUser.getUserId().equals(model.getUser().getUserId())) {
                    if (model.isVideoOn()) return true;
                }
            }

        }
        return false;
    }

    @Override
    public boolean getOtherUserIsAudioOn(String userId) {
        if (routerListener != null && routerListener.getLiveRoom() != null &&
                routerListener.getLiveRoom().getSpeakQueueVM() != null && userId != null) {
            for (IMediaModel model : routerListener.getLiveRoom().getSpeakQueueVM().getSpeakQueueList()) {
                // 首先判断是否是你需要监听的人
                if (model.getUser() != null &&
                        model.getUser().getUserId() != null &&
                        userId.equals(model.getUser().getUserId())) {
                    if (model.isAudioOn()) return true;
                }
            }

        }
        return false;
    }

    @Override
    public boolean getSelfIsAudioOn() {
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder() != null) {
            // Reports whether audio is attached to the recorder, not whether it is publishing.
            return routerListener.getLiveRoom().getRecorder().isAudioAttached();
        }
        return false;
    }

    @Override
    public void otherStageOption(LPResRoomStageModel otherStageUser, LPPlayerView lpPlayerView) {
        // A null router, user or player view skips everything, including tracking the user.
        if (routerListener != null && otherStageUser != null && lpPlayerView != null) {
            // The speak queue decides: video plays only when the queue says it is on, else the
            // avatar is shown.
            if (routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getPlayer() != null && getOtherUserIsVideoOn(otherStageUser)) {
                routerListener.getLiveRoom().getPlayer().playVideo(otherStageUser, lpPlayerView);
                isOtherStageVideoOn = true;
            } else {
                // showAdapter here leaves isOtherStageVideoOn false, so a later video-on media
                // change reopens the video.
                showAdapter(otherStageUser.getAvatar());
            }
            // Assigned after the play/avatar choice, so the listeners start matching this user
            // only from here on.
            this.otherStageUser = otherStageUser;
            // Starts this user's volume stream, replacing the previous one.
            getVolumeChangeEvent(otherStageUser.getUserId());
        }
    }

    @Override
    public void closeOtherVideo(String userId) {
        // Cleared before the player is touched, so later media events for this user are ignored
        // even when the room or player is missing.
        this.otherStageUser = null;
        isOtherStageVideoOn = false;
        if (routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getPlayer() != null && userId != null) {
            // Stops playback only when a room, player and non-null id are present.
            routerListener.getLiveRoom().getPlayer().playAVClose(userId);
        }

        if (disposableOfOtherVolume != null && !disposableOfOtherVolume.isDisposed()) {
            LPRxUtils.dispose(disposableOfOtherVolume);
            // Nulled so a later check sees no live stream.
            disposableOfOtherVolume = null;
        }

    }

    @Override
    public void showAdapter(String avatar) {
        // The flag is cleared even when the avatar is null or the view is missing, so nothing is
        // shown in that case.
        isOtherStageVideoOn = false;
        if (view != null && avatar != null) {
            view.showAvatar(avatar);
        }
    }


    @Override
    public void openCamera(LPRecorderView lpRecorderView) {
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder() != null && lpRecorderView != null) {
            // Without camera permission nothing happens and no error is reported to the caller.
            if (routerListener.checkCameraPermission()) {
                // An existing preview is kept; the passed view is used only when none is set.
                if (routerListener.getLiveRoom().getRecorder().getPreview() == null) {
                    routerListener.getLiveRoom().getRecorder().setPreview(lpRecorderView);
                }
                // Publishing starts before video is attached, and only if not already publishing,
                // so repeat calls do not publish twice.
                if (!routerListener.getLiveRoom().getRecorder().isPublishing()) {
                    routerListener.getLiveRoom().getRecorder().publish();
                }
                routerListener.getLiveRoom().getRecorder().attachVideo();
                // The uplink report starts only after video is attached; closeCamera stops it.
                routerListener.getLiveRoom().startStudentUpLinkReport();
            }
        }
    }

    @Override
    public void closeCamera() {
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder() != null) {
            // Each step is guarded on its own, so the avatar and the report still update when the
            // recorder is missing.
            routerListener.getLiveRoom().getRecorder().detachVideo();
        }
        if (view != null) {
            if (routerListener != null && routerListener.getLiveRoom() != null
                    && routerListener.getLiveRoom().getCurrentUser() != null) {
                view.showAvatar(routerListener.getLiveRoom().getCurrentUser().getAvatar());
            }
        }
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().closeStudentUpLinkReport();
        }
    }

    @Override
    public void onCameraEventReport(String event, int errorCode) {
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getHubbleManager() != null) {
            // Forwarded only when the room has a hubble manager; otherwise the event is dropped.
            routerListener.getLiveRoom().getHubbleManager().onCameraEventReport(event, errorCode);
        }
    }
}
