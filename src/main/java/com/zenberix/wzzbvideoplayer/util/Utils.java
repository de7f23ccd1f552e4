package com.zenberix.wzzbvideoplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class Utils {

    /**
     * Plain URLs pass through unchanged. The server's masked "enc_url" form is not decoded here
     * (no decoder is written for it), so such a value is returned as it came.
     */
    public static String decodeUrl(String url) {
        return url;
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
