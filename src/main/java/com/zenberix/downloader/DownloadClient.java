package com.zenberix.downloader;

import android.content.Context;

/**
 * Holds the application context the video downloader works in.
 */
public class DownloadClient {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
