/*
 * Callback receiving four int values when a video view's size changes.
 */
package com.zenberix.livecore.listener;

public interface LPVideoViewListener {
    void onSizeChanged(int arg0, int arg1, int arg2, int arg3);
}
