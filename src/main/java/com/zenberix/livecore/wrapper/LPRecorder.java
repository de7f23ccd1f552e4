/*
 * Declares the publishing side of a session. It covers camera preview, publish and stop, attaching
 * and detaching audio and video, camera, flash and beauty-filter controls, and resolution and link
 * type. RxJava streams report camera, mic, volume, definition, beauty-filter and link type
 * changes. A separate talk stream, addressed by its stream name, can carry audio alongside the
 * main stream.
 */
package com.zenberix.livecore.wrapper;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * 设置连接对象，并监听连接状态
 * 音视频操作
 * 音频
 * 视频
 * 预览
 */
public interface LPRecorder {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant 0.
     */
    int MEDIA_REPLY_CODE = 0;

    void startPreview();

    void stopPreview();

    void publish();

    void attachAudio();

    void detachAudio();

    boolean isAudioAttached();

    void attachVideo();

    void detachVideo();

    boolean isVideoAttached();

    boolean isPublishing();

    void release();

    void stopPublishing();

    void sendSignal();

    void setPreview(LPRecorderView preview);

    LPConstants.LPResolutionType getVideoDefinition();

    void setCaptureVideoDefinition(LPConstants.LPResolutionType type);

    void switchCamera();

    void openFlashLight();

    void closeFlashLight();

    boolean isCameraOn();

    boolean isBeautyFilterOn();

    void openBeautyFilter();

    void closeBeautyFilter();

    int getOperationCode();

    LPConstants.LPLinkType getLinkType();

    boolean setLinkType(LPConstants.LPLinkType type);

    void changeOperationCode(int operationCode);

    String getStreamName();

    LPMediaResolutionModel getResolution();

    boolean getCameraOrientation();

    /**
     * isReplace and talkStreamName are passed together; detach and stop take the same name to
     * address that talk stream.
     */
    void attachStartTalkAudio(boolean isReplace, String talkStreamName);

    void detachStartTalkAudio(String talkStreamName);

    void stopStartTalkPublishing(String talkStreamName);

    Observable<Boolean> getObservableOfCameraOn();

    Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition();

    Flowable<Integer> getObservableOfVolume();

    Observable<Boolean> getObservableOfMicOn();

    Observable<Boolean> getObservableOfBeautyFilterChange();

    Observable<LPConstants.LPLinkType> getObservableOfLinkType();

    LPIpAddress getUpLinkServer();

    int getPublishIndex();

    int getCameraCount();

    void invalidVideo();

    /**
     * Sets both capture flags in one call.
     */
    void setRecordingAudioVideo(boolean recordingAudio, boolean recordingVideo);

    LPRecorderView getPreview();
}
