/*
 * Callback receiving cache information as an int type and a message string.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnCacheInfoListener {
    void onCacheInfo(int type, String message);
}
