/*
 * Wraps a LivePlayer as a recorder that publishes the local camera and microphone over TCP, to a
 * CDN push URL, or over UDP, to the first up-link server. Camera, mic, beauty-filter, resolution
 * and link-type state are kept in LPSubscribeObject holders that callers read or observe. Most
 * media changes end with sendSignal; the start-talk variants use sendStartTalkSignal instead. A
 * link-type switch or a re-login while publishing closes the stream, publishes again and
 * re-attaches whatever audio and video were attached before. release unsubscribes, stops
 * publishing and drops the player, context and preview.
 */
package com.zenberix.livecore.wrapper.impl.avsdk;

import android.hardware.Camera;

import com.ixtavan.wenzaizhibo.liveplayer.CameraGLSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.wrapper.impl.LPRecorderBase;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class LPAVSDKRecorderImpl extends LPRecorderBase {

    /**
     * Supplies the room id, initial up-link type, CDN domains and up-link server list used to
     * build publish URLs.
     */
    private LPMediaServerInfoModel serverInfoModel;
    private LivePlayer livePlayer;
    private LPRecorderView captureView;
    /**
     * Gate checked first by setLinkType; set by initLinkTypeSwitchable and reset by
     * onLinkTypeForceChange.
     */
    private boolean canSwitchUpLinkType;
    /**
     * Last name built by publishOnTCP or publishOnUDP; null until the first publish.
     */
    private String streamName;
    /**
     * Fed into the stream name modulo 999. It is bumped on a link-type switch when the partner
     * config's indexChange is 0, so the new stream gets a different name.
     */
    private int publishIndex;
    /**
     * Only read by getUpLinkServer and never reassigned here, so it stays 0.
     */
    private int upLinkServerIndex;
    private LPSubscribeObject<LPConstants.LPLinkType> observableOfLinkType;
    public LPSubscribeObject<Boolean> observableOfCameraOn;
    public LPSubscribeObject<Boolean> observableOfMicOn;
    public LPSubscribeObject<Boolean> observableOfBeautyFilter;
    private LPSubscribeObject<LPConstants.LPResolutionType> observableOfResolution;
    private LPMediaResolutionModel resolutionModel;

    /**
     * Flipped by each switchCamera call; starts true.
     */
    private boolean cameraOrientation = true;
    /**
     * Re-login subscription created in subscribeObservers and disposed by release.
     */
    private Disposable subscriptionOfReconnect;

    public LPAVSDKRecorderImpl(LivePlayer livePlayer,
                               LPMediaServerInfoModel serverInfoModel,
                               LPSDKContext sdkContext) {
        super(sdkContext);
        this.livePlayer = livePlayer;
        this.serverInfoModel = serverInfoModel;

        publishIndex = 0;
        upLinkServerIndex = 0;
        observableOfLinkType = new LPSubscribeObject<LPConstants.LPLinkType>(serverInfoModel.upLinkType);
        observableOfCameraOn = new LPSubscribeObject<>(false);
        observableOfMicOn = new LPSubscribeObject<>(false);
        observableOfBeautyFilter = new LPSubscribeObject<>(false);
        observableOfResolution = new LPSubscribeObject<LPConstants.LPResolutionType>(LPConstants.LPResolutionType.LOW);

        observableOfLinkType.setParameter(serverInfoModel.upLinkType);

        // Both calls read sdkContext, which the base constructor stores, and re-login handling is
        // active from here on.
        initLinkTypeSwitchable();
        subscribeObservers();
    }


    /**
     * With liveLinkTypeConsistency 1, only a teacher whose room login has teacherSwitchable 1 may
     * switch; every other user may not. Any other consistency value lets every user switch.
     */
    private void initLinkTypeSwitchable() {
        LPConstants.LPUserType type = sdkContext.getCurrentUser().getType();

        int liveLinkTypeConsistency = sdkContext.getPartnerConfig().liveLinkTypeConsistency;
        if (liveLinkTypeConsistency == 1) {
            if (type == LPConstants.LPUserType.Teacher) {
                canSwitchUpLinkType = !(sdkContext.getRoomLoginModel().teacherSwitchable != 1);
            } else {
                canSwitchUpLinkType = false;
            }
        } else {
            canSwitchUpLinkType = true;
        }
    }

    /**
     * On each re-login event while publishing, the stream is torn down and published again on the
     * current link type with an unchanged publishIndex. The signal is sent once, after audio and
     * video are restored.
     */
    private void subscribeObservers() {
        subscriptionOfReconnect = sdkContext.getReLoginPublishSubject()
                .subscribeWith(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (isPublishing()) {
                            // Read before stopPublishingInternal, which detaches both and
                            // clears observableOfCameraOn and observableOfMicOn; they are set
                            // back to what is re-attached.
                            boolean isCamera = isVideoAttached();
                            boolean isMic = isAudioAttached();
                            stopPublishingInternal();
                            if (getLinkType() == LPConstants.LPLinkType.TCP) {
                                publishOnTCP();
                            } else {
                                publishOnUDP();
                            }

                            if (isMic) {
                                livePlayer.attachAudio();
                                observableOfMicOn.setParameter(true);
                            }
                            if (isCamera) {
                                livePlayer.attachVideo();
                                observableOfCameraOn.setParameter(true);
                            }
                            sendSignal();
                        }
                    }
                });
    }

    private void unSubscribeObservers() {
        LPRxUtils.unSubscribe(subscriptionOfReconnect);
    }

    /**
     * Each call creates a new CameraGLSurfaceView, stores it in the preview and registers it as
     * the player's local preview. attachVideo and startPreview throw NullPointerException until
     * this has run.
     */
    @Override
    public void setPreview(LPRecorderView preview) {
        captureView = preview;
        captureView.setHolderView(new CameraGLSurfaceView(sdkContext.getContext()));
        CameraGLSurfaceView cameraGLSurfaceView = (CameraGLSurfaceView) captureView.getHolderView();
        livePlayer.setLocalPreview(cameraGLSurfaceView);
    }

    @Override
    public LPRecorderView getPreview() {
        return captureView;
    }

    @Override
    public String getStreamName() {
        return streamName;
    }

    /**
     * Unlike attachAudio, this leaves observableOfCameraOn unchanged; startPreview and
     * setRecordingAudioVideo set that flag.
     */
    @Override
    public void attachVideo() {
        if (captureView == null) {
            throw new NullPointerException("cameraGLSurfaceView is null");
        }
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isVideoAttached()) {
            livePlayer.attachVideo();
        }
        // The signal is sent even when video was already attached.
        sendSignal();
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    @Override
    public void detachVideo() {
        if (livePlayer == null) {
            return;
        }
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
        }
        sendSignal();
    }

    /**
     * The player is only called for a track whose state differs from the request, then both flags
     * are written and one signal is sent. Example: (true, false) with only video attached attaches
     * audio, detaches video, sets mic true and camera false.
     */
    @Override
    public void setRecordingAudioVideo(boolean recording_audio, boolean recording_video) {
        if(livePlayer == null) {
            return;
        }
        if(recording_audio) {
            if (!livePlayer.isAudioAttached()) {
                livePlayer.attachAudio();
            }
        } else {
            if(livePlayer.isAudioAttached()) {
                livePlayer.detachAudio();
            }
        }

        if(recording_video) {
            if (!livePlayer.isVideoAttached()) {
                livePlayer.attachVideo();
            }
        } else {
            if(livePlayer.isVideoAttached()) {
                livePlayer.detachVideo();
            }
        }

        observableOfCameraOn.setParameter(recording_video);
        observableOfMicOn.setParameter(recording_audio);
        sendSignal();
    }

    @Override
    public void attachAudio() {
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isAudioAttached()) {
            livePlayer.attachAudio();
        }
        observableOfMicOn.setParameter(true);
        sendSignal();
    }

    /**
     * Same as attachAudio except the signal goes through sendStartTalkMediaPublish and is sent
     * only when sendSignal is true.
     */
    @Override
    public void attachStartTalkAudio(boolean sendSignal, String companyId) {
        if (livePlayer == null) return;

        if (!livePlayer.isAudioAttached()) {
            livePlayer.attachAudio();
        }

        observableOfMicOn.setParameter(true);
        if (sendSignal) {
            sendStartTalkSignal();
        }
    }

    @Override
    public void detachAudio() {
        if (livePlayer == null) {
            return;
        }
        if (livePlayer.isAudioAttached()) {
            livePlayer.detachAudio();
        }
        livePlayer.detachAudio();
        // The mic flag is cleared and the signal sent even when no audio was attached.
        observableOfMicOn.setParameter(false);
        sendSignal();
    }

    @Override
    public void detachStartTalkAudio(String companyId) {
        if (livePlayer == null) return;

        if (livePlayer.isAudioAttached()) {
            livePlayer.detachAudio();
        }

        // The start-talk signal is sent even when nothing was attached.
        observableOfMicOn.setParameter(false);
        sendStartTalkSignal();
    }

    /**
     * Returns false once release has cleared the player.
     */
    @Override
    public boolean isVideoAttached() {
        return livePlayer != null && livePlayer.isVideoAttached();
    }

    @Override
    public boolean isAudioAttached() {
        return livePlayer != null && livePlayer.isAudioAttached();
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        // Each call returns a new Observable from the same holder.
        return observableOfCameraOn.newObservableOfParameterChanged();
    }

    /**
     * Reports the stored flag rather than the player, so it can differ from isVideoAttached, for
     * example after attachVideo.
     */
    @Override
    public boolean isCameraOn() {
        return observableOfCameraOn.getParameter();
    }

    @Override
    public Observable<Boolean> getObservableOfMicOn() {
        return observableOfMicOn.newObservableOfParameterChanged();
    }


    @Override
    public void switchCamera() {
        livePlayer.switchCamera();
        cameraOrientation = !cameraOrientation;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Picks the transport from the stored link type. publishIndex is not changed here and no
     * signal is sent.
     */
    @Override
    public void publish() {
        if (observableOfLinkType.getParameter() == LPConstants.LPLinkType.TCP) {
            publishOnTCP();
            observableOfLinkType.setParameter(LPConstants.LPLinkType.TCP);
        } else {
            publishOnUDP();
            observableOfLinkType.setParameter(LPConstants.LPLinkType.UDP);
        }
    }

    private void sendStartTalkSignal() {
        sdkContext.getMediaVM().sendStartTalkMediaPublish();
    }

    private void publishOnTCP() {
        // Example: publishIndex 1000 contributes 1 to the name, because 1000 % 999 is 1.
        streamName = LPMediaUtil.getStreamName(String.valueOf(serverInfoModel.roomId), sdkContext.getCurrentUser().getUserId(), publishIndex % 999);
        // firstEntry takes the entry with the lowest key of cdnDomains.
        LPLoginModel.LPNetworkCDN cdn = serverInfoModel.cdnDomains.firstEntry().getValue();
        String serverUrl = LPMediaUtil.getTcpPublishUrl(cdn.push, streamName);
        // TCP publishing passes 0 and an empty string for the last two publishAV arguments; the
        // stream name is part of the URL.
        livePlayer.publishAV(serverUrl, 0, "");
    }

    private void publishOnUDP() {
        streamName = LPMediaUtil.getStreamName(String.valueOf(serverInfoModel.roomId), sdkContext.getCurrentUser().getUserId(), publishIndex % 999);
        // Always uses the first up-link server, whatever upLinkServerIndex holds.
        String serverUrl = LPMediaUtil.getUdpPlayUrl(serverInfoModel.upLinkServerList.get(0).ipAddr, serverInfoModel.upLinkServerList.get(0).port);
        // Integer.parseInt throws NumberFormatException if the user id is not numeric.
        livePlayer.publishAV(serverUrl, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), streamName);
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return observableOfLinkType.getParameter();
    }

    /**
     * Ignored unless liveLinkTypeConsistency is 1. The gate is opened so the server-forced type is
     * applied, though setLinkType still returns false if that type is already current or the
     * player is gone. The gate is then reset so only a teacher with teacherSwitchable 1 in the
     * change model may switch.
     */
    public void onLinkTypeForceChange(LPResRoomLinkTypeChangeModel lpResRoomLinkTypeChangeModel) {
        if (sdkContext == null) {
            return;
        }
        int liveLinkTypeConsistency = sdkContext.getPartnerConfig().liveLinkTypeConsistency;
        if (liveLinkTypeConsistency != 1) {
            return;
        }
        canSwitchUpLinkType = true;
        setLinkType(lpResRoomLinkTypeChangeModel.linkType);
        canSwitchUpLinkType = !(sdkContext.getCurrentUser().getType() != LPConstants.LPUserType.Teacher || lpResRoomLinkTypeChangeModel.teacherSwitchable != 1);
    }

    /**
     * Returns false when switching is not allowed, the type is already current, or there is no
     * player. While publishing, the attached tracks are noted, detached, the stream is closed and
     * republished on the new type, and the tracks are re-attached. When not publishing, only the
     * stored type changes and the next publish uses it; true is still returned.
     */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        if (!canSwitchUpLinkType) {
            return false;
        }
        if (observableOfLinkType.getParameter() == linkType) {
            return false;
        }
        if (livePlayer == null) {
            return false;
        }
        if (livePlayer.isPublishing()) {
            boolean isAudioAttached = livePlayer.isAudioAttached();
            boolean isCameraAttached = livePlayer.isVideoAttached();
            if (isAudioAttached) {
                livePlayer.detachAudio();
            }
            if (isCameraAttached) {
                livePlayer.detachVideo();
            }
            livePlayer.publishAVClose();

            // An indexChange of 0 gives the new stream a fresh name. Example: 998 becomes 999,
            // whose suffix is 999 % 999 = 0.
            int changePublishIndex = sdkContext.getPartnerConfig().avConfig.indexChange;
            if (changePublishIndex == 0) {
                publishIndex++;
            }
            if (linkType == LPConstants.LPLinkType.TCP) {
                publishOnTCP();
            } else {
                publishOnUDP();
            }
            if (isAudioAttached) {
                livePlayer.attachAudio();
            }
            if (isCameraAttached) {
                livePlayer.attachVideo();
            }
        }
        observableOfLinkType.setParameter(linkType);
        // The signal is only sent when a stream is live.
        if (livePlayer.isPublishing()) {
            sendSignal();
        }

        return true;
    }

    @Override
    public boolean isPublishing() {
        return livePlayer.isPublishing();
    }

    @Override
    public void stopPublishing() {
        if (isPublishing()) {
            // The signal is sent only if audio or video had been attached.
            if (stopPublishingInternal()) {
                sendSignal();
            }
        }
    }

    @Override
    public void stopStartTalkPublishing(String companyId) {

        if (isPublishing()) {
            if (stopPublishingInternal()) {
                sendStartTalkSignal();
            }
        }
    }

    /**
     * Only the flags of tracks that were attached are cleared. Returns true when at least one
     * track was attached, which callers use to decide whether to signal.
     */
    private boolean stopPublishingInternal() {
        boolean isAudioAttached = livePlayer.isAudioAttached();
        boolean isCameraAttached = livePlayer.isVideoAttached();
        if (isAudioAttached) {
            livePlayer.detachAudio();
            observableOfMicOn.setParameter(false);
        }
        if (isCameraAttached) {
            livePlayer.detachVideo();
            observableOfCameraOn.setParameter(false);
        }
        livePlayer.publishAVClose();
        return isCameraAttached || isAudioAttached;
    }

    @Override
    public void setCaptureVideoDefinition(LPConstants.LPResolutionType resolutionType) {
        // HIGH maps to player definition 2 and LOW to 1. Any other type leaves the player setting
        // alone but is still stored below.
        if (resolutionType == LPConstants.LPResolutionType.HIGH) {
            livePlayer.setCaptureVideoDefinition(2);
        } else if (resolutionType == LPConstants.LPResolutionType.LOW) {
            livePlayer.setCaptureVideoDefinition(1);
        }
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
            livePlayer.attachVideo();
        }
        observableOfResolution.setParameter(resolutionType);
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return observableOfResolution.getParameter();
    }

    @Override
    public Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return observableOfResolution.newObservableOfParameterChanged();
    }

    @Override
    public void openBeautyFilter() {
        // Beauty level 1 means on and 0 means off.
        livePlayer.setBeautyLevel(1);
        observableOfBeautyFilter.setParameter(true);
    }

    @Override
    public void closeBeautyFilter() {
        livePlayer.setBeautyLevel(0);
        observableOfBeautyFilter.setParameter(false);
    }

    @Override
    public boolean isBeautyFilterOn() {
        return observableOfBeautyFilter.getParameter();
    }

    @Override
    public Observable<Boolean> getObservableOfBeautyFilterChange() {
        return observableOfBeautyFilter.newObservableOfParameterChanged();
    }

    @Override
    public int getPublishIndex() {
        return publishIndex;
    }

    /**
     * Throws IndexOutOfBoundsException if the up-link server list is empty.
     */
    @Override
    public LPIpAddress getUpLinkServer() {
        return serverInfoModel.upLinkServerList.get(upLinkServerIndex);
    }


    /**
     * Sets the camera flag but sends no signal; the teamwork subclass adds one while publishing.
     */
    @Override
    public void startPreview() {
        if (captureView == null) {
            throw new NullPointerException("cameraGLSurfaceView is null");
        }
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isVideoAttached()) {
            livePlayer.attachVideo();
        }
        observableOfCameraOn.setParameter(true);
    }

    @Override
    public void stopPreview() {
        if (livePlayer == null) {
            return;
        }
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
        }
        observableOfCameraOn.setParameter(false);
    }

    /**
     * Does nothing unless video is attached, and it changes no flags and sends no signal.
     */
    @Override
    public void invalidVideo() {
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isVideoAttached()) {
            return;
        }
        livePlayer.detachVideo();
        livePlayer.attachVideo();
    }

    @Override
    public void openFlashLight() {
        livePlayer.setFlashLightStatus(true);
    }

    @Override
    public void closeFlashLight() {
        livePlayer.setFlashLightStatus(false);
    }

    @Override
    public Flowable<Integer> getObservableOfVolume() {
        // LATEST keeps only the newest volume value when a subscriber falls behind.
        return sdkContext.getMediaVM().getObservableOfVolumeChange().toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public boolean getCameraOrientation() {
        return cameraOrientation;
    }

    /**
     * A single model instance is reused and refreshed with the player's current size on each call,
     * so every caller holds the same object.
     */
    @Override
    public LPMediaResolutionModel getResolution() {
        if(resolutionModel == null) {
            resolutionModel = new LPMediaResolutionModel(livePlayer.getVideoWidth(), livePlayer.getVideoHeight());
        } else {
            resolutionModel.height = livePlayer.getVideoHeight();
            resolutionModel.width = livePlayer.getVideoWidth();
        }
        return resolutionModel;
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return observableOfLinkType.newObservableOfParameterChanged();
    }

    /**
     * Unsubscribing first keeps a re-login from republishing during teardown. stopPublishing must
     * run before the player is set to null, because it reads the player.
     */
    @Override
    public void release() {
        unSubscribeObservers();
        if (livePlayer.isPublishing()) {
            stopPublishing();
        }
        livePlayer = null;
        sdkContext = null;
        captureView = null;
    }
}
