package com.zenberix.playback.ui.listener;

/**
 * Set by the host on the playback view for leaving the playback.
 */
public interface LiveBackQuitListener {
}
