/*
 * Keeps the application context in a static field; getAppContext returns null until init has run.
 */
package com.ixtavan.gaotu.network.probe;

import android.app.Application;
import android.content.Context;

public class AppRuntime {

    private static Context applicationContext;

    public static Context getAppContext() {
        return applicationContext;
    }

    public static void init(Application application) {
        applicationContext = application.getApplicationContext();
    }
}
