/*
 * Callback with a single no-argument notice for the first frame.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnFirstFrameListener {
    void onFirstFrame();
}
