/*
 * Holds the single externally injected ITracker; Tracker.track reads it and sends nothing while it
 * is null.
 */
package com.valravia.android.zenberix.common.support.tracker;

/**
 * 外部注入的数据
 */
public class TrackerManager {

    private static ITracker tracker;

    public static void setTracker(ITracker tracker) {
        TrackerManager.tracker = tracker;
    }

    public static ITracker getTracker(){
        return tracker;
    }

}
