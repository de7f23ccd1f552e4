package com.valravia.hubble.sdk.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts Bugly in the upload process with CrashHandler as its crash callback, so crashes are also
 * forwarded to Hubble.
 */
public class BuglyUtil {

    public static void init(Context context, boolean isDebug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
        strategy.setCrashHandleCallback(new CrashHandler(context));
        CrashReport.initCrashReport(context.getApplicationContext(),
                isDebug ? "YOUR_BUGLY_DEBUG_APP_ID" : "YOUR_BUGLY_RELEASE_APP_ID", isDebug, strategy);
    }
}
