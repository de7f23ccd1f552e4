package com.zenberix.playback.ui.listener;

/**
 * Picks the components an event goes to.
 */
public interface ComponentFilter {
    boolean filter(IComponent component);
}
