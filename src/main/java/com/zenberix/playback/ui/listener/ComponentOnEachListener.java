package com.zenberix.playback.ui.listener;

/**
 * Visits each component of the manager.
 */
public interface ComponentOnEachListener {
    void onEach(IComponent component);
}
