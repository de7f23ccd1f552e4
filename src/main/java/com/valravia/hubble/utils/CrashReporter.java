/*
 * Lets any class report an exception it caught itself to Bugly with one static call.
 */
package com.valravia.hubble.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Hands caught exceptions to Bugly.
 */
public class CrashReporter {

    public static void postCatchedException(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }
}
