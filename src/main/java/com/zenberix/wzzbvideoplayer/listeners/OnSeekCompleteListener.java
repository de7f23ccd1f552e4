/*
 * Callback with a single no-argument notice that a seek finished.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnSeekCompleteListener {
    void onSeekComplete();
}
