package com.valravia.plugins.download.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage, where downloads are kept.
 */
public class DownloadStorageUtil {

    /**
     * True when the external storage has at least size bytes free.
     */
    public static boolean sufficiencyStorage(long size) {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes() >= size;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
