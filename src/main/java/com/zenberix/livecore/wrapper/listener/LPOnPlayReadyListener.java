package com.zenberix.livecore.wrapper.listener;

/**
 * Told when a user's stream has started playing.
 */
public interface LPOnPlayReadyListener {

    void ready(int userId);
}
