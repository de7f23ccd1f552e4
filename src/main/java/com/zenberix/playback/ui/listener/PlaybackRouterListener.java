package com.zenberix.playback.ui.listener;

/**
 * What the playback view asks of the activity that holds it.
 */
public interface PlaybackRouterListener {
    void exit(boolean hasExit);
}
