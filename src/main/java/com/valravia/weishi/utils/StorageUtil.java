package com.valravia.weishi.utils;

import android.content.Context;

import java.io.File;

/**
 * Where course downloads are saved: the app's external files directory, or its internal files
 * directory when no external storage is mounted.
 */
public class StorageUtil {

    public static String getSaveDirector(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
