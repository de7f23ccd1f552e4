/*
 * Static wrappers that forward a tag and message to android.util.Log at the debug, info, warn and
 * error levels. An overload of e also passes a Throwable, whose stack trace Log then includes.
 */
package com.ixtavan.wenzaizhibo.liveplayer;

import android.util.Log;

/**
 * The live player's log, written to logcat.
 */
public class AVLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
