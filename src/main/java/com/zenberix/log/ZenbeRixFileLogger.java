/*
 * Setup runs in a fixed order, since isInit and isRunning gate the later calls. init records the
 * storage paths and initializes the uploader and player-error logger. start creates the log
 * folder, prunes old files, and creates the queue and writer thread. stop asks the thread to
 * finish, and the thread then drains what is left and closes the file. Uploads go through
 * checkAndUpload or uploadLogs: the log folder is zipped on an AsyncTask, and the zip path is
 * handed to the uploader.
 */
package com.zenberix.log;

import android.app.Application;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton. The static i/d/w/e methods queue lines, and one writer thread appends them to a
 * per-day file under filesDir/zenberix_logs/zenberix. Until start() runs, msgQueue is null and lines
 * are dropped.
 */
public class ZenbeRixFileLogger {

    private static final String TAG = ZenbeRixFileLogger.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread-safe, so produce formats inside synchronized (df).
     */
    private static final SimpleDateFormat df = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
    /**
     * 50*1024*1024 = 52,428,800 bytes. The writer thread deletes and reopens the file once it
     * grows past this.
     */
    private static final long MAX_LOG_FILE_LEN = 50 * 1024 * 1024; // 50M

    private static String LOG_BASE_DIR;
    private static String LOG_ZENBERIX_DIR;
    private static String ZIP_LOG_PATH;
    private boolean isInit = false;
    private volatile boolean isRunning = false;
    private volatile LinkedBlockingQueue<String> msgQueue;
    private final ZenbeRixFileUploader uploader = ZenbeRixFileUploader.getInstance();
    private LogWriterThread logWriterThread;

    private static final ZenbeRixFileLogger ourInstance = new ZenbeRixFileLogger();
    private static final ZenbeRixPlayerErrorLogger playerErrorLogger = new ZenbeRixPlayerErrorLogger();

    public static ZenbeRixFileLogger getInstance() {
        return ourInstance;
    }

    private ZenbeRixFileLogger() {

    }

    /**
     * Must run before start, checkAndUpload and uploadLogs, which all return early until isInit is
     * true.
     */
    public synchronized void init(Application app, String partnerId, String userNumber) {
        uploader.init(app, userNumber, partnerId);
        playerErrorLogger.init(app, userNumber);

        File logDir = new File(app.getFilesDir().getAbsolutePath() + File.separator + "zenberix_logs");
        LOG_BASE_DIR = logDir.getAbsolutePath();
        // The zip sits beside zenberix_logs rather than inside it, so compressing the folder never
        // includes the zip itself.
        ZIP_LOG_PATH = app.getFilesDir().getAbsolutePath() + File.separator + "zenberix_logs.zip";

        if (!logDir.exists()) {
            boolean isSuccess = logDir.mkdirs();
            if (!isSuccess) {
                LogWrapper.e(TAG, "mkdir log files failed");
            }
        }
        isInit = true;
    }

    public void checkAndUpload() {
        if (!isInit) {
            LogWrapper.e(TAG, "not init");
            return;
        }

        // Zips and uploads only when the uploader reports a ready state. Otherwise nothing
        // happens.
        uploader.checkLogState(isReady -> {
            if (isReady) {
                uploadLogs();
            }
        });
    }

    public ZenbeRixPlayerErrorLogger getPlayerErrorLogger() {
        return playerErrorLogger;
    }

    public void setEnvironment(DeployType type) {
        uploader.setDeployType(type);
    }

    private void uploadLogs() {
        uploadLogs(null, null);
    }

    /**
     * Returns silently when not initialized. The caller's onZipCallback is told the result first,
     * and on success the zip is uploaded with the caller's upload callback.
     */
    public void uploadLogs(OnZipCallback onZipCallback, OnLogUploadCallback callback) {
        if (!isInit) {
            return;
        }

        zipLogFile(new OnZipCallback() {
            @Override
            public void onZipSuccess(String path) {
                if (onZipCallback != null) {
                    onZipCallback.onZipSuccess(path);
                }
                uploader.upload(path, callback);
            }

            @Override
            public void onZipFailed(String msg) {
                if (onZipCallback != null) {
                    onZipCallback.onZipFailed(msg);
                }
            }
        });
    }

    /**
     * A failure is signalled by returning a string starting with "error:" in place of the zip
     * path. onPostExecute runs on the main thread and picks the callback from that prefix.
     */
    private static void zipLogFile(OnZipCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    ZipUtils.compress(LOG_BASE_DIR, ZIP_LOG_PATH);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return "error:" + throwable.getMessage();
                }
                return ZIP_LOG_PATH;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                if (path.startsWith("error:")) {
                    callback.onZipFailed(path);
                } else {
                    callback.onZipSuccess(path);
                }
            }
        }.execute();
    }

    public String getLogBaseDir() {
        return LOG_BASE_DIR;
    }

    public synchronized void start() {
        if (!isInit) {
            LogWrapper.e(TAG, "not init");
            return;
        }

        // Calling start again while running does nothing. After stop, it builds a new queue and
        // thread.
        if (isRunning) {
            return;
        }
        isRunning = true;

        LOG_ZENBERIX_DIR = LOG_BASE_DIR + File.separator + "zenberix";

        File logDir = new File(LOG_ZENBERIX_DIR);
        if (!logDir.exists()) {
            boolean isSuccess = logDir.mkdirs();
            if (!isSuccess) {
                LogWrapper.e(TAG, "mkdir log files failed");
            }
        }

        LogWrapper.d(TAG, "start");

        try {
            LogWrapper.i("BJFileLog", "start");
            File logFileDirectory = new File(LOG_ZENBERIX_DIR);
            String[] fileArr = logFileDirectory.list();
            // Files are named yyyyMMdd.log, so name order is date order. When there are more than
            // 14 entries, only the oldest one is deleted, once per start.
            Arrays.sort(fileArr);
            if (fileArr.length > 14) {
                boolean isDeleted = new File(LOG_ZENBERIX_DIR + File.separator + fileArr[0]).delete();
                LogWrapper.d(TAG, fileArr[0] + " isDeleted=" + isDeleted);
            }

            // The queue must exist before the thread is built, because LogWriterThread copies
            // msgQueue into its own field when it is constructed.
            msgQueue = new LinkedBlockingQueue<>();
            logWriterThread = new LogWriterThread();
            logWriterThread.start();
        } catch (Exception exception) {
            LogWrapper.e(TAG, "init error - " + exception.toString());
        }
    }

    public synchronized void stop() {
        if (!isRunning) {
            return;
        }
        LogWrapper.d(TAG, "stop");

        // Only sets the exit signal. The thread drains its queue and closes the writer on its own,
        // and lines produced in the meantime still go into that queue.
        isRunning = false;
        if (logWriterThread != null) {
            logWriterThread.exit();
        }
    }

    /**
     * Builds a line such as "<timestamp> E/Net: timeout" followed by a newline, then offers it
     * without blocking. If formatting fails or start has not created the queue, the line is
     * discarded.
     */
    private void produce(String level, String tag, String msg) {
        String msgStr = null;
        try {
            synchronized (df) {
                msgStr = String.format(Locale.CHINA, "%s %s/%s: %s\n",
                        df.format(new Date()),
                        level,
                        tag,
                        msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (msgQueue != null && msgStr != null) {
            msgQueue.offer(msgStr);
        }
    }

    public static void i(String tag, String msg) {
        ourInstance.produce("I", tag, msg);
    }

    public static void d(String tag, String msg) {
        ourInstance.produce("D", tag, msg);
    }

    public static void w(String tag, String msg) {
        ourInstance.produce("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        ourInstance.produce("E", tag, msg);
    }

    private static class LogWriterThread extends Thread {
        private final AtomicBoolean exitSignal;
        private volatile BufferedWriter bw;
        private File file;
        private final String filePath;
        /**
         * Binds to the queue that exists when the thread is built. After a restart, the old thread
         * keeps draining its own queue while the new thread reads the new one.
         */
        private final LinkedBlockingQueue<String> queue = ourInstance.msgQueue;

        private LogWriterThread() {
            this.exitSignal = new AtomicBoolean(false);
            // The date is fixed when the thread is built, so this thread writes every line to that
            // one day's file for as long as it runs.
            filePath = LOG_ZENBERIX_DIR
                    + File.separator
                    + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())
                    + ".log";
            LogWrapper.d(TAG, "set log filePath=" + filePath);
            try {
                file = new File(filePath);
                // If opening fails here, bw stays null, and writeLogOnce retries through
                // resetWriter when the first line arrives.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void exit() {
            exitSignal.set(true);
        }

        @Override
        public void run() {
            long fileCheckTimeMillis = System.currentTimeMillis();

            while (!exitSignal.get()) {
                long now = System.currentTimeMillis();
                // At most every 30 seconds, recreates the file if it has been removed, or deletes
                // it and starts empty if it is past the size limit.
                if (now - fileCheckTimeMillis > 30 * 1000) {
                    fileCheckTimeMillis = now;
                    if (file != null && !file.exists()) {
                        LogWrapper.i("BJFileLog", "found log file is not exists, will create it");
                        resetWriter();
                    } else if (file != null && file.exists() && file.length() > MAX_LOG_FILE_LEN) {
                        file.delete();
                        resetWriter();
                    }
                }
                // A 5-second poll timeout lets the loop notice the exit signal within about 5
                // seconds even when no lines arrive.
                writeLogOnce(5);
            }

            // After exit, empties the queue with non-blocking polls, so lines queued before stop
            // still reach the file.
            while (queue != null && queue.peek() != null) {
                writeLogOnce(0);
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void writeLogOnce(long second) {
            String logMsg = null;
            try {
                if (queue != null) {
                    // A timeout of 0 means a non-blocking poll. Otherwise the call waits up to the
                    // given number of seconds. An interrupt leaves logMsg null and writes nothing.
                    logMsg = second == 0 ? queue.poll()
                            : queue.poll(second, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (logMsg != null) {
                if (bw == null) {
                    resetWriter();
                }
                if (bw == null) {
                    return;
                }
                try {
                    bw.write(logMsg);
                    // Flushes after every line, so each entry is on disk as soon as it is written.
                    bw.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void resetWriter() {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Opens the same path in append mode, which creates the file if it was deleted and
                // otherwise continues after the existing content.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

}
