package com.valravia.android.zenberix_download.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemorySpaceCheck {

    /**
     * Free bytes on the external storage; 0 when it is not mounted.
     */
    public static long getSDAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
