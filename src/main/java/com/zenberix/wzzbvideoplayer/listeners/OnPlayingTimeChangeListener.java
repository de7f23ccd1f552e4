/*
 * Callback receiving the current time and the duration as two ints.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    void onPlayingTimeChange(int currentTime, int duration);
}
