/*
 * Static facade over ZenbeRixFileLogger. start and stop control the shared logger instance, and
 * each level method tags its message with the simple name of the class passed in.
 */
package com.zenberix.wzzbvideoplayer.log;

import com.zenberix.log.ZenbeRixFileLogger;

public class BJFileLog {
    public static void start() {
        ZenbeRixFileLogger.getInstance().start();
    }

    public static void stop() {
        ZenbeRixFileLogger.getInstance().stop();
    }

    public static void i(Class clazz, String content) {
        ZenbeRixFileLogger.i(clazz.getSimpleName(), content);
    }

    public static void d(Class clazz, String content) {
        ZenbeRixFileLogger.d(clazz.getSimpleName(), content);
    }

    public static void w(Class clazz, String tag, String content) {
        ZenbeRixFileLogger.w(clazz.getSimpleName(), content);
    }

    public static void e(Class clazz, String content) {
        ZenbeRixFileLogger.e(clazz.getSimpleName(), content);
    }
}
