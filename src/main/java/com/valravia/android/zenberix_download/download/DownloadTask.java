/*
 * Downloads a lesson's items as HTTP byte ranges, tracks them in a shared Progress object and
 * reports state changes to one ProgressListener on the UI thread. start or reconnect checks the
 * parameters, saves the record through DownloadManager and queues a DLRunnable. The worker's run
 * fetches the item list, then downloads each item chunk by chunk, writing each chunk to its own
 * file. The caller thread and the worker share the volatile seek, interrupt and reconnect flags,
 * so a pause, a player seek or a network error steers the running loop. Every post method first
 * changes progress.status, saves it to the database, then calls the listener.
 */
package com.valravia.android.zenberix_download.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteFullException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.valravia.android.bjlog.BJLog;
import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.base.BaseTask;
import com.valravia.android.zenberix_download.db.DownloadManager;
import com.valravia.android.zenberix_download.listener.FetchDataListener;
import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;
import com.valravia.android.zenberix_download.utils.MemorySpaceCheck;
import com.valravia.android.zenberix_download.utils.NetStateUtil;
import com.valravia.android.zenberix_download.utils.StorageUtil;
import com.valravia.android.zenberix_download.utils.ZipUtil;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.exception.OkErrorException;
import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.IOUtils;
import com.valravia.android.zenberix_network.utils.OkUtils;
import com.zenberix.log.ZenbeRixFileLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

import okhttp3.ResponseBody;

public class DownloadTask extends BaseTask implements IDLTask {
    private static final String ErrorTag = DownloadTask.class.getSimpleName();
    public Progress progress;
    private String playerErrorMsg;
    /**
     * Every post method checks this for null inside its UI-thread runnable, so callbacks are
     * skipped while no listener is registered.
     */
    private ProgressListener progressListener;
    /**
     * Kept so pause can take the queued job back out of the executor before a worker has started
     * it.
     */
    private Runnable dlRunnable;

    /**
     * isSeek, currentTag and seekPage are set by ijkSeekPage on the caller thread and read by
     * run's chunk loop, which resets them to no seek (-1, false) each time it moves to a new item.
     */
    private volatile boolean isSeek = false;
    private volatile String currentTag;
    private volatile int seekPage = 0;
    /**
     * Set by pause while LOADING; download and run check it between reads and chunks, and
     * postPause clears it again.
     */
    private volatile boolean interrupt = false;
    /**
     * Set by postError once items are loaded; it makes the next run rotate CDNs and can skip the
     * data fetch. It is cleared by the first progress report or by a pause.
     */
    private volatile boolean isReconnecting = false;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    /**
     * Starts with a fresh Progress that only has a tag; userId, data source and the other fields
     * must be set through the builder methods before start.
     */
    public DownloadTask(String tag) {
        this.progress = new Progress();
        this.progress.tag = tag;
    }

    @Override
    public IDLTask setDataSource(IDLData data) {
        progress.dlData = data;
        return this;
    }

    @Override
    public IDLTask userId(String userId) {
        progress.userId = userId;
        return this;
    }

    @Override
    public IDLTask title(String title) {
        progress.title = title;
        return this;
    }

    @Override
    public Serializable getExtra() {
        if (progress != null) {
            return progress.extra;
        }
        return null;
    }

    @Override
    public String getTag() {
        if (progress != null) {
            return progress.tag;
        }
        return null;
    }

    @Override
    public long getCurrentSize() {
        if (progress != null) {
            return progress.totalCurrentSize;
        }
        return 0;
    }

    @Override
    public long getTotalSize() {
        if (progress != null) {
            return progress.totalSize;
        }
        return 0;
    }

    @Override
    public Progress getProgress() {
        return progress;
    }

    @Override
    public IDLTask defSession(String defSession) {
        progress.defSession = defSession;
        return this;
    }

    @Override
    public IDLTask isCache(boolean isCache) {
        // Once cacheType is DOWNLOAD it stays DOWNLOAD. For example, isCache(true) on a task
        // already marked DOWNLOAD does nothing, so a cache task can become a download but not the
        // reverse.
        if (progress.cacheType != DLConstants.DLCacheType.DOWNLOAD.getType()) {
            progress.cacheType = isCache ? DLConstants.DLCacheType.CACHE.getType() : DLConstants.DLCacheType.DOWNLOAD.getType();
        }

        return this;
    }

    @Override
    public void ijkSeekPage(String tag, int page) {
        // A seek from the player during a failed connection is used as the cue to restart the
        // download before the seek is recorded.
        if (isReconnecting) {
            reconnect();
        }
        // A seek is dropped while an earlier one is still pending, when it repeats the page
        // already asked for, or when it is for a different item than the one being downloaded. A
        // null tag throws here.
        if (isSeek || page == seekPage || !tag.equals(currentTag)) {
            return;
        }

        isSeek = true;
        seekPage = page;
    }

    @Override
    public int getCurrentItemPage(TaskItem item) {
        return item.currentPage;
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public IDLTask playerErrorMsg(String errorMsg) {
        this.playerErrorMsg = errorMsg;
        return this;
    }

    @Override
    public IDLTask extra(String extra) {
        progress.extra = extra;
        return this;
    }

    @Override
    public IDLTask register(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    private Request<File, ? extends Request> createRequest(String url) {
        return OkCore.get(url);
    }

    @Override
    public void pause() {
        // Removing the runnable only stops a job that is still queued. A running worker is stopped
        // through the interrupt flag instead.
        DLExecuteDispatcher.getInstance().executorService().remove(dlRunnable);
        // A WAITING task has no worker to notice the flag, so it is paused at once. A LOADING task
        // sets interrupt and lets the worker call postPause when it stops. Other states are left
        // unchanged.
        if (progress.status == Progress.WAITING) {
            postPause(progress);
        } else if (progress.status == Progress.LOADING) {
            interrupt = true;
            progress.speed = 0;
            progress.status = Progress.PAUSE;
        }
    }

    @Override
    public IDLTask filePath(String fullPath) {
        progress.filePath = fullPath;
        return this;
    }

    @Override
    public void start() {
        // validateParams returns true when the task must not run; it has already posted the error.
        if (validateParams()) {
            return;
        }
        // Only an idle, paused or failed task is queued. WAITING and LOADING calls are ignored, so
        // a double start does not queue two workers.
        if (progress.status == Progress.NONE || progress.status == Progress.PAUSE || progress.status == Progress.ERROR) {
            if (DownloadManager.getInstance().get(progress.tag) == null) {
                DownloadManager.getInstance().insert(progress);
            }

            // postStart writes NONE and postWaiting writes WAITING, so listeners see onDLStart
            // before onDLWaiting and the database ends in WAITING.
            postStart();

            postWaiting();

            dlRunnable = new DLRunnable(this);

            BJLog.d("start");

            // Session records that have no tag yet take the task's user, folder and tag, so
            // listeners can tie each session to this download.
            if (progress.items != null && progress.sessionInfos != null) {
                for (SessionInfo sessionInfo : progress.sessionInfos) {
                    if (TextUtils.isEmpty(sessionInfo.tag)) {
                        sessionInfo.userId = progress.userId;
                        sessionInfo.fileFolder = progress.filePath;
                        sessionInfo.tag = progress.tag;
                    }

                }
            }


            DLExecuteDispatcher.getInstance().executorService().execute(dlRunnable);
        } else if (progress.status == Progress.FINISH) {
            // A finished task is not downloaded again. finishRun replays the session, item-finish
            // and finish callbacks.
            finishRun();
        }
    }

    @Override
    public void reconnect() {
        if (validateParams()) {
            return;
        }
        // Same checks and queueing as start, except that session records are not filled in here.
        if (progress.status == Progress.NONE || progress.status == Progress.PAUSE || progress.status == Progress.ERROR) {
            if (DownloadManager.getInstance().get(progress.tag) == null) {
                DownloadManager.getInstance().insert(progress);
            }

            postStart();

            postWaiting();
            dlRunnable = new DLRunnable(this);


            DLExecuteDispatcher.getInstance().executorService().execute(dlRunnable);
        } else if (progress.status == Progress.FINISH) {
            finishRun();
        }
    }

    private void finishRun() {
        BJLog.d("download complete finish run");
        // The sessions are filled in before onFetchDataSuccess so the listener gets the user, tag
        // and local folder for each one.
        if (progressListener != null) {
            for (SessionInfo sessionInfo : progress.sessionInfos) {
                if (TextUtils.isEmpty(sessionInfo.userId)) {
                    sessionInfo.userId = progress.userId;
                }
                if (TextUtils.isEmpty(sessionInfo.tag)) {
                    sessionInfo.tag = progress.tag;
                }
                sessionInfo.fileFolder = progress.filePath;
            }
            postFetchDataSuccess();
        }


        for (TaskItem item : progress.items) {
            if (item.isComplete) {
                // Reports the parent directory of each item's absolutePath.
                postItemFinish(item.tag, new File(item.absolutePath).getParentFile().getPath());
            }
        }

        postFinish(progress);
    }

    private String findDefSession(Progress progress) {
        if (progress.sessionInfos == null || progress.sessionInfos.size() == 0) {
            return "";
        }
        for (SessionInfo info : progress.sessionInfos) {
            if (!TextUtils.isEmpty(progress.defSession) && progress.defSession.equals(info.sessionId)) {
                return progress.defSession;
            }
        }

        return progress.sessionInfos.get(0).sessionId;

    }

    /**
     * 验证必要参数是否为空
     */
    private boolean validateParams() {
        // Checks run in order and stop at the first failure. Only the last step changes state: it
        // fills in a missing filePath.
        if (progress != null) {
            if (TextUtils.isEmpty(progress.userId)) {
                postError(new OkErrorException("用户id为空"));
                return true;
            }
            if (progress.dlData == null) {
                postError(new OkErrorException("内部错误，请删除后重新下载"));
                return true;
            }

            // Refuses to start when less than 300 MiB (314,572,800 bytes) is free.
            if (MemorySpaceCheck.getSDAvailableSize() < 300 * 1024 * 1024) {
                postError(new OkErrorException("存储空间不足,请先清理"));
                return true;
            }

            if (TextUtils.isEmpty(progress.filePath)) {
                // The default layout is saveDir/userId/tag. For example, user u1 and tag t9 give
                // saveDir/u1/t9.
                progress.filePath = StorageUtil.getSaveDirector(OkCore.getInstance().getContext()) + File.separator + progress.userId + File.separator + progress.tag;
            }
        } else {
            // A null progress aborts without posting anything, because postError would need
            // progress.
            return true;
        }


        return false;
    }

    @Override
    public void run() {
        // A worker that has started is LOADING, so a pause from now on sets interrupt for it.
        progress.status = Progress.LOADING;
        BJLog.d(" is isReconnecting = " + isReconnecting + "error msg = " + playerErrorMsg);
        // 重连缓存任务且播放器无错误时沿用已有数据，否则重新获取
        if (!((isReconnecting && progress.cacheType != 0)
                && TextUtils.isEmpty(playerErrorMsg)) && !requestNewData()) {
            return;
        }


        // A pause that arrived while the data was being fetched is honoured before any item
        // starts.
        if (interrupt) {
            postPause(progress);
        } else {
            if (progress.items == null) {
                postError(new OkErrorException("下载信息不存在"));
                return;
            }


            for (TaskItem item : progress.items) {

                if (interrupt) {
                    break;
                }

                //seek page 跳转的那一页
                currentTag = item.tag;
                // Any seek aimed at the previous item is dropped when a new item begins.
                seekPage = -1;
                isSeek = false;

                if (item.isChunk) {
                    // A zero chunk size falls back to 262144 bytes. For example, totalSize 600000
                    // gives 600000 / 262144 = 2 with a remainder, so totalPage is 3.
                    item.chunkSize = item.chunkSize > 0 ? item.chunkSize : 262144L;
                    if (item.totalSize % item.chunkSize == 0) {
                        item.totalPage = (int) (item.totalSize / item.chunkSize);
                    } else {
                        item.totalPage = (int) (item.totalSize / item.chunkSize + 1);
                    }
                }

                // The page count is worked out before this check, so completed items also get it.
                if (item.isComplete) {
                    continue;
                }

                String url = item.url;
                if (TextUtils.isEmpty(url)) {
                    postError(new OkErrorException("下载连接为空"));
                    // After the break, the end of run sees ERROR status, so the task is not marked
                    // finished.
                    break;
                }

                // On a reconnect with the network up, the item moves to the next CDN. An entry
                // without a url keeps the current url, but item.url is still written back.
                if (isReconnecting && NetStateUtil.isConnect(OkCore.getInstance().getContext())) {
                    TaskItem.CDNInfo cndInfo = changeUrlFromCDNLists(item.cdnLists);
                    if (cndInfo != null) {
                        postInfo(-10000, "正在为您优化线路 -> " + cndInfo.cdn);
                        if (!TextUtils.isEmpty(cndInfo.url)) {
                            url = cndInfo.url;
                        }
                        item.url = url;
                        Log.e("BJNetWork", "reconnect url -> " + url);
                    }
                }
                // One request object serves every chunk of this item; only its Range header
                // changes on each pass.
                Request<File, ? extends Request> request = createRequest(url);
                long startPosition;
                long endPosition;
                while (!item.isComplete && !interrupt) {

                    // A pending seek in range of dlPage moves the download point. If that page is
                    // already on disk, changeCurrentPage moves on to the next missing page;
                    // otherwise that page is fetched next.
                    if (isSeek && seekPage >= 0 && seekPage < item.dlPage.length) {
                        if (item.currentPage < item.dlPage.length && item.dlPage[seekPage] == 1) {
                            item.currentPage = seekPage;
                            changeCurrentPage(item);
                        } else {
                            item.currentPage = seekPage;
                        }
                        isSeek = false;
                    }

                    startPosition = getStartPosition(item);
                    endPosition = getEndPosition(item);

                    // Both ends are inclusive, as in HTTP ranges. For page 2 of a 600000-byte
                    // chunked item this gives bytes=524288-599999.
                    request.headers("Range", "bytes=" + startPosition + "-" + endPosition);
                    Response<File> response = request.execute();

                    if (response == null) {
                        postError(new OkErrorException("连接请求结果为空"));
                        return;
                    }

                    if (response.getThrowable() != null) {
                        if (response.getRealResponse() != null) {
                            IOUtils.closeQuietly(response.getRealResponse().body());
                        }
                        postError(response.getThrowable());
                        return;
                    }

                    int code = response.code();
                    // 403, 404 and any 5xx stop the task with the code in the message. Other
                    // codes, such as 200 or 206, are treated as data.
                    if (code == 403 || code == 404 || code >= 500) {
                        IOUtils.closeQuietly(response.getRealResponse().body());
                        postError(new OkErrorException(String.format("网络连接失败，请更换网络环境或稍后再试（%d）", code)));
                        return;
                    }

                    ResponseBody body = response.getRealResponse().body();
                    if (body == null) {
                        postError(new OkErrorException(String.format("网络连接失败，请更换网络环境或稍后再试（%d）", -10001)));
                        return;
                    }
                    // download reads the whole body into the current page's file and moves the
                    // page on. The while loop then asks for the next range until every page is
                    // flagged.
                    try {
                        download(body.byteStream(), item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        postError(e);
                        return;
                    }

                }
            }

            if (interrupt) {
                postPause(progress);
            } else {
                // Finishes when the byte totals match or every item is complete. A run that posted
                // an error has status ERROR, so it does not reach here as finished.
                if ((progress.status == Progress.LOADING || progress.status == Progress.WAITING)
                        && (progress.totalCurrentSize == progress.totalSize || checkIsAllComplete())) {
                    progress.status = Progress.FINISH;
                    progress.totalCurrentSize = progress.totalSize;
                    postFinish(progress);
                }
            }
        }
    }

    /**
     * Returns true for an empty item list.
     */
    private boolean checkIsAllComplete() {
        for (TaskItem item : progress.items) {
            if (!item.isComplete) {
                return false;
            }
        }

        return true;
    }

    private void resetItem(TaskItem item) {
        progress.totalCurrentSize = progress.totalCurrentSize - OkDLCore.getInstance().deleteLocalFile(item);
        item.currentPage = 0;
        item.currentSize = 0;
        for (int i = 0; i < item.dlPage.length; ++i) {
            if (item.dlPage[i] == 1) {
                item.dlPage[i] = 0;
            }
        }
    }

    /**
     * This moves the selection to the CDN after the selected one, wrapping to the first. It
     * returns null when the array is null or nothing is selected, and run then keeps the item's
     * current url.
     */
    private TaskItem.CDNInfo changeUrlFromCDNLists(TaskItem.CDNInfo[] cdnInfos) {
        if (cdnInfos != null) {
            for (int i = 0; i < cdnInfos.length; i++) {
                if (cdnInfos[i].isSelect) {
                    cdnInfos[i].isSelect = false;
                    if (i + 1 >= cdnInfos.length) {
                        cdnInfos[0].isSelect = true;
                        return cdnInfos[0];
                    } else {
                        cdnInfos[i + 1].isSelect = true;
                        return cdnInfos[i + 1];
                    }
                }
            }
        }

        return null;
    }

    /**
     * A chunked item writes each page to fileName plus the page number inside item.folder, and
     * absolutePath becomes that folder. A whole file's absolutePath is the file itself. Parent
     * directories are created first.
     */
    private RandomAccessFile createFile(TaskItem item) {
        try {
            File file;
            if (item.isChunk) {
                file = new File(progress.filePath + File.separator + item.folder, item.fileName + getCurrentItemPage(item));
                item.absolutePath = file.getParentFile().getAbsolutePath();// 直接使用文件夹的名字
            } else {
                file = new File(progress.filePath + File.separator + item.folder, item.fileName);
                item.absolutePath = file.getAbsolutePath();
            }
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes file content to the device synchronously on each write.
            RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
            return accessFile;
        } catch (IOException e) {
            e.printStackTrace();
            // The error is posted here, and download then closes the stream and returns without
            // counting any bytes.
            postError(new OkErrorException("创建文件失败" + e.getMessage()));
        }

        return null;
    }

    /**
     * Writes one response body to the current page's file, marks the page done, updates the item
     * and task byte counts and reports progress at most every 300 ms.
     */
    private void download(InputStream inputStream, TaskItem item) throws IOException {
        progress.status = Progress.LOADING;

        RandomAccessFile accessFile = createFile(item);
        if (accessFile == null) {
            IOUtils.closeQuietly(inputStream);
            return;
        }

        int len;
        int totalLen = 0;

        final int bufSize = 8 * 1024;
        BufferedInputStream in = new BufferedInputStream(inputStream, bufSize);
        byte[] buf = new byte[bufSize];
        try {
            while ((len = in.read(buf)) != -1) {
                accessFile.write(buf, 0, len);
                // On interrupt the bytes already written are not counted and the page is not
                // flagged. The finally block still closes all streams, and run then ends with a
                // pause.
                if (interrupt) {
                    return;
                }
                totalLen += len;
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(accessFile);
            IOUtils.closeQuietly(inputStream);
        }
        item.currentSize += totalLen;
        savePageOrder(item);

        // The item is complete only when every dlPage flag is set. A compressed item is unzipped
        // before isComplete is set.
        if (checkIsComplete(item)) {
            if (item.isCompress) {
                unZip(item, null);
            }

            item.isComplete = true;

        } else if (!item.isComplete) {
            changeCurrentPage(item);
        }

        progress.totalCurrentSize += totalLen;
        progress.tempSize += totalLen;
        long curTime = SystemClock.elapsedRealtime();
        // Progress is reported when 300 ms have passed or when the task total has reached
        // totalSize, so the last report is never throttled away.
        boolean isNotify = curTime - progress.lastRefreshTime >= 300L;
        //这里限制通知的频率
        if (isNotify || progress.totalCurrentSize == progress.totalSize) {
            //数据库的更新也无需太过于频繁
            //通知进度回调
            long networkSpeed = curTime - progress.lastRefreshTime;
            if (networkSpeed == 0) {
                networkSpeed = 1;
            }
            // Gives bytes per second. For example, 163840 bytes over 320 ms give 163840 * 1000 /
            // 320 = 512000, which is then averaged by bufferSpeed. A zero interval is counted as 1
            // ms.
            progress.speed = bufferSpeed(progress.tempSize * 1000 / networkSpeed);
            progress.lastRefreshTime = curTime;
            progress.tempSize = 0;
            postProgress(progress);
        }
    }

    private boolean checkSize() {
        int totalLen = 0;
        for (TaskItem item : progress.items) {
            totalLen += item.currentSize;
        }

        return totalLen != progress.totalCurrentSize;
    }




    /**
     * 缓存区
     */
    private long bufferSpeed(long speed) {
        // Returns the mean of the last 10 speed samples, which live in progress.speedBuffer. For
        // example, samples 100, 200 and 300 give 200.
        progress.speedBuffer.add(speed);
        if (progress.speedBuffer.size() > 10) {
            progress.speedBuffer.remove(0);
        }
        long sum = 0;
        for (float speedVal : progress.speedBuffer) {
            sum += speedVal;
        }
        return sum / progress.speedBuffer.size();
    }



    /**
     * An empty dlPage counts as complete.
     */
    private boolean checkIsComplete(TaskItem item) {
        for (int pageFlag : item.dlPage) {
            if (pageFlag == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Flags the current page as downloaded only when its index is in range, it is not flagged yet
     * and its file exists on disk. For chunks the file is found inside the absolutePath folder,
     * and for whole files it is absolutePath itself.
     */
    private void savePageOrder(TaskItem item) {
        if (item != null && getCurrentItemPage(item) < item.dlPage.length && item.dlPage[getCurrentItemPage(item)] == 0) {

            File file;
            if (item.isChunk) {
                file = new File(item.absolutePath, item.fileName + getCurrentItemPage(item));
            } else {
                file = new File(item.absolutePath);
            }
            if (file.exists()) {
                item.dlPage[getCurrentItemPage(item)] = 1;
            }

        }
    }


    private long getExpectFileLength(long totalLen, int currentPage) {
        long expectLen;
        if (currentPage < totalLen / 262144L) {
            expectLen = 262144L;
        } else {
            expectLen = totalLen - (currentPage - 1) * 262144;
        }

        return expectLen;
    }


    /**
     * Looks forward from currentPage for the first missing page, then wraps to the start. For
     * example, dlPage [1,0,1,1] with currentPage 2 finds nothing at 2 or 3 and then picks 1. If no
     * page is missing, currentPage stays as it is.
     */
    private void changeCurrentPage(TaskItem item) {
        int i = item.currentPage;
        for (; i < item.dlPage.length; ++i) {
            if (item.dlPage[i] == 0) {
                item.currentPage = i;
                return;
            }
        }

        for (i = 0; i < item.dlPage.length; ++i) {
            if (item.dlPage[i] == 0) {
                item.currentPage = i;
                return;
            }
        }
    }


    /**
     * 重新获取下载数据
     */
    private boolean requestNewData() {
        BJLog.d("requestNewData");
        try {
            // A failure reported through the callback posts both an error and onFetchDataFailed. A
            // thrown exception posts a generic error and stops run.
            progress.items = progress.dlData.getDLData(progress, false, new FetchDataListener() {
                @Override
                public void fetchDataFailed(String msg) {
                    postError(new OkErrorException(msg));
                    postFetchDataFailed(msg);
                }
            });
        } catch (Exception e) {
            postError(new OkErrorException("内部错误，请删除后重新下载"));
            return false;
        }


        if (progressListener != null) {
            // These checks run only when a listener is registered. An empty item or session list
            // stops run, and during a reconnect only the fetch-failed callback is sent.
            if (progress.items == null || progress.items.size() <= 0 ||
                    progress.sessionInfos == null || progress.sessionInfos.size() <= 0) {

                if (!isReconnecting) {
                    postError(new OkErrorException("获取播放信息失败"));
                }
                postFetchDataFailed("当前环境无可播放课节，请检查。");
                return false;
            } else {
                BJLog.d("errorMsg = " + playerErrorMsg);
                // Sessions are announced on the first non-reconnect fetch when haveReq is false,
                // or whenever the player has reported an error.
                if ((!isReconnecting && !progress.haveReq) || !TextUtils.isEmpty(playerErrorMsg)) {
                    postFetchDataSuccess();
                }
            }
        }
        // The total is worked out again from the fetched items, so progress.totalSize always
        // matches the current list.
        getProgressTotalSize(progress.items);
        return true;
    }

    /**
     * A null list leaves the total at 0.
     */
    private void getProgressTotalSize(List<TaskItem> items) {
        progress.totalSize = 0;
        if (items == null) {
            return;
        }
        for (TaskItem item : items) {
            progress.totalSize += item.totalSize;
        }
    }

    /**
     * A chunk ends at (page + 1) * chunkSize - 1, capped at totalSize - 1. A whole file, or a
     * chunked item no bigger than one chunk, ends at totalSize - 1. For example, page 0 of 600000
     * bytes ends at 262143.
     */
    private long getEndPosition(TaskItem item) {
        long endPosition;
        if (item.isChunk) {
            if (item.totalSize >= item.chunkSize) {
                endPosition = (item.currentPage + 1) * item.chunkSize - 1;
                if (endPosition >= item.totalSize - 1) {
                    endPosition = item.totalSize - 1;
                }
                return endPosition;
            } else {
                endPosition = item.totalSize;
            }
        } else {
            endPosition = item.totalSize;
        }

        return endPosition - 1;
    }

    /**
     * Chunk pages start at page * chunkSize. A whole file resumes at currentSize, which is the
     * number of bytes already counted.
     */
    private long getStartPosition(TaskItem item) {
        long startPosition = 0;
        if (item.isChunk) {
            if (item.totalSize <= item.chunkSize) {
                startPosition = 0;
            } else {
                startPosition = (item.currentPage) * item.chunkSize;
            }
        } else {
            startPosition = item.currentSize;
        }
        return startPosition;
    }

    private void unZip(TaskItem currentItem, ZipUtil.UnZipCallBack callBack) {
        // For chunked items absolutePath is the page folder, so the folder path is what gets
        // unzipped. No callback is passed.
        ZipUtil.unZip(currentItem.absolutePath, callBack);
    }

    private void postStart() {
        // Listeners get the shared Progress object, so they see its fields as they are when the UI
        // thread runs the callback, not as they were when it was posted.
        progress.status = Progress.NONE;
        updateDB();
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLStart(progress);
                }
            }
        });
    }

    private void postWaiting() {
        // Speed is reset so a queued task does not show the speed of an earlier run.
        progress.status = Progress.WAITING;
        progress.speed = 0;
        updateDB();
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLWaiting(progress);
                }
            }
        });
    }

    private void postProgress(final Progress progress) {
        // The first progress after an error confirms that the reconnect worked: it sends info 1002
        // once and clears the flag.
        if (isReconnecting) {
            postInfo(1002, "重连成功");
            isReconnecting = false;
        }
        updateDB();
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLProgress(progress);
                }
            }
        });
    }

    private void postPause(final Progress progress) {
        progress.status = Progress.PAUSE;
        progress.speed = 0;
        // Clearing interrupt and isReconnecting here lets a later start run cleanly, with no CDN
        // rotation.
        interrupt = false;
        isReconnecting = false;
        updateDB();
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLPause(progress);
                }
            }
        });
    }

    private void postFinish(final Progress progress) {
        // Also called from finishRun, so onDLFinish can fire again for a task that is already
        // FINISH.
        progress.status = Progress.FINISH;
        progress.speed = 0;
        updateDB();
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLFinish(progress);
                }
            }
        });
    }

    private void postError(final Throwable throwable) {

        String msg = throwable.getMessage();
        if (msg == null) {
            msg = throwable.toString();
        }
        // Known socket messages become codes -10002 to -10005. "Connection reset by peer" must be
        // tested before "Connection reset", because the second text is also part of the first.
        if (msg.contains("Software caused connection abort")) {
            msg = String.format("网络连接失败，请更换网络环境或稍后再试（%d）", -10002);

        } else if (msg.contains("Connection reset by peer")) {
            msg = String.format("网络连接失败，请更换网络环境或稍后再试（%d）", -10003);

        } else if (msg.contains("Connection reset")) {
            msg = String.format("网络连接失败，请更换网络环境或稍后再试（%d）", -10004);

        } else if (msg.contains("Unable to resolve host")) {
            msg = String.format("网络连接失败，请更换网络环境或稍后再试（%d）", -10005);
        }


        // A reconnect is announced only once the item list exists. A failure while fetching data
        // therefore never sets the flag.
        if (!isReconnecting) {
            if (progress.items != null) {
                postInfo(1001, "正在尝试重连...");
                isReconnecting = true;
            }
        }

        progress.status = Progress.ERROR;
        progress.speed = 0;
        progress.errorMsg = msg;

        // updateDB reports SQLiteFullException through postError, so writing to the database again
        // here would loop.
        if (!(throwable instanceof SQLiteFullException)) {
            updateDB();
        }

        final String finalMsg = msg;
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLError(progress);
                }
            }
        });
        // The mapped message is also written to the file log.
        ZenbeRixFileLogger.d(DownloadTask.class.getSimpleName(), finalMsg);
    }

    /**
     * Codes in use include 1001 (reconnecting), 1002 (reconnected) and -10000 (switching CDN).
     */
    private void postInfo(final int errorCode, final String msg) {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onInfo(errorCode, msg);
                }
            }
        });
    }

    /**
     * Reads sessionInfos, defSession and tag when the UI thread runs, not when posted.
     */
    private void postFetchDataSuccess() {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onFetchDataSuccess(progress.sessionInfos, progress.defSession, progress.tag);
                }
            }
        });
    }

    private void postFetchDataFailed(final String errorMsg) {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onFetchDataFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Called only from finishRun, once for each complete item.
     */
    private void postItemFinish(final String tag, final String absolutePath) {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDLItemFinish(tag, absolutePath);
                }
            }
        });
    }

    private void postErrorToFile(Throwable throwable) {
        progress.status = Progress.ERROR;
        progress.speed = 0;
        progress.errorMsg = throwable.getMessage();
        updateDB();
    }

    /**
     * Saves the whole progress row by tag. If the disk is full, postError is called, and it skips
     * the database write.
     */
    private void updateDB() {
        ContentValues contentValues = Progress.buildUpdateContentValues(progress);
        try {
            DownloadManager.getInstance().update(contentValues, progress.tag);
        } catch (SQLiteFullException e) {
            postError(e);
        }
    }
}
