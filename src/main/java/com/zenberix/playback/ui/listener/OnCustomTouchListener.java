package com.zenberix.playback.ui.listener;

import android.view.MotionEvent;

/**
 * Sees the touches on the seek bar.
 */
public interface OnCustomTouchListener {
    void touch(MotionEvent event);
}
