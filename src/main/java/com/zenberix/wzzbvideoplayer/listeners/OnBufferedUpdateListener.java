/*
 * Callback handed the buffered percentage as an int when it changes.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnBufferedUpdateListener {
    void onBufferedPercentageChange(int percent);
}
