package com.ixtavan.dov.media;

/**
 * Playback rate settings: speed, pitch and the audio fallback mode.
 */
public class PlaybackParams {
    private float mSpeed = 1.0f;
    private float mPitch = 1.0f;
    private int mAudioFallbackMode;

    public PlaybackParams setSpeed(float speed) {
        mSpeed = speed;
        return this;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getPitch() {
        return mPitch;
    }

    public int getAudioFallbackMode() {
        return mAudioFallbackMode;
    }
}
