/*
 * Checks for a running service by scanning the list the ActivityManager reports for a matching
 * class name.
 */
package com.valravia.weishi.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Launch helpers.
 */
public class LaunchCompat {

    /**
     * Whether a service of this app with the given class name is running.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry so no match is cut off, and a null list counts as
        // not running. The name must be fully qualified, since it is compared with equals against
        // the component's class name.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
