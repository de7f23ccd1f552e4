package com.zenberix.wzzbvideoplayer.constant;

public class PlayerConstants {

    /**
     * Deploy environment of the player's requests; the app sets it at start.
     */
    public static PlayerEnv PLAYER_ENV = PlayerEnv.PROD;

    /**
     * Kinds of the timed watch-data report.
     */
    public enum TimingReportType {
        PLAY_ING, PLAY_COMPLETE, PLAY_DESTROY
    }
}
