/*
 * Android service that, on creation, stores the shared VideoDownloadManager instance in a static
 * field for callers to reach; onBind returns null, so it cannot be bound.
 */
package com.zenberix.downloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the video download manager alive while downloads run.
 */
public class VideoDownloadService extends Service {
    public static VideoDownloadManager DOWNLOAD_MANAGER;

    @Override
    public void onCreate() {
        super.onCreate();
        DOWNLOAD_MANAGER = VideoDownloadManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
