/*
 * Keeps one process-wide level in a volatile field, so a change made on any thread is seen by the
 * next log call. Each shorthand method forwards to its tagged form.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Log;

import com.valravia.hubble.sdk.model.LogLevel;

/**
 * The SDK's log: prints to logcat under the "Hubble" tag unless the level is off.
 */
public class Logger {
    private static final String TAG = "Hubble";
    /**
     * Starts at debug, so logging is on until setDebug is called.
     */
    private static volatile LogLevel sLevel = LogLevel.debug;

    public static void setDebug(LogLevel level) {
        // A null level turns logging off rather than leaving it on.
        sLevel = level == null ? LogLevel.off : level;
    }

    private static boolean enabled() {
        return sLevel != LogLevel.off;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
