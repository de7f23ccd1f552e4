package com.zenberix.livecore.utils;

import com.zenberix.log.ZenbeRixFileLogger;

/**
 * Room event lines for the log file.
 */
public class LPNewLog {
    private static final String TAG = "LiveRoom";

    public static void i(String msg) {
        ZenbeRixFileLogger.i(TAG, msg);
    }

    public static void e(String msg) {
        ZenbeRixFileLogger.e(TAG, msg);
    }
}
