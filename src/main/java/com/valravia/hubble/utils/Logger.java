package com.valravia.hubble.utils;

import android.util.Log;

/**
 * The device id part's log: prints to logcat under the "HubbleID" tag unless the level is off.
 */
public class Logger {
    private static final String TAG = "HubbleID";
    private static volatile LogLevel sLevel = LogLevel.off;

    public static void setDebug(LogLevel level) {
        sLevel = level == null ? LogLevel.off : level;
    }

    public static void d(String msg) {
        if (sLevel != LogLevel.off) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
