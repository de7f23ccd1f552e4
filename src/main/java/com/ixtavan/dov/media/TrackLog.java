/*
 * Appends text to a per-session log file and can read the whole file back. The constructor chooses
 * a timestamped name and creates an empty file in the given directory. writeLog appends only while
 * the file is set, exists and its volume has at least 1 MiB free. release forgets the file, so
 * later writes and reads do nothing.
 */
package com.ixtavan.dov.media;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackLog {
    private File mFile;
    private String mPath;
    private String mFileName;

    public TrackLog(String path) {
        mPath = path;
        setFileName();
        openFile();
    }

    private void setFileName() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The 17-digit stamp runs from year down to milliseconds, so the file names sort in
        // creation order.
        mFileName = "player_" + simpleDateFormat.format(date) + ".log";
    }

    private void openFile() {
        if (mFile == null) {
            // With a null directory no file is made, and every later write and read returns
            // without doing anything.
            if (mPath == null) {
                return;
            }
            if (mFileName == null) {
                setFileName();
            }
            mFile = new File(mPath.concat("/").concat(mFileName));
            try {
                // A failed creation is only printed. mFile stays set, but checkFreeSpace then
                // finds no existing file and each write is skipped.
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeLog(String logInfo) {
        if (mFile == null) {
            return;
        }
        if (logInfo == null) {
            return;
        }
        if (!checkFreeSpace()) {
            return;
        }
        // The file is opened in append mode on each call, so earlier text is kept, and the writer
        // is closed after every write.
        try (FileWriter fileWriter = new FileWriter(mFile, true)) {
            fileWriter.write(logInfo);
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the text written so far; nothing when there is no file.
     */
    public void getLogContent(StringBuilder sb) {
        if (mFile == null || !mFile.exists()) {
            return;
        }
        char[] buffer = new char[4096];
        try (FileReader reader = new FileReader(mFile)) {
            int count;
            while ((count = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops writing; the file stays on disk.
     */
    public void release() {
        mFile = null;
    }

    private Boolean checkFreeSpace() {
        if (mFile == null) {
            return false;
        }
        if (!mFile.exists()) {
            return false;
        }
        mFile.getFreeSpace();
        final int _1M = 1024 * 1024; //1M
        // This is the free space of the partition that holds the file; below 1024 * 1024 bytes the
        // write is dropped.
        if (mFile.getFreeSpace() < _1M) {
            return false;
        }
        return true;
    }
}
