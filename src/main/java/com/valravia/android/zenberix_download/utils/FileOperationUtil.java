/*
 * Deletes files and whole folder trees by path.
 */
package com.valravia.android.zenberix_download.utils;

import android.text.TextUtils;

import java.io.File;

public class FileOperationUtil {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children are deleted first because a folder must be empty before File.delete can remove
        // it. listFiles returns null on an I/O error, and the loop is then skipped.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
