package com.valravia.plugins.download.disk;

import android.os.Environment;

import java.io.File;

/**
 * Where the disk cache lives and how big it may grow (in megabytes). The defaults are a
 * "download_cache" folder on the external storage, version 1 and 50 MB.
 */
public class DiskCacheConfig {
    private String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "download_cache";
    private int appVersion = 1;
    private long maxSize = 50;

    public String getPath() {
        return path;
    }

    public DiskCacheConfig setPath(String path) {
        this.path = path;
        return this;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public long getMaxSize() {
        return maxSize;
    }

}
