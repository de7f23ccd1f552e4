/*
 * Process-wide record of launch steps that have already run, keyed by the string constants below.
 * execute records a key, isExecuted checks it with a linear list search, and releaseProxyQueue
 * empties the list so the next launch starts fresh.
 */
package com.zenberix.livecore.launch;

import java.util.ArrayList;

public class LaunchQueueExecuteProxy {
    public static final String FIRST_FRAME = "firstFrame";
    public static final String MS = "ms";
    public static final String PHP = "php";
    public static final String RS = "rs";
    public static final String ENTER = "enter";
    public static final String ACTIVE_USER = "activeUser";
    public static final String MEDIA_PUBLISH = "mediaPublish";

    private static LaunchQueueExecuteProxy proxy = new LaunchQueueExecuteProxy();
    private static ArrayList<String> proxyQueue = new ArrayList<>(6);

    public static LaunchQueueExecuteProxy getInstance() {
        return proxy;
    }

    public boolean isExecuted(String key) {
        return proxyQueue.contains(key);
    }

    public void execute(String key) {
        // Adds the key even when it is already present, so duplicates stay until release.
        proxyQueue.add(key);
    }

    public void releaseProxyQueue() {
        if (proxyQueue != null) {
            proxyQueue.clear();
        }
    }
}
