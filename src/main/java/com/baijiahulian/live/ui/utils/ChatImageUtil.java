package com.baijiahulian.live.ui.utils;

/**
 * Sizes chat images for the message list.
 */
public class ChatImageUtil {

    /**
     * Scales size {width, height} in place, keeping its ratio, so that the longer side is at most
     * maxSize and the shorter side at least minSize (the longer side may then exceed maxSize only
     * to keep the ratio).
     */
    public static void calculateImageSize(int[] size, int maxSize, int minSize) {
        int width = size[0];
        int height = size[1];
        if (width <= 0 || height <= 0) {
            size[0] = minSize;
            size[1] = minSize;
            return;
        }
        float scale = 1f;
        int longer = Math.max(width, height);
        if (longer > maxSize) {
            scale = (float) maxSize / longer;
        }
        int shorter = Math.min(width, height);
        if (shorter * scale < minSize) {
            scale = (float) minSize / shorter;
        }
        size[0] = Math.round(width * scale);
        size[1] = Math.round(height * scale);
    }
}
