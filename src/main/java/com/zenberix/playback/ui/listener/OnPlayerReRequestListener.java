package com.zenberix.playback.ui.listener;

/**
 * Set by the host on the playback view for a new request of the play info.
 */
public interface OnPlayerReRequestListener {
}
