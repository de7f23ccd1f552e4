/*
 * Playback type with an integer code: PLAYBACK is 0 and PSEUDO is 1.
 */
package com.zenberix.wzzbvideoplayer.bean;

public enum  PBPlayType {
    PLAYBACK (0),
    PSEUDO (1);

    private int type;

    public int getType() {
        return type;
    }

    PBPlayType(int type) {
        this.type = type;
    }

    public static PBPlayType from(int type) {
        // Only 1 maps to PSEUDO; 0 and every other value, including unknown codes, fall back to
        // PLAYBACK.
        if (type == 1) {
            return PBPlayType.PSEUDO;
        } else {
            return PBPlayType.PLAYBACK;
        }
    }
}
