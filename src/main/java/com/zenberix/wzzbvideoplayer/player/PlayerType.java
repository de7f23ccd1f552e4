package com.zenberix.wzzbvideoplayer.player;

/**
 * The player backend behind the facade.
 */
public enum PlayerType {
    DovPlayer, IJKPlayer, SYSTPlayer
}
