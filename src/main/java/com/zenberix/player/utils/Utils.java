package com.zenberix.player.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Helpers of the legacy player: dp/px conversion, play urls and definition names.
 */
public class Utils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Plain urls pass through unchanged; the server's masked url form is not decoded here (no
     * decoder is written for it).
     */
    public static String decodeUrl(String url) {
        return url;
    }

    /**
     * The definition index of a definition name: low 0, high 1, superHD 2, 720p 3, 1080p 4; any
     * other name gives high (1).
     */
    public static int getVideoDefinitionFromString(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return 1;
        }
        switch (definition) {
            case "low":
                return 0;
            case "superHD":
                return 2;
            case "720p":
                return 3;
            case "1080p":
                return 4;
            case "high":
            default:
                return 1;
        }
    }
}
