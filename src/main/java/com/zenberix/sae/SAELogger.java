package com.zenberix.sae;

import android.util.Log;

/**
 * Debug log of the signal replay engine.
 */
public class SAELogger {
    private static final String TAG = "SAEngine";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
