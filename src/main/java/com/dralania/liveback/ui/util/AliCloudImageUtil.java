package com.dralania.liveback.ui.util;

import android.content.Context;

/**
 * Asks the image cloud for a copy of a picture scaled to the screen, as the whiteboard does
 * ("@&lt;w&gt;w_1o_1x_1e" after the picture's own url; an earlier size suffix is dropped).
 */
public class AliCloudImageUtil {
    public static String getScreenScaledUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        if (url.contains("@")) {
            url = url.split("@")[0];
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return url + "@" + screenWidth + "w_1o_1x_1e";
    }
}
