/*
 * Extracts a zip archive into the folder that holds it and reports the outcome through a callback,
 * synchronously on the calling thread. Entries are streamed one at a time, and parent folders are
 * created as needed. The callback gets the folder on success, or the exception message on an
 * IOException.
 */
package com.valravia.android.zenberix_download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into its own folder. Entries that would leave the folder are skipped.
 */
public class ZipUtil {

    public interface UnZipCallBack {
        void onSuccess(String folder);

        void onFailed(String message);
    }

    public static void unZip(String zipPath, UnZipCallBack callBack) {
        File zipFile = new File(zipPath);
        File folder = zipFile.getParentFile();
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            // The trailing separator keeps a sibling such as "data2" from passing the prefix check
            // for the folder "data".
            String folderPath = folder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" resolves
                // outside the folder and is skipped.
                if (!target.getCanonicalPath().startsWith(folderPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // Reads on a ZipInputStream stop at the end of the current entry, so each file
                    // gets only its own bytes.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            // Success is reported even when some entries were skipped.
            if (callBack != null) {
                callBack.onSuccess(folder.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailed(e.getMessage());
            }
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
