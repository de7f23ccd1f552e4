package com.zenberix.playback.ui.listener;

/**
 * The result of deleting a dot.
 */
public interface PBDotDeleteListener {
    void deleteSuccess();

    void deleteFailed();
}
