/*
 * Holds download settings as a fluent builder: each setter stores its value and returns the same
 * object, so calls can be chained. A new object starts with 3 concurrent downloads, 2 retries, a
 * 1000 progress delay, and auto-download, logging, file creation and flow download all off.
 * Setters do not validate numbers. setLog also switches BJLog into debug mode, and the log file
 * name is always read back with a ".txt" suffix.
 */
package com.valravia.plugins.download.util;

import android.os.Environment;
import android.text.TextUtils;

import com.valravia.android.bjlog.BJLog;
import com.valravia.android.bjlog.BJLogConstants;

/**
 * describe：配置下载需要的一些项
 */
public class DownloadConfig {

    private int maxThreadCount = 3;//同时下载的最大数量
    private long delayPostProgress = 1000;
    private boolean autoDown = false;
    private String user = "88888888";
    private boolean isLog = false;
    private boolean isCreateFile = false;
    private boolean isFlowDownload = false;
    private int retryCount = 2;//下载异常重试次数
    /**
     * This path is built from the external storage root when the object is created, not when it is
     * read.
     */
    private String logFilePath = Environment.getExternalStorageDirectory() + "/bj/download";
    private String logFileName = "bj_download";

    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    /**
     * Stored as given, with no lower or upper bound.
     */
    public DownloadConfig setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
        return this;
    }

    public boolean isAutoDown() {
        return autoDown;
    }

    public DownloadConfig setAutoDown(boolean autoDown) {
        this.autoDown = autoDown;
        return this;
    }

    public DownloadConfig setDelayPostProgress(long delayPostProgress) {
        this.delayPostProgress = delayPostProgress;
        return this;
    }

    public long getDelayPostProgress() {
        return delayPostProgress;
    }

    public String getUser() {
        return user;
    }

    public DownloadConfig setUser(String user) {
        this.user = user;
        return this;
    }

    public boolean isLog() {
        return isLog;
    }

    public DownloadConfig setLog(boolean log) {
        isLog = log;
        // Debug mode is switched on only for true. A later setLog(false) clears the flag but does
        // not undo BJLog's debug mode.
        if (log)
            BJLog.initDebugMode(BJLogConstants.debugMode);
        return this;
    }

    public boolean isCreateFile() {
        return isCreateFile;
    }

    public DownloadConfig setCreateFile(boolean createFile) {
        isCreateFile = createFile;
        return this;
    }

    public boolean isFlowDownload() {
        return isFlowDownload;
    }

    public DownloadConfig setFlowDownload(boolean flowDownload) {
        isFlowDownload = flowDownload;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloadConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public DownloadConfig setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
        return this;
    }

    public String getLogFileName() {
        // The suffix is added on every read. With the default name this gives "bj_download.txt",
        // and a name set with ".txt" already in it would end in ".txt.txt".
        return logFileName + ".txt";
    }

    public DownloadConfig setLogFileName(String logFileName) {
        // A null or empty name keeps the previous value.
        if (TextUtils.isEmpty(logFileName))
            return this;
        this.logFileName = logFileName;
        return this;
    }
}
