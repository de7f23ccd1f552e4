/*
 * Callback with a single no-argument prepare notification.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPrepareListener {
    void onPrepare();
}
