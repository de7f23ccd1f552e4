/*
 * Each call opens the file in append mode, writes one line and closes it, so successive calls
 * build up in the same file.
 */
package com.valravia.android.bjlog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends a log line to a file in the target directory: fileName, or "BJLog_&lt;date&gt;.log" when
 * none is given.
 */
public class FileLog {

    public static void printFile(String tag, File targetDirectory, String fileName, String headString, String msg) {
        // Without a directory the call writes nothing and reports nothing.
        if (targetDirectory == null) {
            return;
        }
        if (fileName == null || fileName.isEmpty()) {
            // The default name carries the device's current date, so logs from different days go
            // to different files.
            fileName = "BJLog_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".log";
        }
        // An existing directory is used as it is; otherwise it is created along with any missing
        // parents.
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            Log.e(tag, "log directory can't be created: " + targetDirectory);
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(targetDirectory, fileName), true);
            // headString goes in front of msg, and every entry ends with a newline.
            writer.write(headString + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            // Write failures reach only logcat; the caller gets no signal.
            Log.e(tag, "log file can't be written: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
