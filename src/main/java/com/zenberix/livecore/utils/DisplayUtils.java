/*
 * Static helpers that read the context's display metrics for density and pixel size, convert dp to
 * pixels and fetch the status bar height through LPDisplayUtils.
 */
package com.zenberix.livecore.utils;

import android.content.Context;

public class DisplayUtils {

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * getScreenDensity(context) + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        return LPDisplayUtils.getStatusBarHeightByReflect(context);
    }
}
