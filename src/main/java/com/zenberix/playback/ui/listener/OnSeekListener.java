package com.zenberix.playback.ui.listener;

/**
 * A knowledge point asks to jump to its start.
 */
public interface OnSeekListener {
    void requestSeekTo(int position, String pointId, String pointName);

    int getCurrentPosition();
}
