/*
 * Manages the local user's outgoing audio and video stream by driving a LivePlayer. It builds the
 * stream name and URL from the server info and publishes either over TCP to a CDN push address or
 * over UDP to an uplink server. It attaches and detaches the camera and microphone, and it keeps
 * link type, camera, mic, beauty and definition state in LPSubscribeObject holders whose change
 * observables callers can subscribe to. The constructor subscribes to relogin events, which
 * republish and restore media, and to remote media-control commands, which start or stop
 * publishing and are then relayed on mediaControlSubject. release ends both subscriptions, stops
 * publishing and nulls the player, context and preview.
 */
package com.zenberix.livecore.wrapper.impl;

import android.hardware.Camera;
import android.view.View;

import com.ixtavan.wenzaizhibo.liveplayer.CameraGLSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.CameraGLTextureView;
import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.url.UrlBuilder;
import com.zenberix.livecore.wrapper.exception.InvalidMediaStatusException;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * 音视频推流信息管理类实现
 */

public class LPRecorderImpl implements LPRecorder {

    /**
     * Does the capture and publishing; release sets it to null, and only some methods below check
     * for that before using it.
     */
    private LivePlayer livePlayer;
    /**
     * Starts true and is flipped on every switchCamera call; it is not read back from the device,
     * and getCameraOrientation returns it.
     */
    private volatile boolean frontCamera = true;
    /**
     * Rebuilt by publishTcp and publishUdp on every publish, and null before the first one.
     */
    private String streamName;
    /**
     * Supplies the room id, the CDN push domains, the uplink server list and the initial uplink
     * type.
     */
    private LPMediaServerInfoModel serverInfo;
    /**
     * Holds the view from the last setPreview call; attachVideo refuses to run while it is null.
     */
    private View preview;

    /* 上行线路类型 */
    private LPSubscribeObject<LPConstants.LPLinkType> linkTypeSubject;
    /**
     * Gates setLinkType. It is computed by initLinkTypeSwitchable at construction and recomputed
     * by onLinkTypeChange.
     */
    private boolean linkTypeSwitchable;

    /* 摄像头开关状态 */
    public LPSubscribeObject<Boolean> cameraOnSubject;

    /* 音频开关状态 */
    public LPSubscribeObject<Boolean> micOnSubject;

    /* 美颜状态 */
    public LPSubscribeObject<Boolean> beautyFilterSubject;

    /* 视频清晰度 */
    private LPSubscribeObject<LPConstants.LPResolutionType> videoDefinitionSubject;

    /* 推流索引用于线路切换 */
    private int publishIndex;

    /* 上行线路服务器索引 */
    private int upLinkServerIndex;

    /**
     * Kept so unSubscribeObservers can end it in release.
     */
    private Subscription reLoginSubscription;
    private Subscription mediaControlSubscription;
    private LPSDKContext sdkContext;
    /**
     * Relays each remote media-control model after the player has been updated for it; release
     * completes it.
     */
    private PublishSubject<LPResRoomMediaControlModel> mediaControlSubject;

    /**
     * Created once and then updated in place, so a caller holding an earlier result sees the new
     * size.
     */
    private LPMediaResolutionModel resolution;

    /**
     * Starts with publish and uplink indexes at 0, camera, mic and beauty off, and LOW definition
     * before any subscription is made.
     */
    LPRecorderImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfo, LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        this.livePlayer = livePlayer;
        this.serverInfo = serverInfo;

        publishIndex = 0;
        upLinkServerIndex = 0;
        this.linkTypeSubject = new LPSubscribeObject<>(serverInfo.upLinkType);
        cameraOnSubject = new LPSubscribeObject<>(false);
        micOnSubject = new LPSubscribeObject<>(false);
        beautyFilterSubject = new LPSubscribeObject<>(false);

        /* 默认标清 */
        videoDefinitionSubject = new LPSubscribeObject<>(LPConstants.LPResolutionType.LOW);

        linkTypeSubject.setParameter(serverInfo.upLinkType);

        initLinkTypeSwitchable();

        // Runs last so the relogin and media-control handlers find every field already
        // initialised.
        subscribeObservers();

    }

    /**
     * 是否拥有切换权限
     */
    private void initLinkTypeSwitchable() {
        LPConstants.LPUserType userType = sdkContext.getCurrentUser().getType();

        // With liveLinkTypeConsistency 1, only a teacher whose room login has teacherSwitchable 1
        // may switch, and every other user may not; with any other value all users may switch.
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            if (userType == LPConstants.LPUserType.Teacher) {
                linkTypeSwitchable = sdkContext.getRoomLoginModel().teacherSwitchable == 1;
            } else {
                linkTypeSwitchable = false;
            }
        } else {
            linkTypeSwitchable = true;
        }
    }

    private void subscribeObservers() {
        reLoginSubscription = sdkContext.getReLoginPublishSubject()
                .subscribe(new LPErrorPrintSubscriber<Object>() {
                    @Override
                    public void call(Object o) {
                        onReLogin((Integer) o);
                    }

                    // Read the audio and video state before stopAndDetachAll, which detaches both
                    // and clears the mic and camera subjects. The stream is then republished on
                    // the current link type, the player is re-attached directly and
                    // cameraOnSubject and micOnSubject are set back to what was re-attached.
                    public void onReLogin(Integer reason) {
                        if (isPublishing()) {
                            boolean videoOn = isVideoAttached();
                            boolean audioOn = isAudioAttached();
                            stopAndDetachAll();
                            // Republishes without changing publishIndex, so the rebuilt stream
                            // name carries the same index as before the relogin.
                            if (getLinkType() == LPConstants.LPLinkType.TCP) {
                                publishTcp();
                            } else {
                                publishUdp();
                            }
                            if (audioOn) {
                                livePlayer.attachAudio();
                                micOnSubject.setParameter(true);
                            }
                            if (videoOn) {
                                livePlayer.attachVideo();
                                cameraOnSubject.setParameter(true);
                            }
                            notifyMediaChanged();
                        }
                    }
                });

        // Created before the remote-control subscription so onMediaControl always has a subject to
        // emit on.
        mediaControlSubject = PublishSubject.create();

        // observeOn moves handling to the Android main thread, so the player calls and
        // mediaControlSubject subscribers run there.
        mediaControlSubscription = sdkContext.getRoomServer()
                .getObservableOfMediaRemoteControl()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<LPResRoomMediaControlModel>() {
                    @Override
                    public void call(LPResRoomMediaControlModel lpResRoomMediaControlModel) {
                        onMediaControl(lpResRoomMediaControlModel);
                    }

                    // The audio and video state is reported back first. An agreed request
                    // publishes if idle and attaches audio when asked for, and it never attaches
                    // video here.
                    public void onMediaControl(LPResRoomMediaControlModel controlModel) {

                        // 上报给服务器
                        sdkContext.getRoomServer().sendRemoteControl(sdkContext.getCurrentUser().getUserId(),
                                controlModel.isAudioOn(), controlModel.isVideoOn());

                        // 如果申请已被同意
                        if (controlModel.isApplyAgreed()) {
                            // 尚未开始推流
                            if (!isPublishing()) {
                                // 开始推流
                                publish();
                            }
                            // 如果音频开启但没有采集音频
                            if (controlModel.audio_on && !isAudioAttached()) {
                                // 开始采集音频
                                attachAudio();
                            }
                        } else {
                            // A non-agreed command detaches both media and closes the stream, and
                            // it does nothing if no stream is being published.
                            stopPublishing();
                        }

                        // Subscribers receive the model only after the player has already been
                        // updated for it.
                        mediaControlSubject.onNext(controlModel);
                    }
                });
    }

    public PublishSubject<LPResRoomMediaControlModel> getMediaControlSubject() {
        return mediaControlSubject;
    }

    /**
     * Completes the relay subject before unsubscribing, so its subscribers get onCompleted rather
     * than just silence.
     */
    private void unSubscribeObservers() {
        mediaControlSubject.onCompleted();
        LPRxUtils.unSubscribe(reLoginSubscription);
        LPRxUtils.unSubscribe(mediaControlSubscription);
    }

    @Override
    public void setPreview(CameraGLTextureView cameraGLTextureView) {
        // Stored even without a player, which satisfies attachVideo's preview check.
        preview = cameraGLTextureView;
        if (livePlayer != null) {
            livePlayer.setLocalPreview(cameraGLTextureView);
        }
    }

    @Override
    public void setPreview(CameraGLSurfaceView cameraGLSurfaceView) {
        preview = cameraGLSurfaceView;
        if (livePlayer != null) {
            livePlayer.setLocalPreview(cameraGLSurfaceView);
        }
    }

    @Override
    public View getPreview() {
        return preview;
    }

    @Override
    public String getStreamName() {
        return this.streamName;
    }

    @Override
    public void attachVideo() {
        // Throws when no preview was set. An already attached video is a silent no-op here, unlike
        // attachAudio, which throws.
        if (preview == null) {
            throw new NullPointerException("cameraGLSurfaceView is null");
        }
        // 检查状态
        if (livePlayer == null || livePlayer.isVideoAttached()) {
            return;
        }
        livePlayer.attachVideo();
        cameraOnSubject.setParameter(true);
        notifyMediaChanged();
    }

    @Override
    public void detachVideo() {
        if (livePlayer == null) {
            return;
        }
        // Detaching video that is not attached throws InvalidMediaStatusException, and a released
        // player makes the call a no-op.
        if (!livePlayer.isVideoAttached()) {
            throw new InvalidMediaStatusException("video is not attached");
        }
        livePlayer.detachVideo();
        cameraOnSubject.setParameter(false);
        notifyMediaChanged();
    }

    @Override
    public void attachAudio() {
        if (livePlayer == null) {
            return;
        }
        // 检查状态
        if (livePlayer.isAudioAttached()) {
            // Attaching audio twice throws, which is why onMediaControl checks isAudioAttached
            // before calling attachAudio.
            throw new InvalidMediaStatusException("audio is attached");
        }
        livePlayer.attachAudio();
        micOnSubject.setParameter(true);
        notifyMediaChanged();
    }

    @Override
    public void detachAudio() {
        if (livePlayer == null) {
            return;
        }
        // Mirrors detachVideo: it throws when no audio is attached and updates micOnSubject only
        // on success.
        if (!livePlayer.isAudioAttached()) {
            throw new InvalidMediaStatusException("audio is not attached");
        }
        livePlayer.detachAudio();
        micOnSubject.setParameter(false);
        notifyMediaChanged();
    }

    @Override
    public boolean isVideoAttached() {
        // Reads the player's live state rather than cameraOnSubject, so it also reflects the
        // re-attaches done by setLinkType, which leave the subjects untouched.
        return livePlayer.isVideoAttached();
    }

    @Override
    public boolean isAudioAttached() {
        return livePlayer.isAudioAttached();
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        // Each call returns a new observable of changes to the camera flag.
        return cameraOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public Observable<Boolean> getObservableOfMicOn() {
        return micOnSubject.newObservableOfParameterChanged();
    }

    @Override
    public void switchCamera() {
        livePlayer.switchCamera();
        frontCamera = !frontCamera;
    }

    @Override
    public int getCameraCount() {
        // Counts device cameras through the platform Camera API, independent of the player.
        return Camera.getNumberOfCameras();
    }

    @Override
    public void publish() {
        // Any link type other than TCP, including null, takes the UDP branch; the type actually
        // used is then stored and reported to observers.
        if (linkTypeSubject.getParameter() == LPConstants.LPLinkType.TCP) {
            publishTcp();
            linkTypeSubject.setParameter(LPConstants.LPLinkType.TCP);
        } else {
            publishUdp();
            linkTypeSubject.setParameter(LPConstants.LPLinkType.UDP);
        }
    }

    private void notifyMediaChanged() {
        // Every attach or detach made through this class's public media methods ends with this
        // notification to the SDK media view-model.
        sdkContext.getMediaVM().notifyMediaStatusChanged();
    }

    private void publishTcp() {
        // The modulo keeps the stream index in 0..998; for example, a publishIndex of 1000 yields
        // stream index 1.
        int index = publishIndex % 999;
        streamName = UrlBuilder.buildStreamName(String.valueOf(serverInfo.roomId),
                sdkContext.getCurrentUser().getUserId(), index);
        // Pushes to the push address of the first entry of the CDN domain map, with user id 0 and
        // an empty stream name argument.
        String url = UrlBuilder.buildPublishUrl(serverInfo.cdnDomains.firstEntry().getValue().push, streamName);
        livePlayer.publishAV(url, 0, "");
    }

    private void publishUdp() {
        int index = publishIndex % 999;
        streamName = UrlBuilder.buildStreamName(String.valueOf(serverInfo.roomId),
                sdkContext.getCurrentUser().getUserId(), index);
        // Always uses the first uplink server.
        String url = UrlBuilder.buildUpLinkUrl(serverInfo.upLinkServerList.get(0).ipAddr, serverInfo.upLinkServerList.get(0).port);
        // The user id string is parsed to an int, so a non-numeric id throws
        // NumberFormatException.
        livePlayer.publishAV(url, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), streamName);
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return linkTypeSubject.getParameter();
    }

    /**
     * With consistency 1, switching is opened just long enough to apply the server's link type.
     * The permission is then reset to teacher and teacherSwitchable 1; other consistency values
     * ignore the message.
     */
    public void onLinkTypeChange(LPResRoomLinkTypeChangeModel model) {
        if (sdkContext == null) {
            return;
        }
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) {
            // 暂时放开权限
            linkTypeSwitchable = true;
            setLinkType(model.linkType);
            // 记录权限
            linkTypeSwitchable = sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Teacher && model.teacherSwitchable == 1;
        }
    }

    @Override
    public boolean setLinkType(final LPConstants.LPLinkType lpLinkType) {
        // Returns false without change when switching is not allowed or the type is unchanged.
        // While publishing it detaches media, closes the stream, republishes on the new type and
        // re-attaches what was on; when idle it only records the type for the next publish.
        if (linkTypeSwitchable && linkTypeSubject.getParameter() != lpLinkType) {
            if (livePlayer.isPublishing()) {
                boolean audioOn = livePlayer.isAudioAttached();
                boolean videoOn = livePlayer.isVideoAttached();
                if (audioOn) {
                    livePlayer.detachAudio();
                }
                if (videoOn) {
                    livePlayer.detachVideo();
                }
                livePlayer.publishAVClose();
                // The counter advances only when indexChange is 0; for example, 3 becomes 4 and
                // the new stream name uses index 4.
                if (sdkContext.getPartnerConfig().avConfig.indexChange == 0) {
                    publishIndex += 1;
                }
                if (lpLinkType == LPConstants.LPLinkType.TCP) {
                    publishTcp();
                } else {
                    publishUdp();
                }

                if (audioOn) {
                    livePlayer.attachAudio();
                }
                if (videoOn) {
                    livePlayer.attachVideo();
                }
            }
            // Recorded after republishing, so observers see the new type only once the stream has
            // moved.
            linkTypeSubject.setParameter(lpLinkType);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPublishing() {
        return livePlayer.isPublishing();
    }

    @Override
    public void stopPublishing() {
        // Notifies only when some media was actually detached; closing a stream that carried no
        // media sends no notification.
        if (isPublishing()) {
            if (stopAndDetachAll()) {
                notifyMediaChanged();
            }
        }
    }

    /**
     * Returns true if audio or video was detached, and it closes the publish in every case.
     */
    private boolean stopAndDetachAll() {
        boolean ret = false;
        boolean audioOn = livePlayer.isAudioAttached();
        boolean videoOn = livePlayer.isVideoAttached();
        if (audioOn) {
            livePlayer.detachAudio();
            micOnSubject.setParameter(false);
        }
        if (videoOn) {
            livePlayer.detachVideo();
            cameraOnSubject.setParameter(false);
        }
        livePlayer.publishAVClose();
        if (videoOn || audioOn) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void setCaptureVideoDefinition(LPConstants.LPResolutionType lpResolutionType) {
        // HIGH maps to player level 2 and LOW to 1; any other value leaves the capture setting
        // alone but is still stored below.
        if (lpResolutionType == LPConstants.LPResolutionType.HIGH) {
            livePlayer.setCaptureVideoDefinition(2);
        } else if (lpResolutionType == LPConstants.LPResolutionType.LOW) {
            livePlayer.setCaptureVideoDefinition(1);
        }
        // 已开始视频推流
        if (livePlayer.isVideoAttached()) {
            // Re-attaching makes an active camera capture at the new definition.
            livePlayer.detachVideo();
            livePlayer.attachVideo();
        }
        videoDefinitionSubject.setParameter(lpResolutionType);
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return videoDefinitionSubject.getParameter();
    }

    @Override
    public Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return videoDefinitionSubject.newObservableOfParameterChanged();
    }

    @Override
    public void openBeautyFilter() {
        // Level 1 turns the filter on and level 0 turns it off; beautyFilterSubject records which
        // call was made last.
        livePlayer.setBeautyLevel(1);
        beautyFilterSubject.setParameter(true);
    }

    @Override
    public void closeBeautyFilter() {
        livePlayer.setBeautyLevel(0);
        beautyFilterSubject.setParameter(false);
    }

    @Override
    public boolean isBeautyFilterOn() {
        return beautyFilterSubject.getParameter();
    }

    @Override
    public Observable<Boolean> getObservableOfBeautyFilterChange() {
        return beautyFilterSubject.newObservableOfParameterChanged();
    }

    @Override
    public int getPublishIndex() {
        // Returns the raw counter, not the modulo-999 value; for example, 1000 here means stream
        // index 1.
        return publishIndex;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        // upLinkServerIndex stays 0 in this class, so this returns the same first server that
        // publishUdp uses.
        return serverInfo.upLinkServerList.get(upLinkServerIndex);
    }

    /**
     * 重新采集视频
     */
    @Override
    public void invalidVideo() {
        // Re-captures video without touching cameraOnSubject or notifying, and it does nothing
        // when no video is attached.
        if (livePlayer == null || !livePlayer.isVideoAttached()) {
            return;
        }
        livePlayer.detachVideo();
        livePlayer.attachVideo();
    }

    @Override
    public void openFlashLight() {
        // Passes straight to the player, with no state kept here.
        livePlayer.setFlashLightStatus(true);
    }

    @Override
    public void closeFlashLight() {
        livePlayer.setFlashLightStatus(false);
    }

    @Override
    public Observable<Integer> getObservableOfVolume() {
        // Volume comes from the SDK media view-model rather than the player.
        return sdkContext.getMediaVM().getObservableOfVolume();
    }

    @Override
    public boolean getCameraOrientation() {
        // Reflects only the number of switchCamera calls since construction.
        return frontCamera;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        // The first call creates the model and later calls overwrite its width and height from the
        // player.
        if (resolution == null) {
            resolution = new LPMediaResolutionModel(livePlayer.getVideoWidth(), livePlayer.getVideoHeight());
        } else {
            resolution.height = livePlayer.getVideoHeight();
            resolution.width = livePlayer.getVideoWidth();
        }
        return resolution;
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkTypeSubject.newObservableOfParameterChanged();
    }

    public void release() {

        // Unsubscribes first so that no relogin or remote command can republish while the player
        // is being torn down.
        unSubscribeObservers();

        // stopPublishing repeats this check, so the call here only runs while a stream is active.
        if (livePlayer.isPublishing()) {
            stopPublishing();
        }

        // Nulled last, after stopPublishing has finished using them.
        livePlayer = null;
        sdkContext = null;
        preview = null;
    }
}
