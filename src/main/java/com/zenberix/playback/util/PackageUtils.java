/*
 * Reads the versionName of the running app's own package from the package manager, and returns an
 * empty string if that package lookup fails.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app version sent with a feedback.
 */
public class PackageUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
