/*
 * Connects the read-aloud view to the live room. setRouter must supply a LiveRoomRouterListener
 * before subscribe, which asks the view to open with the stored publish flag and mixer string. The
 * view then calls back for permission checks, publishing, audio attach and detach, and click
 * reports. Each of these is forwarded to the live room's recorder or reporting manager only when a
 * router is set, and the remaining public methods relay events back to the view.
 */
package com.baijiahulian.live.ui.startalk;

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener;
import com.valravia.android.zenberix_basesdk.util.Precondition;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

/**
 * 开口说presenter
 */

public class StartTalkPresenter implements StartTalkContract.Presenter {
    private StartTalkContract.View view;
    private LiveRoomRouterListener routerListener;
    private boolean isNeedPublish = false;      //教室连麦互动模式是否向服务器发送音频
    private String mixer;

    public StartTalkPresenter(StartTalkContract.View view, boolean isNeedPublish, String mixer) {
        this.view = view;
        this.isNeedPublish = isNeedPublish;
        this.mixer = mixer;
    }

    @Override
    public void setRouter(BaseRouter baseRouter) {
        // A router of any other type throws ClassCastException here.
        routerListener = (LiveRoomRouterListener) baseRouter;
    }

    @Override
    public void subscribe() {
        // Without a router, the view's permission check in openStartTalk would return false and
        // opening would stop.
        Precondition.checkNotNull(routerListener);

        openStartTalk();
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean checkMicPermission() {
        // Without a router this returns false, which the view treats as denied.
        if (routerListener != null) {
            return routerListener.checkMicPermission();
        }
        return false;
    }

    @Override
    public void mediaPublish() {
        // This check, like the one in attachAudio, makes repeated calls do nothing once publishing
        // or attachment is active.
        if(routerListener != null && !routerListener.getLiveRoom().getRecorder().isPublishing()) {
            routerListener.getLiveRoom().getRecorder().publish();
        }
    }

    @Override
    public void attachAudio(boolean needPublish, String audioProfile) {
        if(routerListener != null && !routerListener.getLiveRoom().getRecorder().isAudioAttached()) {
            routerListener.getLiveRoom().getRecorder().attachStartTalkAudio(needPublish, audioProfile);
        }
    }

    @Override
    public void detachAudio() {
        // Teardown also handles a missing live room or recorder, and passes the mixer string to
        // the recorder.
        if(routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder() != null
                && routerListener.getLiveRoom().getRecorder().isAudioAttached()) {
            routerListener.getLiveRoom().getRecorder().detachStartTalkAudio(mixer);
        }
    }

    @Override
    public void mediaStopPublish() {
        if(routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getRecorder() != null
                && routerListener.getLiveRoom().getRecorder().isPublishing()) {
            routerListener.getLiveRoom().getRecorder().stopStartTalkPublishing(mixer);
        }
    }

    @Override
    public void onClickReport(String id) {
        if (routerListener != null && routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getHubbleManager() != null) {
            routerListener.getLiveRoom().getHubbleManager().onStartTalkClickReport(id);
        }
    }

    public void openStartTalk() {
        if (view != null) {
            // The mixer string becomes the view's audioProfile, which the view passes to
            // attachAudio when publishing.
            view.openStartTalk(isNeedPublish, mixer);
        }
    }

    public void inputByteBuffer(byte[] buffer) {
        // Each relay drops the event when no view is set.
        if (view != null) {
            view.inputByteBuffer(buffer);
        }
    }

    public void permissionFailed() {
        if (view != null) {
            view.permissionFailed();
        }
    }

    public void onPlayLag(int percent) {
        if (view != null) {
            view.onPlayLag(percent);
        }
    }
}
