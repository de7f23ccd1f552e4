/*
 * Drives the local user's microphone, camera and hands-up requests for the self-video view,
 * working through the live room reached from the router. subscribe listens on the main thread to
 * three mute streams, the player's first frame and the recorder volume, and shows the avatar. Each
 * mute event updates the router's may-open-mic flag, shows a toast through the view, and attaches
 * or detaches audio. Camera and microphone share one recorder: publishing starts once, then video
 * and audio are attached separately, and destroy detaches both before stopping publishing.
 * setRouter must run before subscribe and the other router calls, since several of them use
 * routerListener without a null check.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SelfVideoPresenter implements SelfVideoContract.Presenter {

    private Disposable disposableOfRemoteControl;
    private Disposable disposableOfVolume;
    private Disposable disposableOfVideoSizeChange;
    private Disposable disposableOfMuteCache;
    private Disposable disposableOfMuteAll;
    private Disposable disposableOfMuteUser;

    private LiveRoomRouterListener routerListener;
    private SelfVideoContract.View view;

    /**
     * Set by the per-user mute stream and by a cached self mute; the mute-all handler reads it to
     * decide whether lifting a room-wide mute reopens this user's mic.
     */
    private boolean isMuteSelf;

    public SelfVideoPresenter(SelfVideoContract.View view) {
        this.view = view;
    }

    @Override
    public void setRouter(BaseRouter router) {
        this.routerListener = (LiveRoomRouterListener) router;
    }

    /**
     * Makes the first-frame handler act once for the lifetime of this presenter.
     */
    private boolean isFirstRun = true;

    @Override
    public void subscribe() {
        disposableOfMuteCache = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMuteCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResMuteCacheModel -> {
                    if (lpResMuteCacheModel == null) return;

                    // Any one of self, all or quizAll blocks speaking; for example self=false,
                    // all=true gives false, a room-wide "closed" toast and closeMic.
                    boolean isCanSpeak = !lpResMuteCacheModel.self && !lpResMuteCacheModel.all && !lpResMuteCacheModel.quizAll;
                    if (routerListener != null) {
                        routerListener.setIsCanOpenMic(isCanSpeak);
                    }
                    if (isCanSpeak) {
                        view.showAudioStatusMsg(true, true);
                        openMic();
                    } else {
                        view.showAudioStatusMsg(lpResMuteCacheModel.all || lpResMuteCacheModel.quizAll, false);
                        closeMic();
                    }
                    // This handler only ever sets the flag; clearing it is left to the mute-all
                    // and per-user handlers.
                    if (lpResMuteCacheModel.self) {
                        isMuteSelf = true;
                    }
                });

        disposableOfMuteAll = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMuteAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResMuteAllModel -> {
                    if (routerListener != null) {
                        // The router's mic flag follows muteStatus even when the toast and openMic
                        // below are skipped for a self-muted user.
                        routerListener.setIsCanOpenMic(!lpResMuteAllModel.muteStatus);
                    }
                    if (!lpResMuteAllModel.muteStatus) {
                        // An individually muted user stays muted when a mute of type 2 is lifted for everyone
                        if (!(isMuteSelf && lpResMuteAllModel.muteType == 2)) {
                            view.showAudioStatusMsg(true, true);
                            openMic();
                            isMuteSelf = false;
                        }
                    } else {
                        view.showAudioStatusMsg(true, false);
                        closeMic();
                    }
                });

        disposableOfMuteUser = routerListener.getLiveRoom().getSpeakQueueVM().getObservableOfMuteUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpResMuteUserModel -> {
                    if (routerListener != null) {
                        routerListener.setIsCanOpenMic(!lpResMuteUserModel.muteStatus);
                    }
                    if (!lpResMuteUserModel.muteStatus) {
                        view.showAudioStatusMsg(false, true);
                        openMic();
                    } else {
                        view.showAudioStatusMsg(false, false);
                        closeMic();
                    }
                    // Mirrors the latest per-user status, so a later mute-all release of type 2
                    // checks the current value.
                    isMuteSelf = lpResMuteUserModel.muteStatus;
                });

        // On the first frame, show the permission guide once per room, otherwise check permissions
        disposableOfVideoSizeChange = routerListener.getLiveRoom().getPlayer().getObservableOfFirstFrame()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoSizeModel -> {
                    if (isFirstRun) {
                        // The key is the current room id as a string; once the guide has run, it
                        // is stored as true so later first frames in that room go to the
                        // permission status check instead.
                        if (!SharedPreferencesUtil.getInstance().getBoolean(view.getContext(), String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId()), false)) {
                            routerListener.checkPermissionGuide();
                            SharedPreferencesUtil.getInstance().putData(view.getContext(), String.valueOf(routerListener.getLiveRoom().getRoomInfoData().getCurRoomId()), true);
                        } else {
                            routerListener.checkCameraMicPermissionStatus();
                        }
                        isFirstRun = false;
                    }
                });

        disposableOfVolume = routerListener.getLiveRoom().getRecorder().getObservableOfVolume()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> view.notifySelfVolumeChange(integer));
        // The avatar is shown at subscribe time, so the view has an image before any camera is
        // opened.
        view.showAvatar(routerListener.getLiveRoom().getCurrentUser().getAvatar());
    }

    @Override
    public void unSubscribe() {
        LPRxUtils.dispose(disposableOfRemoteControl);
        LPRxUtils.dispose(disposableOfVolume);
        LPRxUtils.dispose(disposableOfVideoSizeChange);

        LPRxUtils.dispose(disposableOfMuteCache);
        LPRxUtils.dispose(disposableOfMuteAll);
        LPRxUtils.dispose(disposableOfMuteUser);
    }

    /**
     * Video and audio are detached before publishing is stopped, and each step runs only if the
     * recorder reports it active.
     */
    @Override
    public void destroy() {
        if (routerListener.getLiveRoom().getRecorder().isVideoAttached()) {
            routerListener.getLiveRoom().getRecorder().detachVideo();
        }
        if (routerListener.getLiveRoom().getRecorder().isAudioAttached()) {
            routerListener.getLiveRoom().getRecorder().detachAudio();
        }
        if (routerListener.getLiveRoom().getRecorder().isPublishing()) {
            routerListener.getLiveRoom().getRecorder().stopPublishing();
        }
    }

    @Override
    public void openCamera(LPRecorderView view) {
        // Without camera permission the recorder is left untouched, though the view may already be
        // showing the preview.
        if (!routerListener.checkCameraPermission()) return;

        // The preview is set only the first time; later calls keep the existing one, which
        // getRecorderView hands back to the view.
        if (routerListener.getLiveRoom().getRecorder().getPreview() == null) {
            routerListener.getLiveRoom().getRecorder().setPreview(view);
        }
        if (!routerListener.getLiveRoom().getRecorder().isPublishing()) {
            // Shared with openMic: whichever of camera or microphone opens first starts
            // publishing, and the other only attaches its track.
            routerListener.getLiveRoom().getRecorder().publish();
        }
        routerListener.getLiveRoom().getRecorder().attachVideo();
        // The uplink report starts with the camera and is stopped in closeCamera.
        routerListener.getLiveRoom().startStudentUpLinkReport();
    }

    public void openMic() {
        if (!routerListener.checkMicPermission()) return;

        if (!routerListener.getLiveRoom().getRecorder().isPublishing()) {
            routerListener.getLiveRoom().getRecorder().publish();
        }
        routerListener.getLiveRoom().getRecorder().attachAudio();
        view.notifyAudioOpen();
    }

    public void closeMic() {
        // No permission check is needed to detach, and publishing keeps running, so video can
        // continue without audio.
        routerListener.getLiveRoom().getRecorder().detachAudio();
        view.notifyAudioClose();
    }

    @Override
    public void closeCamera() {
        // Only video is detached; publishing and any attached audio continue.
        routerListener.getLiveRoom().getRecorder().detachVideo();
        view.showAvatar(routerListener.getLiveRoom().getCurrentUser().getAvatar());
        routerListener.getLiveRoom().closeStudentUpLinkReport();
    }

    @Override
    public void onCameraEventReport(String eventId, int value) {
        // The event reports do nothing when the router, live room or hubble manager is missing, so
        // they can be called at any point in the lifecycle.
        if (routerListener == null || routerListener.getLiveRoom() == null || routerListener.getLiveRoom().getHubbleManager() == null)
            return;
        routerListener.getLiveRoom().getHubbleManager().onCameraEventReport(eventId, value);
    }

    @Override
    public void onLifeCycleResume() {
        // invalidVideo is called only while video is attached, so a stopped camera is left alone.
        if (routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getRecorder() != null
                && routerListener.getLiveRoom().getRecorder().isVideoAttached()) {
            routerListener.getLiveRoom().getRecorder().invalidVideo();
        }
    }

    @Override
    public void onCameraOpenTimeReport(String eventId, String tm) {
        if (routerListener == null || routerListener.getLiveRoom() == null || routerListener.getLiveRoom().getHubbleManager() == null)
            return;
        routerListener.getLiveRoom().getHubbleManager().onCameraOpenTimeReport(eventId, tm);
    }

    @Override
    public void showAdapter() {
        if (view != null && routerListener != null) {
            // Shows the current user's avatar, which in the view also removes the recorder
            // preview.
            view.showAvatar(routerListener.getLiveRoom().getCurrentUser().getAvatar());
        }
    }

    @Override
    public LPRecorderView getRecorderView() {
        if (routerListener != null) {
            // Returns null until openCamera has set a preview on the recorder.
            return routerListener.getLiveRoom().getRecorder().getPreview();
        }
        return null;
    }

    @Override
    public void showSelfVideo() {
        // Attached video is refreshed in place; otherwise the avatar is shown instead.
        if (routerListener != null && routerListener.getLiveRoom() != null
                && routerListener.getLiveRoom().getRecorder() != null
                && routerListener.getLiveRoom().getRecorder().isVideoAttached()) {
            routerListener.getLiveRoom().getRecorder().invalidVideo();
        } else {
            showAdapter();
        }
    }

    @Override
    public boolean isOpenCamera() {
        if (routerListener != null) {
            // The camera state is held by the router; the view reads it in onStop to decide
            // whether to reopen the camera later.
            return routerListener.isOpenCamera();
        }
        return false;
    }

    @Override
    public void requestHandsUp() {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            // The permission check applies only when the camera is closed; if it fails, the router
            // is flagged to request permission and no hands-up is sent.
            if (!isOpenCamera()) {
                if (!routerListener.checkCameraPermission()) {
                    routerListener.setIsRequestPermission();
                    return;
                }
            }
            // The request carries the current user's id, the same id used to cancel it.
            routerListener.getLiveRoom().requestUserHandsUp(routerListener.getLiveRoom().getCurrentUser().getUserId());
        }
    }

    @Override
    public void requestHandsUpCancel() {
        if (routerListener != null && routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().requestUserHandsUpCancel(routerListener.getLiveRoom().getCurrentUser().getUserId());
        }
    }

    @Override
    public void handsUpClickReport(String eventId) {
        if (routerListener == null || routerListener.getLiveRoom() == null || routerListener.getLiveRoom().getHubbleManager() == null)
            return;
        routerListener.getLiveRoom().getHubbleManager().onStageHandsUpClickReport(eventId);
    }

    /**
     * Goes through the view's hideRecorderView, which calls back into showAdapter to show the
     * avatar.
     */
    public void removeRecorderView() {
        if (view != null) {
            view.hideRecorderView();
        }
    }
}
