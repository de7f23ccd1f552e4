/*
 * Thin logging front end over Tracker. record sends a detail-action event carrying a tag. The
 * recordWarn overloads gather an optional refer string and a stack trace into a map under
 * extra_params and error_stack, then send an app_warning event with that map. Each call builds and
 * tracks in one step, so the Tracker instance is pooled again straight after.
 */
package com.valravia.android.zenberix.common.support.tracker;

import android.util.Log;

import java.util.HashMap;

public class LiveLog {

    public static void record(String tag, String content) {
        Tracker.d(tag, content).track();
    }

    public static void record(String tag, String content, String refer) {
        Tracker.d(tag, content).withExtraParam(refer).track();
    }

    public static void recordWarn(String tag, String content) {
        recordWarn(tag, content, null, null);
    }

    /**
     * Null refer or throwable simply leaves that key out; with both null the warning is sent with
     * an empty map.
     */
    public static void recordWarn(String tag, String content, String refer, Throwable throwable) {
        HashMap<String, String> map = new HashMap<>();
        if (refer != null) {
            map.put("extra_params", refer);
        }
        if (throwable != null) {
            map.put("error_stack", Log.getStackTraceString(throwable));
        }
        recordWarn(tag, content, map);
    }


    public static void recordWarn(String tag, String content, Throwable throwable) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error_stack", Log.getStackTraceString(throwable));
        recordWarn(tag, content, map);
    }

    /**
     * The map is held by reference and cleared when track recycles the Tracker, so the caller's
     * map is empty after this returns.
     */
    public static void recordWarn(String tag, String content, HashMap<String, String> map) {
        Tracker.w(content).withMap(map).track();
    }

    public static boolean isAllowReportHubble = true;
    public static boolean isAllowLoganReport = true;
}
