package com.zenberix.livecore.wrapper.listener;

/**
 * Playback events of a user's stream, by user id.
 */
public interface LPPlayerListener {

    void onReadyToPlay(String userId);

    void onPlayAudioSuccess(String userId);

    void onPlayVideoSuccess(String userId);

    void onPlayClose(String userId);
}
