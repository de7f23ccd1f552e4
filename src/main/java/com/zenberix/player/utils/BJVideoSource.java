package com.zenberix.player.utils;

/**
 * Where played videos come from.
 */
public class BJVideoSource {
    public enum VideoSource {
        ZENBERIX, BAIJIAYUN
    }
}
