package com.zenberix.wzzbvideoplayer.player;

/**
 * States of a player, as in the MediaPlayer state diagram.
 */
public enum PlayerStatus {
    STATE_ERROR, STATE_IDLE, STATE_INITIALIZED, STATE_PREPARED, STATE_STARTED, STATE_PAUSED,
    STATE_STOPPED, STATE_PLAYBACK_COMPLETED
}
