package com.dralania.liveback.ui.listener;

import android.widget.SeekBar;

/**
 * The seek bar with marks hands on its drag events.
 */
public interface OnMarkPointSeekBarChangeListener {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}
