/*
 * Static facade over the ZenbeRixFileLogger singleton: start and stop drive the logger instance,
 * and each level method forwards a tag, taken from the class's simple name when a Class is given.
 */
package com.zenberix.livecore.utils;

import com.zenberix.log.ZenbeRixFileLogger;

/**
 * Room log lines, written into the day's log file by ZenbeRixFileLogger.
 */
public class LPFileLog {

    public static void start() {
        ZenbeRixFileLogger.getInstance().start();
    }

    public static void stop() {
        ZenbeRixFileLogger.getInstance().stop();
    }

    /**
     * getSimpleName drops the package, so LPFileLog.class logs under "LPFileLog"; a null clazz
     * throws NullPointerException.
     */
    public static void d(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.d(clazz.getSimpleName(), msg);
    }

    public static void d(String tag, String msg) {
        ZenbeRixFileLogger.d(tag, msg);
    }

    public static void i(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.i(clazz.getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        ZenbeRixFileLogger.i(tag, msg);
    }

    public static void w(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.w(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.e(clazz.getSimpleName(), msg);
    }

    public static void e(String tag, String msg) {
        ZenbeRixFileLogger.e(tag, msg);
    }
}
