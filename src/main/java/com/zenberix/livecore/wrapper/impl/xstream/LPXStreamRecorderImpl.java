/*
 * Keeps the local user's microphone and camera in step with a norsaro Room that setSJEnv supplies.
 * Attach calls made before onLocalUserJoined are stored as needToAttach flags and replayed there,
 * and the publish intent is kept in isPublished so the co-host role can be applied after the join.
 * The public attach and detach methods wrap private ones and then call sendSignal. Camera state
 * lives in observableOfCameraOn, which makes startPreview and stopPreview act only on a real
 * change.
 */
package com.zenberix.livecore.wrapper.impl.xstream;

import android.graphics.Point;

import com.norsaro.devicemanager.DeviceManager;
import com.norsaro.rendermanager.RenderManager;
import com.norsaro.room.Room;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.utils.LPKVOSubject;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.wrapper.impl.LPRecorderBase;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * Publishes the local microphone and camera into the norsaro room. Until the local user has
 * joined the room, attach requests are remembered and applied on onLocalUserJoined.
 */
public class LPXStreamRecorderImpl extends LPRecorderBase {
    /**
     * A talk stream with this name never triggers sendStartTalkMediaPublish.
     */
    private static final String MIXER = "mixer";

    /**
     * sjRoom, deviceManager and renderManager are null until setSJEnv runs; only sjRoom is
     * null-checked before use.
     */
    private Room sjRoom;
    private DeviceManager deviceManager;
    private RenderManager renderManager;
    private LPRecorderView recorderView;
    private LPXStreamSnapView snapView;
    /**
     * These become true only once an attach has reached the room, and isAudioAttached and
     * isVideoAttached report them.
     */
    private boolean isVideoPublishing;
    private boolean isAudioPublishing;
    /**
     * isPublished holds the wanted role even before the join, so onLocalUserJoined can switch to
     * co-host late.
     */
    private boolean isPublished;
    /**
     * Only onLocalUserJoined sets this, and nothing here clears it.
     */
    private boolean isRoomJoined;
    /**
     * Pending attach requests made while available() was false; a successful attach or any detach
     * clears them.
     */
    private boolean needToAttachAudio;
    private boolean needToAttachVideo;
    /**
     * Only switchCamera flips this flag, and the room is never told about it.
     */
    private boolean frontCamera = true;
    private final LPKVOSubject<Integer> kvoSubjectOfVolume = new LPKVOSubject<>();
    private final LPSubscribeObject<Boolean> observableOfCameraOn = new LPSubscribeObject<>(false);
    private final LPSubscribeObject<Boolean> observableOfMicOn = new LPSubscribeObject<>(false);

    public LPXStreamRecorderImpl(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
    }

    /**
     * Must run before onLocalUserJoined, because the replay there calls sjRoom directly.
     */
    public void setSJEnv(Room room, DeviceManager deviceManager, RenderManager renderManager) {
        this.sjRoom = room;
        this.deviceManager = deviceManager;
        this.renderManager = renderManager;
    }

    private boolean available() {
        return sjRoom != null && isRoomJoined;
    }

    /**
     * The role switch comes first, then audio, then video. Because every pending flag is replayed,
     * an attach made before the join takes effect now without a second call.
     */
    public void onLocalUserJoined() {
        isRoomJoined = true;
        if (isPublished) {
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_COHOST);
        }
        if (needToAttachAudio) {
            attachAudioInternal();
        }
        if (needToAttachVideo) {
            attachVideoInternal();
        }
    }

    public void updateVolume(int level) {
        kvoSubjectOfVolume.setParameter(level);
    }

    @Override
    public void setPreview(LPRecorderView preview) {
        this.recorderView = preview;
    }

    @Override
    public LPRecorderView getPreview() {
        return recorderView;
    }

    @Override
    public void attachAudio() {
        attachAudioInternal();
        // The signal is sent even when the attach was only deferred.
        sendSignal();
    }

    @Override
    public void detachAudio() {
        detachAudioInternal();
        sendSignal();
    }

    @Override
    public void attachVideo() {
        attachVideoInternal();
        sendSignal();
    }

    @Override
    public void detachVideo() {
        detachVideoInternal();
        sendSignal();
    }

    private void attachAudioInternal() {
        // Each call while available() is true adds the stream, named by the user id, again; there
        // is no isAudioPublishing check here.
        if (available()) {
            sjRoom.addLocalDefaultAudioStream(getStreamName());
            sjRoom.unMuteMicrophone();
            isAudioPublishing = true;
            needToAttachAudio = false;
            observableOfMicOn.setParameter(true);
        } else {
            needToAttachAudio = true;
        }
    }

    private void detachAudioInternal() {
        // Clearing the flag first means a detach before the join cancels a deferred attach. The
        // room calls run only when audio was really published, so sjRoom is set by then.
        needToAttachAudio = false;
        if (isAudioPublishing) {
            sjRoom.muteMicrophone();
            sjRoom.removeLocalDefaultAudioStream();
            isAudioPublishing = false;
            observableOfMicOn.setParameter(false);
        }
    }

    private void attachVideoInternal() {
        if (available()) {
            // startPreview returns early if the camera is already on, but isVideoPublishing is
            // still set to true.
            startPreview();
            isVideoPublishing = true;
            needToAttachVideo = false;
        } else {
            needToAttachVideo = true;
        }
    }

    private void detachVideoInternal() {
        needToAttachVideo = false;
        if (isVideoPublishing) {
            stopPreview();
            isVideoPublishing = false;
        }
    }

    @Override
    public void setRecordingAudioVideo(boolean recordingAudio, boolean recordingVideo) {
        if (recordingAudio != isAudioPublishing) {
            if (recordingAudio) attachAudioInternal();
            else detachAudioInternal();
        } else if (!recordingAudio) {
            needToAttachAudio = false;
        }
        if (recordingVideo != isVideoPublishing) {
            if (recordingVideo) attachVideoInternal();
            else detachVideoInternal();
        } else if (!recordingVideo) {
            needToAttachVideo = false;
        }
        sendSignal();
    }

    @Override
    public void attachStartTalkAudio(boolean isReplace, String talkStreamName) {
        // Unlike attachAudio, this does not call sendSignal. The start-talk publish is sent only
        // when replacing and when the name is not MIXER.
        attachAudioInternal();
        if (isReplace && !MIXER.equals(talkStreamName)) {
            sdkContext.getMediaVM().sendStartTalkMediaPublish();
        }
    }

    @Override
    public void detachStartTalkAudio(String talkStreamName) {
        detachAudioInternal();
        // The start-talk publish is sent for any name other than MIXER, whether or not audio was
        // actually published.
        if (!MIXER.equals(talkStreamName)) {
            sdkContext.getMediaVM().sendStartTalkMediaPublish();
        }
    }

    @Override
    public void stopStartTalkPublishing(String talkStreamName) {
        // The intent is cleared even before the join; the role switch and notice happen only while
        // available().
        isPublished = false;
        if (available()) {
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_ATTENDEE);
            if (isAudioPublishing && !MIXER.equals(talkStreamName)) {
                sdkContext.getMediaVM().sendStartTalkMediaPublish();
            }
        }
    }

    @Override
    public boolean isAudioAttached() {
        return isAudioPublishing;
    }

    @Override
    public boolean isVideoAttached() {
        return isVideoPublishing;
    }

    @Override
    public void publish() {
        // Before the join, only the flag is recorded, and onLocalUserJoined applies the co-host
        // role.
        isPublished = true;
        if (available()) {
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_COHOST);
        }
    }

    @Override
    public boolean isPublishing() {
        return isPublished;
    }

    @Override
    public void stopPublishing() {
        isPublished = false;
        if (available()) {
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_ATTENDEE);
        }
    }

    @Override
    public void startPreview() {
        // This needs sjRoom but not a joined room. The snap view is sized from the preview's
        // current width and height, which are 0 before layout, and its render is bound to the user
        // id stream.
        if (!Boolean.TRUE.equals(observableOfCameraOn.getParameter()) && sjRoom != null) {
            sjRoom.addLocalDefaultVideoStream();
            sjRoom.unMuteVideo();
            if (recorderView != null) {
                // The last argument is true only under the FLOW class template.
                snapView = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), new Point(recorderView.getWidth(), recorderView.getHeight()), LPXStreamSourceType.CAMERA, LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.FLOW);
                recorderView.setHolderView(snapView);
                renderManager.bindRenderWithStream(snapView, getStreamName());
            }
            observableOfCameraOn.setParameter(true);
        }
    }

    @Override
    public void stopPreview() {
        // Undoes startPreview in reverse: mute, remove the stream, then unbind before destroying
        // the render.
        if (Boolean.TRUE.equals(observableOfCameraOn.getParameter()) && sjRoom != null) {
            sjRoom.muteVideo();
            sjRoom.removeLocalDefaultVideoStream();
            if (snapView != null) {
                renderManager.unbindRenderWithStream(snapView);
                renderManager.destroyRender(snapView);
                snapView = null;
            }
            observableOfCameraOn.setParameter(false);
        }
    }

    @Override
    public void invalidVideo() {
        // If the camera was off, stopPreview does nothing and startPreview turns the camera on, so
        // this always leaves the camera on when sjRoom is set.
        stopPreview();
        startPreview();
    }

    @Override
    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    @Override
    public boolean getCameraOrientation() {
        return frontCamera;
    }

    @Override
    public boolean isCameraOn() {
        return Boolean.TRUE.equals(observableOfCameraOn.getParameter());
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        // Each call returns a new observable from the subject.
        return observableOfCameraOn.newObservableOfParameterChanged();
    }

    @Override
    public Observable<Boolean> getObservableOfMicOn() {
        return observableOfMicOn.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<Integer> getObservableOfVolume() {
        return kvoSubjectOfVolume.newObservableOfParameterChanged();
    }

    @Override
    public String getStreamName() {
        // The current user's id names both the audio stream and the render binding.
        return sdkContext.getCurrentUser().getUserId();
    }

    @Override
    public int getCameraCount() {
        // Fixed at 2, whatever the device actually has.
        return 2;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        // Always a new 320 by 240 model; the room's real resolution is not read.
        return new LPMediaResolutionModel(320, 240);
    }

    @Override
    public void release() {
        // Only audio and the camera are torn down. isVideoPublishing, isPublished and the client
        // role stay as they were, and no signal is sent.
        detachAudioInternal();
        stopPreview();
    }
}
