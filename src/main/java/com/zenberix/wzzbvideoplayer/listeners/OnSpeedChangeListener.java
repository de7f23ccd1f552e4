/*
 * Callback handed the new playback speed as a float.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnSpeedChangeListener {
    void onSpeedChanged(float speed);
}
