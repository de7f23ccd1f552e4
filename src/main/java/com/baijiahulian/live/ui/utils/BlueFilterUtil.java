/*
 * Maps a progress value, clamped to 10–80, to an ARGB tint that darkens and grows more opaque as
 * progress rises.
 */
package com.baijiahulian.live.ui.utils;

import android.graphics.Color;

public class BlueFilterUtil {

    public static int getColor(int progress) {
        if (progress < 10) {
            progress = 10;
        } else if (progress > 80) {
            progress = 80;
        }
        // Example: progress 40 gives rate 0.5, which yields ARGB(90, 105, 95, 30).
        float rate = progress / 80.0f;
        int R = (int) (200 - 190 * rate);
        int G = (int) (180 - 170 * rate);
        int B = (int) (60 - 60 * rate);
        int ALPHA = (int) (180 * rate);
        return Color.argb(ALPHA, R, G, B);
    }
}
