// Stand-in for the real-time room engine's device manager (com.norsaro.devicemanager), a device: it drives no capture
// or playout and keeps the settings the engine would use.
package com.norsaro.devicemanager;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio/video devices of the room engine (a device: this build drives no capture or playout, it
 * keeps the settings the engine would use).
 */
public class DeviceManager {

    public enum PlayoutStreamType {
        VOICE(AudioManager.STREAM_VOICE_CALL), MEDIA(AudioManager.STREAM_MUSIC);

        public final int type;

        PlayoutStreamType(int type) {
            this.type = type;
        }
    }

    /**
     * Handle of the native device object that Room joins with; 0 when there is none.
     */
    public long nativeInstance;

    private int streamType;
    private boolean speakerOn;
    private boolean speakerMuted;

    public DeviceManager(Context context, PlayoutStreamType streamType) {
        this.streamType = streamType.type;
    }

    public void enableRotation(boolean enable) {
    }

    public void setOrientation(int degrees, int cameraIndex) {
    }

    public void setTargetVideo(int width, int height, int fps) {
    }

    public void startAudioPlayoutDevice() {
    }

    public void startAudioDevice() {
    }

    public void stopAudioDevice() {
    }

    public void enableHeadsetPlugAutoHandler(boolean enable) {
    }

    public void setSpeaker(boolean on) {
        speakerOn = on;
    }

    public void muteSpeaker() {
        speakerMuted = true;
    }

    public void unMuteSpeaker() {
        speakerMuted = false;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void detachCallback() {
    }

    public void destroy() {
    }
}
