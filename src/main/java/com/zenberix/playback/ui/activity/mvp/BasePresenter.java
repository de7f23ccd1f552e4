package com.zenberix.playback.ui.activity.mvp;

/**
 * A presenter of a playback component; destroy releases what it holds.
 */
public interface BasePresenter {
    void destroy();
}
