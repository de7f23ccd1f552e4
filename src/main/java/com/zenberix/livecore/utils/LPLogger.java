/*
 * Forwards messages to android.util.Log under the fixed tag LiveCore, except the two-argument e,
 * which uses the caller's tag.
 */
package com.zenberix.livecore.utils;

import android.util.Log;

/**
 * Logcat lines of the live core under one tag.
 */
public class LPLogger {
    private static final String TAG = "LiveCore";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        // Passing the throwable also writes its stack trace.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
