package com.valravia.android.zenberix_download.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class StorageUtil {

    /**
     * The folder downloads are kept in: "okdl" in the app's external files, or in its internal
     * files where there is no external storage.
     */
    public static String getSaveDirector(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "okdl").getAbsolutePath();
    }

    /**
     * A size for people: "512B", "1.50KB", "2.00MB", "1.25GB".
     */
    public static String formatFileSizeUnit(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
