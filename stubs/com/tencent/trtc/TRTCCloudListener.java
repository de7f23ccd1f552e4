// Stand-in for Tencent TRTC SDK (com.tencent.trtc.TRTCCloudListener): the callbacks the live core
// overrides, all doing nothing by default.
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {
    public void onEnterRoom(long result) {}
    public void onExitRoom(int reason) {}
    public void onSwitchRole(int errCode, String errMsg) {}
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {}
    public void onUserAudioAvailable(String userId, boolean available) {}
    public void onUserVideoAvailable(String userId, boolean available) {}
    public void onUserSubStreamAvailable(String userId, boolean available) {}
    public void onStartPublishing(int err, String errMsg) {}
    public void onStopPublishing(int err, String errMsg) {}
    public void onStartPublishCDNStream(int err, String errMsg) {}
    public void onStopPublishCDNStream(int err, String errMsg) {}
    public void onConnectionLost() {}
    public void onTryToReconnect() {}
    public void onConnectionRecovery() {}
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {}
    public void onStatistics(TRTCStatistics statistics) {}
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {}
    public void onAudioRouteChanged(int newRoute, int oldRoute) {}

    public interface TRTCAudioFrameListener {
        void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
        void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
        void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame frame, String userId);
        void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
        void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
    }

    public interface TRTCSnapshotListener {
        void onSnapshotComplete(Bitmap bitmap);
    }
}
