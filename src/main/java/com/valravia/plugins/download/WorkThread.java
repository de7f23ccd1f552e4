/*
 * Runs one download task on its own thread and drives it from start to a final state: stopped,
 * failed or complete. run() loads the task's items and then calls download(), which sums the item
 * sizes, checks free storage and downloads each item in order through a FileDownload. A
 * LoadListener callback reports back for each item. A private HandlerThread runs a
 * self-rescheduling runnable that saves the task and reports progress to ObserverManager. doStop,
 * doFailed and doComplete each stop that timer, persist or remove the task's records and quit the
 * HandlerThread, after which nothing more posted to the handler is run.
 */
package com.valravia.plugins.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.valravia.android.bjlog.BJLog;
import com.valravia.plugins.download.db.DownloadDaoManager;
import com.valravia.plugins.download.enums.DownloadFailedType;
import com.valravia.plugins.download.util.DownloadConstants;
import com.valravia.plugins.download.util.DownloadFileUtil;
import com.valravia.plugins.download.util.DownloadHttpModel;
import com.valravia.plugins.download.util.DownloadHttpUtil;
import com.valravia.plugins.download.util.DownloadStorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class WorkThread extends Thread {

    /**
     * Downloader for the item currently being fetched; it is replaced on each pass of the item
     * loop, so stop requests only reach the latest one.
     */
    private FileDownload fileDownload;
    private OnTaskDownloadListener onTaskListener;
    /**
     * Pending deferred failure for a timeout or unknown-host socket error; null until the first
     * such error.
     */
    private DelayFailedProgress delayFailedProgress;
    /**
     * Bound to handlerThread's looper, so the progress timer and deferred failures run on that
     * thread, not on this one.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Volatile because shutdown() and delete() set it from whatever thread calls them, while
     * run(), the item loop and the progress callback read it.
     */
    private volatile boolean isStop = false;
    /**
     * completeSize at the last progress report; the next report sends the difference from it.
     */
    private long progressSize = 0;
    /**
     * errorCode and errorMesssage are copied into the task by doFailed(), so they must be set
     * before it runs.
     */
    private int errorCode;
    private String errorMesssage = "";
    private DownloadTask task;
    /**
     * Archive that has been fully extracted and is waiting to be deleted when the last item
     * completes.
     */
    private File deleteFile;
    /**
     * Size of the item that completed most recently, added to the current item's progress.
     * Example: item 0 of 100 bytes completes, so sum becomes 100; progress 30 on item 1 then gives
     * completeSize 130.
     */
    long sum = 0;

    /**
     * Periodic progress tick on the handler thread. It reschedules itself first, so the loop
     * continues until removeCallbacks or a looper quit ends it. It then saves the task and reports
     * the bytes gained since the last tick, e.g. progressSize 500 and completeSize 800 report 300.
     */
    private Runnable delayPostProgress = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, DownloadConstants.getConfig().getDelayPostProgress());
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().update(task);
            ObserverManager.getInstance().onProgress(task.taskId, Math.abs(task.completeSize - progressSize),
                    task.completeSize, task.totalSize);
            progressSize = task.completeSize;
        }
    };

    /**
     * The HandlerThread, named by task id, is started here rather than in run(), so the handler
     * exists before any listener callback posts to it.
     */
    public WorkThread(DownloadTask task, OnTaskDownloadListener onTaskListener) {
        this.task = task;
        this.onTaskListener = onTaskListener;
        handlerThread = new HandlerThread(this.task.taskId);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void run() {
        // Cleared so that a later download() is not skipped. doFailed() sets it back to true when
        // the task has no items.
        isStop = false;
        if (task != null && task.taskItemLoader != null) {
            // Fills task.taskItems through the loader when one is set; the check below decides
            // whether anything was loaded.
            task.getTaskItems();
        }

        progressSize = task.completeSize;
        DownloadConstants.getConfig().setLogFileName(task.title);
        // With no items the task fails with InvalidUrl. The message is the loader's info text when
        // that is non-empty, otherwise a fixed one. doFailed() sets isStop, so download() is not
        // reached.
        if (task.taskItems == null || task.taskItems.size() < 1) {
            errorCode = DownloadFailedType.InvalidUrl.getValue();
            if (task.taskItemLoader == null) {
                errorMesssage = "无效的Url";
            } else {
                errorMesssage = TextUtils.isEmpty(task.taskItemLoader.info) ? "无效的Url" : task.taskItemLoader.info;
            }
            doFailed();
            if (DownloadConstants.getConfig().isLog()) {
                BJLog.a(task.taskId, "onFailed-> " + task.message + " / failedType=" + DownloadFailedType.InvalidUrl.getValue());
            }
            if (DownloadConstants.getConfig().isCreateFile()) {
                BJLog.file(task.taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   onFailed-> 存储空间不足！ / failedType=" + DownloadFailedType.InsufficientStorage.getValue());
            }
        }

        if (!isStop) {
            // The task is saved before downloading starts, so its record exists before any
            // progress tick updates it.
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().update(task);
            download();
        }
    }

    private void download() {
        // Returns early on a task with no items or one already stopped.
        if (task.taskItems == null || task.taskItems.size() < 1 || isStop) return;
        final List<TaskItem> taskItems = task.taskItems;
        long totalSize = 0;
        sum = 0;

        // Takes the declared size when isSetSize is true and otherwise asks the server.
        // getFileSize returns -1 for an unknown length, and that value is added as it is.
        for (TaskItem taskItem : taskItems) {
            totalSize += taskItem.isSetSize ? taskItem.size : getFileSize(taskItem);
        }

        // The total is set before the storage check, so observers and saved records see the full
        // size.
        task.totalSize = totalSize;
        if (DownloadConstants.getConfig().isLog()) {
            BJLog.a(task.taskId, "任务开始下载-------->" + task.taskId + "<--------");
        }
        if (DownloadConstants.getConfig().isCreateFile()) {
            BJLog.file(task.taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "任务开始下载-------->" + task.taskId + "<--------");
        }

        if (DownloadStorageUtil.sufficiencyStorage(totalSize)) {
            // The loop also ends as soon as isStop is set, so items after a stop or failure are
            // not started.
            for (int i = 0; i < taskItems.size() && !isStop; i++) {
                final TaskItem taskItem = taskItems.get(i);
                if (DownloadConstants.getConfig().isLog()) {
                    // Resolving the redirect sends an extra request per item, made only when
                    // logging is on; it is used for the log lines alone.
                    DownloadHttpModel httpModel = DownloadHttpUtil.fetch302Url(taskItem.url);
                    if (httpModel != null) {
                        BJLog.a(task.taskId, "cdn response code: " + httpModel.responseCode + " ///// cdn url: " + httpModel.url);
                        String ipinfo = DownloadConstants.getIPAddress(DownloadConstants.getContext());
                        if (!TextUtils.isEmpty(ipinfo)) {
                            BJLog.a(task.taskId, "the ip of user: " + ipinfo);
                        }
                    }
                }

                if (DownloadConstants.getConfig().isCreateFile()) {
                    DownloadHttpModel httpModel = DownloadHttpUtil.fetch302Url(taskItem.url);
                    if (httpModel != null) {
                        BJLog.file(task.taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   cdn response code: " + httpModel.responseCode + " ///// cdn url: " + httpModel.url);

                        String ip = DownloadConstants.getIpAddress(taskItem.url);
                        BJLog.file(task.taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   the host ip: " + ip);
                    }

                    String ipinfo = DownloadConstants.getIPAddress(DownloadConstants.getContext());
                    if (!TextUtils.isEmpty(ipinfo)) {
                        BJLog.file(task.taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   the ip of user: " + ipinfo);
                    }
                }

                // index is copied into a final local so the listener can tell the first item
                // (start event) from the last (completion).
                final int index = i;
                fileDownload = new FileDownload(task.title, task.taskId, taskItem);
                fileDownload.setListener(new LoadListener() {
                    @Override
                    public void onStart(String taskId, long startSize, long fileSize) {
                        if (DownloadConstants.getConfig().isLog()) {
                            BJLog.a(taskId, "start download file.[taskId:" + taskId);
                        }
                        if (DownloadConstants.getConfig().isCreateFile()) {
                            BJLog.file(taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   start download file.[taskId:" + taskId);
                        }

                        // Only the first item sends onStart to observers, so a task with several
                        // items reports one start.
                        if (index == 0) {
                            ObserverManager.getInstance().onStart(taskId);
                        }
                        // Starts the progress tick. Later items post it again in their own
                        // onStart.
                        handler.post(delayPostProgress);
                    }

                    @Override
                    public void onStop(String taskId) {

                    }

                    @Override
                    public void onFailed(DownloadFailedType failedType, String taskId, String info) {
                        if (DownloadConstants.getConfig().isLog()) {
                            BJLog.a(taskId, "onFailed-> " + info + " / failedType=" + failedType);
                        }
                        if (DownloadConstants.getConfig().isCreateFile()) {
                            BJLog.file(taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   onFailed-> " + info + " / failedType=" + failedType);
                        }

                        // A timeout or unknown-host socket error does not fail the task at once.
                        // Any earlier deferred failure is posted now. A new one is created, and
                        // its constructor records the error code and message. The progress tick is
                        // rescheduled after 4000 ms, and the callback returns without calling
                        // doFailed().
                        if (failedType == DownloadFailedType.SocketException) {
                            if (info.indexOf("ETIMEDOUT") > -1 || info.indexOf("UnknownHostException") > -1) {
                                if (delayFailedProgress != null) handler.post(delayFailedProgress);
                                delayFailedProgress = new DelayFailedProgress(failedType, info);
                                handler.postDelayed(delayPostProgress, 4000);
                                return;
                            }
                        }
                        // Any other failure ends the whole task with the reported type and info.
                        errorCode = failedType.getValue();
                        errorMesssage = info;
                        doFailed();
                    }

                    @Override
                    public void onComplete(String taskId, long receivedSize, long fileSize) {
                        // Replaces sum rather than adding to it, so later progress counts from
                        // this item's size.
                        sum = fileSize;
                        if (DownloadConstants.getConfig().isLog()) {
                            BJLog.a(taskId, "onComplete-> " + receivedSize + " / fileSize=" + fileSize);
                        }
                        if (DownloadConstants.getConfig().isCreateFile()) {
                            BJLog.file(taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   onComplete-> " + receivedSize + " / fileSize=" + fileSize);
                        }

                        // The MD5 check runs only when the item has an expected hash. A mismatch
                        // fails the task before extraction and before completion.
                        if (!TextUtils.isEmpty(taskItem.md5)) {
                            String currentMD5 = DownloadFileUtil.getFileHashMD5(taskItem.path);
                            if (!taskItem.md5.equals(currentMD5)) {
                                if (DownloadConstants.getConfig().isLog()) {
                                    BJLog.a(taskId, "onFailed-> 文件校验错误！ / failedType=" + DownloadFailedType.MD5Error.getValue());
                                }
                                if (DownloadConstants.getConfig().isCreateFile()) {
                                    BJLog.file(taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   onComplete-> " + receivedSize + " / fileSize=" + fileSize);
                                }
                                errorCode = DownloadFailedType.MD5Error.getValue();
                                errorMesssage = "文件校验错误！";
                                doFailed();
                                return;
                            }
                        }
                        // uncompression() blocks until extraction ends, so deleteFile is set
                        // before the last-item check below.
                        if(taskItem.uncompression) {
                            uncompression(taskItem.path);
                        }
                        // Completion fires only for the last item. The extracted archive is
                        // deleted first, then doComplete() clears the records.
                        if (index == task.taskItems.size() - 1) {
                            if(deleteFile != null){
                                deleteFile.delete();
                                deleteFile = null;
                            }
                            doComplete();
                        }
                    }

                    @Override
                    public void onProgress(String taskId, long progress, long loadedSize) {
                        // A stop request takes effect here: the next progress callback after
                        // isStop is set calls doStop() and drops any pending deferred failure.
                        if (isStop) {
                            doStop();
                            if(delayFailedProgress != null){
                                handler.removeCallbacks(delayFailedProgress);
                            }
                            return;
                        }
                        // progress covers the current item only; sum adds the size of the item
                        // that completed last.
                        task.completeSize = progress + sum;
                    }

                    @Override
                    public void onConfusion(String taskId, byte[] source, byte[] confusion) {
                        // An empty or null result is ignored, leaving any earlier task.confusion
                        // in place.
                        if (confusion == null || confusion.length <= 0) return;
                        task.confusion = confusion;
                        if (DownloadConstants.getConfig().isLog()) {
                            BJLog.a(taskId, "onConfusion-> " + confusion + " / source" + source);
                        }
                        if (DownloadConstants.getConfig().isCreateFile()) {
                            BJLog.file(taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   onConfusion-> " + confusion + " / source" + source);
                        }
                    }
                });
                fileDownload.download();
            }
        } else {
            if (DownloadConstants.getConfig().isLog()) {
                BJLog.a("onFailed-> ", "onFailed-> 存储空间不足！ / failedType=" + DownloadFailedType.InsufficientStorage.getValue());
            }
            if (DownloadConstants.getConfig().isCreateFile()) {
                BJLog.file("onFailed-> ", new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "   onFailed-> 存储空间不足！ / failedType=" + DownloadFailedType.InsufficientStorage.getValue());
            }
            errorCode = DownloadFailedType.InsufficientStorage.getValue();
            errorMesssage = "存储空间不足!";
            doFailed();
        }
    }

    /**
     * Asks the server for Content-Length after resolving the real URL. The result is an int, so it
     * returns -1 when the length is unknown and 0 when the request throws.
     */
    private int getFileSize(TaskItem taskItem) {
        int fileLength = 0;
        try {
            String url = DownloadHttpUtil.getRealUrl(taskItem.url);
            URL networkUrl = new URL(url);
            HttpURLConnection hConnection = (HttpURLConnection) networkUrl.openConnection();
            fileLength = hConnection.getContentLength();
            hConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileLength;
    }

    /**
     * Stops the task and keeps its saved record, marked as state 1.
     */
    public void shutdown() {
        doStop();
    }

    /**
     * Unlike shutdown(), this removes the task completely: both database records and every item
     * file that has a path. Observers get onDelete instead of onStop.
     */
    public void delete() {
        isStop = true;
        if (fileDownload != null) {
            fileDownload.stopDownload();
        }
        handler.removeCallbacks(delayPostProgress);
        handler.removeCallbacks(delayFailedProgress);
        ObserverManager.getInstance().onDelete(task.taskId);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().delete(task.taskId, task.user);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);

        if (task.taskItems != null) {
            for (TaskItem taskItem : task.taskItems) {
                if (!TextUtils.isEmpty(taskItem.path)) {
                    DownloadFileUtil.deleteFile(taskItem.path);
                }
            }
        }
        handlerThreadQuit();
    }

    /**
     * The handler uses handlerThread's looper, so both calls quit the same looper. Any post made
     * after this is dropped.
     */
    private void handlerThreadQuit() {
        if (handler != null) handler.getLooper().quit();
        if (handlerThread != null) handlerThread.quit();
    }

    /**
     * Marks the task as state 1, saves it and keeps its downloading record, so it can be resumed
     * later.
     */
    private void doStop() {
        isStop = true;
        if (fileDownload != null) {
            fileDownload.stopDownload();
        }
        handler.removeCallbacks(delayPostProgress);
        handler.removeCallbacks(delayFailedProgress);

        task.state = 1;
        ObserverManager.getInstance().onStop(task.taskId);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().update(task);

        handlerThreadQuit();
    }

    /**
     * Marks the task as state 2 and stores the error. It keeps the main record but deletes the
     * downloading record, then tells the task listener. Pending deferred failures are not removed
     * here.
     */
    private void doFailed() {
        isStop = true;
        if (fileDownload != null) {
            fileDownload.stopDownload();
        }
        task.state = 2;
        task.code = errorCode;
        task.message = errorMesssage;
        handler.removeCallbacks(delayPostProgress);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().update(task);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
        if (onTaskListener != null) onTaskListener.onFailed(task);
        handlerThreadQuit();
    }

    /**
     * The task listener is told before both records are deleted, so the task is gone from storage
     * once completion is handled.
     */
    private void doComplete() {
        if (DownloadConstants.getConfig().isLog()) {
            BJLog.a(task.taskId, "任务下载结束-------->" + task.taskId + "<--------");
        }
        if (DownloadConstants.getConfig().isCreateFile()) {
            BJLog.file(task.taskId, new File(DownloadConstants.getConfig().getLogFilePath()), DownloadConstants.getConfig().getLogFileName(), DownloadConstants.getCurrentDate() + "任务下载结束-------->" + task.taskId + "<--------");
        }
        handler.removeCallbacks(delayPostProgress);
        handler.removeCallbacks(delayFailedProgress);
        if (onTaskListener != null) onTaskListener.onComplete(task);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().delete(task.taskId, task.user);
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
        handlerThreadQuit();
    }

    /**
     * Extracts a gzip-compressed tar file on a worker thread and joins it, so the caller waits for
     * the result. If the file is missing, only a log line is written.
     */
    private void uncompression(final String path){
        final File gzip = new File(path);
        if(!gzip.exists()){
            Log.e("s_tag", "uncompression-> 无效的文件");
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream gzip_is = null;
                CompressorInputStream cis = null;
                TarArchiveInputStream tarIn = null;

                FileOutputStream os = null;

                try {
                    gzip_is = new FileInputStream(gzip);
                    cis = new GzipCompressorInputStream(gzip_is);
                    tarIn = new TarArchiveInputStream(cis);
                    TarArchiveEntry entry = tarIn.getNextTarEntry();
                    while (entry != null) {
                        if (!entry.isDirectory()) {
                            // entries are flattened into the archive's directory
                            String name = entry.getName();
                            // Keeps only the text after the last '/' or, if there is none, after
                            // the last '\\'. Example: "a/b/c.txt" becomes "c.txt". Entries with
                            // the same name in different folders therefore overwrite each other.
                            int index = name.lastIndexOf("/");
                            if (index > -1) {
                                name = name.substring(index + 1);
                            } else {
                                index = name.lastIndexOf("\\");
                                if (index > -1) {
                                    name = name.substring(index + 1);
                                }
                            }
                            File currentFile = new File(gzip.getParentFile().getPath() + "/" + name);
                            // Existing files with the same name are overwritten.
                            os = new FileOutputStream(currentFile);
                            IOUtils.copy(tarIn, os);
                            os.close();
                        }
                        entry = tarIn.getNextTarEntry();
                    }
                    // the archive is removed once it has been fully extracted
                    deleteFile = gzip;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (tarIn != null) tarIn.close();
                        if (cis != null) cis.close();
                        if (gzip_is != null) gzip_is.close();

                        // os has already been closed after each entry; this only matters when a
                        // copy throws partway.
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it; extraction may still be
            // running at that point.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Deferred failure for timeout and unknown-host errors. Building one overwrites the outer
     * errorCode and errorMesssage at once, not when it runs.
     */
    class DelayFailedProgress implements Runnable {

        DelayFailedProgress(DownloadFailedType failedType, String info) {
            errorCode = failedType.getValue();
            errorMesssage = info;
        }

        @Override
        public void run() {
            // doFailed() is run on a new thread, not on the handler thread that runs this, and it
            // quits that handler's looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doFailed();
                }
            }).start();
        }
    }

}
