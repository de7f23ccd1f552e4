/*
 * Reports the app moving to the background or the foreground as click events through
 * HubbleStatisticsSDK.onEvent. init registers two listeners with SessionManager, and each listener
 * sends its own fixed action id. An event is dropped when SessionManager has no current Activity.
 */
package com.valravia.hubble.sdk.mananger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;

/**
 * 上报APP生命周期打日志
 */
public class AppLifecycleReporter {

    private static SessionManager sessionManager;

    /**
     * Does nothing unless the application context is an Application. sessionManager is stored
     * before the listeners are registered, because report reads it whenever a listener fires.
     */
    public static void init(Context ctx) {
        if (!(ctx.getApplicationContext() instanceof Application)) {
            return;
        }
        sessionManager = SessionManager.getInstance((Application) ctx.getApplicationContext());
        sessionManager.addOnAppEnterBackgroundListener(onAppEnterBackgroundListener);
        sessionManager.addOnAppEnterForegroundListener(onAppEnterForegroundListener);
    }

    private static SessionManager.OnAppEnterBackgroundListener onAppEnterBackgroundListener = new SessionManager.OnAppEnterBackgroundListener() {
        @Override
        public void onAppEnterBackground() {
            report("5784812676343808");
        }
    };

    private static SessionManager.OnAppEnterForegroundListener onAppEnterForegroundListener = new SessionManager.OnAppEnterForegroundListener() {
        @Override
        public void onAppEnterForeground() {
            report("5784814585145344");
        }
    };

    /**
     * The action id is sent with an empty third argument and null extras. With no current Activity
     * the event is skipped, not retried.
     */
    private static void report(String action) {
        Activity activity = sessionManager.getCurrentActivity();
        if (activity != null) {
            HubbleStatisticsSDK.onEvent(activity, EventType.CLICK.getType(), action, "", null);
        }
    }
}
