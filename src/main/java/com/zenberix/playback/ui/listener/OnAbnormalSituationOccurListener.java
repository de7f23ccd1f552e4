package com.zenberix.playback.ui.listener;

/**
 * The host hears that the playback view cannot go on.
 */
public interface OnAbnormalSituationOccurListener {
    void onPlayerIsNull();
}
