// Stand-in for GrowingIO's com.growingio.android.sdk.collection.GrowingIO (analytics SDK, not served). It keeps the
// settings it is started with and changed to; it sends nothing anywhere.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {
    private static GrowingIO sInstance;

    private final Application application;
    private final Configuration configuration;

    private GrowingIO(Application application, Configuration configuration) {
        this.application = application;
        this.configuration = configuration;
    }

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        sInstance = new GrowingIO(application, configuration);
        return sInstance;
    }

    public static synchronized GrowingIO getInstance() {
        return sInstance;
    }

    /**
     * These switches only flip the Configuration flag here, while in the GrowingIO SDK they also
     * start or stop event collection.
     */
    public GrowingIO enableDataCollect() {
        configuration.dataCollectEnabled = true;
        return this;
    }

    public GrowingIO disableDataCollect() {
        configuration.dataCollectEnabled = false;
        return this;
    }

    public GrowingIO setAndroidIdEnable(boolean enable) {
        configuration.androidIdEnabled = enable;
        return this;
    }

    public boolean isDataCollectEnabled() {
        return configuration.dataCollectEnabled;
    }

    public String getChannel() {
        return configuration.channel;
    }
}
