package com.zenberix.playback.ui.listener;

import android.widget.SeekBar;

/**
 * The seek bar with dots hands on its drag events.
 */
public interface OnSBStateChangeListener {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
