/*
 * Download file helpers: recursive deletion and an MD5 fingerprint read in 8 KB blocks.
 */
package com.valravia.plugins.download.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadFileUtil {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // An absent path reports false, the same as a failed delete.
        if (!file.exists()) {
            return false;
        }
        // listFiles() can return null for an unreadable directory; then only the directory itself
        // is tried, which fails if it is not empty.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; the returned value reflects only the top item, whose
                // delete fails while any child remains.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The file's MD5 as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileHashMD5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff maps the signed byte to 0..255 and %02x pads it, so -1 becomes "ff" and
                // 10 becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
