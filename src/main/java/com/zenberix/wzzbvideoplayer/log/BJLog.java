/*
 * Static wrappers around android.util.Log that do nothing while LOG_OPEN is false. The
 * two-argument forms take the caller's tag, and the one-argument forms use the fixed WzzbPlayer
 * tag.
 */
package com.zenberix.wzzbvideoplayer.log;

import android.util.Log;

public class BJLog {
    /**
     * Every method checks this before logging; it is private, so only this class can change it.
     */
    private static boolean LOG_OPEN=true;
    private static final String TAG = "WzzbPlayer";
    public static void d(String tag, String content) {
        if (!LOG_OPEN){
            return;
        }
        Log.d(tag, content);
    }

    public static void d(String content) {
        if (!LOG_OPEN){
            return;
        }
        Log.d(TAG, content);
    }

    public static void w(String tag, String content) {
        if (!LOG_OPEN){
            return;
        }
        Log.w(tag, content);
    }

    public static void w(String content) {
        if (!LOG_OPEN){
            return;
        }
        Log.w(TAG, content);
    }

    public static void e(String tag, String content) {
        if (!LOG_OPEN){
            return;
        }
        Log.e(tag, content);
    }

    public static void e(String content) {
        if (!LOG_OPEN){
            return;
        }
        Log.e(TAG, content);
    }
}
