package com.zenberix.livecore.utils;

import android.content.Context;
import android.os.Build;

/**
 * The User-Agent the live core sends to its servers.
 */
public class UAUtil {

    public static String getUserAgent(Context context) {
        String version = context == null ? "" : PackageUtils.getVersionName(context);
        return "LiveSDK/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
