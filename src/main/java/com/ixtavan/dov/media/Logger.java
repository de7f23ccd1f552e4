/*
 * Thin wrappers over android.util.Log that tag every message with TAG.
 */
package com.ixtavan.dov.media;

import android.util.Log;

public class Logger {
    /**
     * The methods here do not check this flag, so debug logs whatever its value.
     */
    public static final boolean DEBUG = false;
    public static final String TAG = "bjplayer";

    public static void info(String msg){
        Log.i(TAG, msg);
    }
    public static void error(String msg){
        Log.e(TAG, msg);
    }
    public static void debug(String msg){
        Log.d(TAG, msg);
    }

}
