package com.ixtavan.dov.vod;

import android.util.Log;

/**
 * The url source's log lines, under the player's "bjplayer" tag.
 */
class Logger {
    private static final String TAG = "bjplayer";

    static void i(String msg) {
        Log.i(TAG, msg);
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }
}
