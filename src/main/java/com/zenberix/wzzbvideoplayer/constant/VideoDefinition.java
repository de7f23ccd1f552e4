package com.zenberix.wzzbvideoplayer.constant;

/**
 * Video definitions; the type is the numeric id the server sends for a definition.
 */
public enum VideoDefinition {
    SD(0), HD(1), SHD(2), _720P(3), _1080P(4), Audio(5), UNKNOWN(-1);

    private final int type;

    VideoDefinition(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
