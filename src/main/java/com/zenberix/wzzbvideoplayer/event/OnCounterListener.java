/*
 * Callback with two no-argument notifications: a counter update and a per-second tick.
 */
package com.zenberix.wzzbvideoplayer.event;

public interface OnCounterListener {
    void onCounterUpdated();

    void onSecondUpdated();
}
