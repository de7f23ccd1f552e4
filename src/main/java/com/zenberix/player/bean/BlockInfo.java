package com.zenberix.player.bean;

/**
 * A run of masked bytes in a media file: where it starts and how long it is.
 */
public class BlockInfo {
    public long start;
    public int len;

    public BlockInfo(long start, int len) {
        this.start = start;
        this.len = len;
    }
}
