// Stand-in for Tencent TRTC SDK (com.tencent.trtc.TRTCCloud), a real-time media engine (a device)
// that no registry serves. It moves no media: entering, leaving and role switches succeed through the
// listener (entering, like the engine, after enterRoom has returned, on the main thread); a remote
// view started is answered, likewise on the main thread, with that stream's first video frame at
// VIDEO_WIDTH x VIDEO_HEIGHT (640x360) unless it was stopped first. Views stay empty and a snapshot
// has no picture.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashSet;
import java.util.Set;

public class TRTCCloud {
    static final int VIDEO_WIDTH = 640;
    static final int VIDEO_HEIGHT = 360;

    private static TRTCCloud instance;

    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private TRTCCloudListener listener;
    /** userId + "/" + streamType of the remote views started and not stopped. */
    private final Set<String> remoteViews = new HashSet<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onEnterRoom(1);
        });
    }

    public void exitRoom() {
        remoteViews.clear();
        if (listener != null) listener.onExitRoom(0);
    }

    public void switchRole(int role) {
        if (listener != null) listener.onSwitchRole(0, "");
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        String key = userId + "/" + streamType;
        remoteViews.add(key);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && remoteViews.contains(key)) listener.onFirstVideoFrame(userId, streamType, VIDEO_WIDTH, VIDEO_HEIGHT);
        });
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId + "/" + streamType);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        listener.onSnapshotComplete(null);
    }
}
