/*
 * Requests and releases audio focus on the music stream and turns the system's focus-change codes
 * into gain or loss callbacks. The AudioManager and the system-facing change listener are held in
 * static fields, so every caller shares one focus holder. Each request sets up both lazily and
 * returns the result code from requestAudioFocus, and release abandons focus with the same
 * listener instance before clearing both fields so that the next request builds them again.
 */
package com.dralania.liveback.ui.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusUtil {

    private static AudioManager audioManager;

    private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    /**
     * Convenience overload that asks for transient focus.
     */
    public static int requestFocus(Context context, OnAudioFocusListener listener) {
        return requestFocus(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, listener);
    }

    public static int requestFocus(Context context, int durationHint, final OnAudioFocusListener listener) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // The listener is built once and kept until release so that abandonAudioFocus later
        // receives the same instance that requested focus.
        if (audioFocusChangeListener == null) {
            audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            if (listener != null) {
                                listener.onGainFocus();
                            }
                            break;
                        // All three loss kinds pass the raw code on, so the receiver can tell a
                        // duckable or transient loss from a permanent one.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (listener != null) {
                                listener.onLossFocus(focusChange);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        return audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, durationHint);
    }

    /**
     * Does nothing if no request has been made since the last release.
     */
    public static void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            audioFocusChangeListener  = null;
            audioManager = null;
        }
    }

    public interface OnAudioFocusListener {

        void onGainFocus();

        void onLossFocus(int focus);
    }
}
