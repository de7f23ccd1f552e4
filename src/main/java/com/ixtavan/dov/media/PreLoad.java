package com.ixtavan.dov.media;

/**
 * Loads the player's native libraries ahead of the first player.
 */
public class PreLoad {
    public static void load() {
        FFNPlayer.load();
    }
}
