package com.zenberix.playback.ui.listener;

import com.zenberix.playback.model.PBDotModel;

/**
 * A dot on the seek bar was tapped.
 *
 * @see com.zenberix.playback.ui.widget.custom.WzzbSeekBar
 */
public interface OnSBClickListener {
    /**
     * @param offsetX the dot's centre in view coordinates
     */
    void click(int pointPos, float offsetX, PBDotModel point);
}
