/*
 * Looks up the platform's own resources by name to report the navigation bar height in pixels.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Height of the system navigation bar, 0 where the system has none.
 */
public class NavigationBarUtil {

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing flag resource (id 0) does not stop the height lookup; only an explicit false
        // returns 0.
        if (showId > 0 && !resources.getBoolean(showId)) {
            return 0;
        }
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
    }
}
