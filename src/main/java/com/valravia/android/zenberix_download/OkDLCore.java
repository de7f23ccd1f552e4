/*
 * Keeps a single in-memory registry of download tasks, each matched by its progress tag, and backs
 * it with the stored progress records in DownloadManager. Callers get or build tasks through
 * createTask, restoreTask, createCacheTask or restoreAll; each task registers this core as its
 * listener, and the core fans every progress event out to the listeners added with attach or
 * addProgressListener. Bulk operations (start, pause, remove, clear cache, size totals) walk the
 * shared task list and filter by status and cache type. Task status can be saved with
 * saveStateToCache and reapplied later by restoreDLTask, which must run in that order.
 */
package com.valravia.android.zenberix_download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valravia.android.zenberix_download.db.DownloadManager;
import com.valravia.android.zenberix_download.download.DLConstants;
import com.valravia.android.zenberix_download.download.DownloadTask;
import com.valravia.android.zenberix_download.download.IDLTask;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.listener.CacheFileDeleteListener;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;
import com.valravia.android.zenberix_download.utils.FileOperationUtil;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.config.OkCoreConfig;
import com.valravia.android.zenberix_network.exception.OkErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class OkDLCore implements ProgressListener {

    /**
     * Set only through initDeploy; nothing in this class reads it.
     */
    public static DLConstants.DLDeployType dlDeployType = DLConstants.DLDeployType.Product;
    /* 缓存List */
    private List<IDLTask> taskMap;
    /* 任务状态缓存 */
    private HashMap<String, String> stateCache;
    private String[] filterHosts;
    /**
     * A CopyOnWriteArraySet, so adding the same listener twice keeps one entry and the fan-out
     * loops can run while listeners attach or detach.
     */
    private Set<ProgressListener> callBackListeners;

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, which gives
     * lazy, thread-safe creation of the single core without locking.
     */
    private static class OkDownloadCoreHolder {
        static final OkDLCore core = new OkDLCore();
    }

    public static OkDLCore getInstance() {
        return OkDownloadCoreHolder.core;
    }

    /**
     * Runs once, on first getInstance, so stored records are normalized before any task is built
     * from them.
     */
    private OkDLCore() {
        taskMap = new CopyOnWriteArrayList<>();
        stateCache = new HashMap<>();
        filterHosts = new String[]{"video"};
        callBackListeners = new CopyOnWriteArraySet<>();
        //init okcore
        initOKCore();
        // taskMap is still empty here, so records left in LOADING or WAITING by an earlier run
        // have no live task behind them in this process.
        List<Progress> progress = DownloadManager.getInstance().getDownloading();
        for (Progress item : progress) {
            // 上次未结束的任务(状态1、2)重置为状态3
            if (item.status == Progress.LOADING || item.status == Progress.WAITING) {
                item.status = Progress.PAUSE;
            }
        }
        // Writes the adjusted list back in one call; records in other states are written
        // unchanged.
        DownloadManager.getInstance().replace(progress);
    }

    /**
     * Configures the shared network core with success code 0, the monitored host prefixes from
     * filterHosts and a timeout of 30 * 1000 = 30000.
     */
    private void initOKCore() {
        OkCoreConfig config = new OkCoreConfig.Builder()
                .setSussCode(0)//成功码
                .setMonitorHosts(filterHosts)//需要监听code的项目域名前缀数组
                .setTimeOut(30*1000)
                .Build();

        OkCore.getInstance().initWithConfig(OkCore.getInstance().getContext(), config);
    }

    public static void initDeploy(DLConstants.DLDeployType type) {
        dlDeployType = type;
    }

    /* 创建task,没有就新建，有就取现有的，只添加listener */
    public IDLTask createTask(String tag) {
        // Reuses an in-memory task if one has this tag; otherwise builds one from the stored
        // record, or a fresh one when no record exists. A null or empty tag never matches, so each
        // call with one adds a new task.
        IDLTask task = findTask(tag);
        if (task == null) {
            Progress p = DownloadManager.getInstance().get(tag);
            if (p == null) {
                task = new DownloadTask(tag);
                taskMap.add(task);
            } else {
                task = new DownloadTask(p);
                taskMap.add(task);
            }
        }
        // Registering on every call, including for a reused task, is what routes the task's events
        // into this core's fan-out methods.
        task.register(this);
        return task;
    }

    /* 创建新的Task,用户缓存 */
    public IDLTask createCacheTask(String tag) {
        // Pauses and drops any in-memory task with this tag, then delegates to createTask; if a
        // stored record exists, the new task is rebuilt from that record rather than started
        // blank.
        IDLTask task = findTask(tag);
        if (task != null) {
            task.pause();
            removeFromTaskMap(tag);
        }
        return createTask(tag);
    }

    /**
     * 根据letUUID获取已完成的文件信息
     * @param letUUID 唯一标志符
     * @return 对应的信息实体类
     */
    public Progress getDLFinishProgress(String letUUID) {
        // Reads straight from storage, so the record is returned whatever its status, or null when
        // none is stored.
        return DownloadManager.getInstance().get(letUUID);
    }

    /**
     * Same effect as attach.
     */
    public void addProgressListener(ProgressListener progressListener) {
        callBackListeners.add(progressListener);
    }

    /* 注入progress回调 */
    public void attach(ProgressListener callBack) {
        callBackListeners.add(callBack);
    }

    /**
     * Returns the live list itself, so changes made through it affect this core directly.
     */
    public List<IDLTask> getTaskMap() {
        return taskMap;
    }

    /* 根据Tag拿到Task */
    public IDLTask getTask(String tag) {
        return findTask(tag);
    }

    /* 获取所有已下载完成的Task */
    public List<Progress> getAllComplete() {
        return DownloadManager.getInstance().getFinished();
    }

    /**
     * 获取所有未下载完成的Progress
     */
    public List<Progress> getAllDowning() {
        // Only DOWNLOAD-type tasks that are not FINISH are collected; CACHE-type tasks never
        // appear here.
        List<Progress> downloading = new ArrayList<>();
        for (int i = 0; i < taskMap.size(); i++) {
            if (taskMap.get(i).getProgress().cacheType == DLConstants.DLCacheType.DOWNLOAD.getType()
                    && taskMap.get(i).getProgress().status != Progress.FINISH) {
                downloading.add(taskMap.get(i).getProgress());
            }
        }
        return downloading;
    }

    /* 删除taskMap里的所有Item并删除存储的progress记录 */
    public void removeAll() {
        // With no tasks, nothing is paused, deleted or notified.
        if (!validateTaskMap()) {
            return;
        }
        IDLTask task;
        // Walking from the end lets remove(i) drop the current element without shifting the ones
        // still to visit.
        for (int i = taskMap.size() - 1; i >= 0; i--) {
            task = taskMap.get(i);
            task.pause();
            FileOperationUtil.delete(task.getProgress().filePath);
            DownloadManager.getInstance().delete(task.getTag());
            taskMap.remove(i);
            if (task.getProgressListener() != null) {
                // Only the task's own listener is notified here; callers registered on the core
                // hear of it only if that listener forwards back to this core.
                task.getProgressListener().onDLDelete(task.getProgress());
            }
        }
    }

    /**
     * 清除当前缓存
     *
     * @param afterTime 毫秒数,大于afterTime前加入的缓存任务会被删除
     * @param listener 清除完成或失败回调
     */
    public void clearCache(final long afterTime, final CacheFileDeleteListener listener) {
        // Work runs on a new thread, so results arrive only through the listener, on that thread.
        new CacheDeleteThread(afterTime,listener).start();
    }

    /**
     * 删除所有的缓存
     */
    public void deleteAllCache() {
        // Same steps as removeAll, limited to CACHE-type tasks; non-cache tasks keep running.
        if (!validateTaskMap()) return;
        IDLTask task;
        for (int i = taskMap.size() - 1; i >= 0; i--) {
            task = taskMap.get(i);
            if (task.getProgress().cacheType == DLConstants.DLCacheType.CACHE.getType()) {
                task.pause();
                FileOperationUtil.delete(task.getProgress().filePath);
                DownloadManager.getInstance().delete(task.getTag());
                removeFromTaskMap(task.getTag());
                if (task.getProgressListener() != null) {
                    task.getProgressListener().onDLDelete(task.getProgress());
                }
            }
        }
    }

    /**
     * 在后台线程中清除缓存
     */
    public class CacheDeleteThread extends Thread {
        /**
         * Age in milliseconds passed on unchanged to syncClearCache.
         */
        private long threshold;
        private CacheFileDeleteListener listener;

        CacheDeleteThread(long threshold, CacheFileDeleteListener listener) {
            this.listener = listener;
            this.threshold = threshold;
        }

        @Override
        public void run() {
            syncClearCache(threshold, listener);
        }
    }

    /**
     * Synchronized on the core, so two overlapping clearCache calls run one after the other; it
     * does not lock other public methods, which touch taskMap without the monitor.
     */
    private synchronized void syncClearCache(long afterTime, CacheFileDeleteListener listener) {
        try {
            // Stamps undated tasks first, so their age counts from now. With afterTime 86400000 a
            // task dated two days ago is deleted, while a freshly stamped one (age about 0)
            // survives unless afterTime is 0.
            updateProgressDate();
            // An empty task list is reported as a failure; a non-empty list with nothing old
            // enough still ends in deleteSuccess.
            if (!validateTaskMap()) {
                if (listener != null) {
                    listener.deleteFailed(new OkErrorException("没有可清除选项"));
                }
                return;
            }
            IDLTask task;
            for (int i = taskMap.size() - 1; i >= 0; i--) {
                task = taskMap.get(i);
                if (task.getProgress().cacheType == DLConstants.DLCacheType.CACHE.getType()
                        && System.currentTimeMillis() - task.getProgress().date >= afterTime) {
                    task.pause();
                    // The record is removed before the file, the reverse of the order used in
                    // removeAll and removeTask.
                    DownloadManager.getInstance().delete(task.getTag());
                    FileOperationUtil.delete(task.getProgress().filePath);
                    removeFromTaskMap(task.getTag());
                    if (task.getProgressListener() != null) {
                        task.getProgressListener().onDLDelete(task.getProgress());
                    }
                }
            }
            if (listener != null) {
                listener.deleteSuccess();
            }
        } catch (Exception e) {
            // Any exception stops the loop part way, so tasks already handled stay deleted and the
            // rest are untouched.
            e.printStackTrace();
            if (listener != null) {
                listener.deleteFailed(e);
            }
        }
    }

    /**
     * 更新progress下载时间信息
     */

    private synchronized void updateProgressDate() {
        // Only tasks with date 0 are changed, and each change is written to storage by tag right
        // away.
        Progress progress;
        for (IDLTask task : taskMap) {
            if (task.getProgress().date == 0) {
                progress = task.getProgress();
                progress.date = System.currentTimeMillis();
                ContentValues contentValues = Progress.buildUpdateContentValues(progress);
                DownloadManager.getInstance().update(contentValues, progress.tag);
            }
        }
    }

    /**
     * 删除下载缓存文件
     *
     * @param taskItem 指缓存单位
     */
    public long deleteLocalFile(TaskItem taskItem) {
        // The returned size comes from the item's currentSize, not from what was actually deleted.
        FileOperationUtil.delete(taskItem.absolutePath);
        return taskItem.currentSize;
    }

    /**
     * 获取所有缓存任务的大小
     */
    public long getAllCacheSize() {
        // Pausing every CACHE-type task is a side effect of this getter; the sum uses
        // totalCurrentSize, giving 0 when the list is empty or has no cache tasks.
        IDLTask task;
        long cacheSize = 0;
        if (validateTaskMap()) {
            for (int i = 0; i < taskMap.size(); i++) {
                task = taskMap.get(i);
                if (task != null && task.getProgress().cacheType == DLConstants.DLCacheType.CACHE.getType()) {
                    //保证所有任务下载停止
                    task.pause();
                    cacheSize += task.getProgress().totalCurrentSize;
                }
            }
        }
        return cacheSize;
    }

    /**
     * * 获取某个缓存任务的大小
     *
     * @param task 任务
     * @return 大小
     */
    public long getTaskCacheSize(IDLTask task) {
        if (task == null) {
            return 0L;
        }
        // Gives the bytes still to fetch: totalSize 100 and totalCurrentSize 40 give 60. A null
        // task gives 0.
        return task.getProgress().totalSize - task.getProgress().totalCurrentSize;
    }

    /**
     * Same remaining-bytes value as getTaskCacheSize, looked up by tag; an unknown tag gives 0.
     */
    public long getCacheSize(String tag) {
        long cacheSize = 0;
        IDLTask task = getTask(tag);
        if (task != null) {
            cacheSize = task.getProgress().totalSize - task.getProgress().totalCurrentSize;
        }
        return cacheSize;
    }

    /* 移除某个项目 */
    public void removeTask(String tag) {
        // An unknown, null or empty tag leaves everything unchanged.
        if (!validateTaskMap()) {
            return;
        }
        IDLTask task = findTask(tag);
        if (task != null) {
            task.pause();
            FileOperationUtil.delete(task.getProgress().filePath);
            DownloadManager.getInstance().delete(tag);
            removeFromTaskMap(tag);
            if (task.getProgressListener() != null) {
                task.getProgressListener().onDLDelete(task.getProgress());
            }
        }
    }

    /* 移除项目列表中的项所对应的文件及数据库记录 */
    public void removeTasks(List<Progress> progresses) {
        // Every listed task is paused before any file or record is deleted.
        pauseTasks(progresses);
        if (!validateTaskMap()) return;
        IDLTask task;
        // Entries whose tag has no in-memory task are skipped; their stored records are not
        // deleted.
        for (Progress progress : progresses) {
            task = findTask(progress.tag);
            if (task != null) {
                FileOperationUtil.delete(task.getProgress().filePath);
                DownloadManager.getInstance().delete(progress.tag);
                removeFromTaskMap(progress.tag);
                if (task.getProgressListener() != null) {
                    task.getProgressListener().onDLDelete(task.getProgress());
                }
            }
        }
    }

    /* 恢复下载状态 */
    public void restoreDLTask() {
        // Relies on saveStateToCache having run earlier; a tag with no saved state gives -1 and
        // its task stays paused.
        if (!validateTaskMap()) {
            return;
        }
        pauseAll();
        String state;
        int savedStatus;
        int type;
        // The first pass starts only tasks that were LOADING, so they are started before any task
        // that was WAITING or in ERROR. CACHE-type tasks are never restarted.
        for (int i = 0; i < taskMap.size(); i++) {
            state = stateCache.get(taskMap.get(i).getTag());
            // Integer.parseInt throws if a saved value is not numeric; saveStateToCache only
            // stores String.valueOf of an int.
            savedStatus = TextUtils.isEmpty(state) ? -1 : Integer.parseInt(state);
            if (savedStatus == -1) {
                taskMap.get(i).pause();
            }
            type = taskMap.get(i).getProgress().cacheType;
            if (savedStatus == Progress.LOADING && type != DLConstants.DLCacheType.CACHE.getType()) {
                taskMap.get(i).start();
            }
        }
        // Second pass: WAITING or ERROR non-cache tasks are started, and tasks saved as PAUSE are
        // paused again.
        for (int i = 0; i < taskMap.size(); i++) {
            state = stateCache.get(taskMap.get(i).getTag());
            savedStatus = TextUtils.isEmpty(state) ? -1 : Integer.parseInt(state);
            if (savedStatus == -1) {
                taskMap.get(i).pause();
            }
            type = taskMap.get(i).getProgress().cacheType;
            if ((savedStatus == Progress.WAITING || savedStatus == Progress.ERROR) && type != DLConstants.DLCacheType.CACHE.getType()) {
                taskMap.get(i).start();
            }
            if (savedStatus == Progress.PAUSE) {
                taskMap.get(i).pause();
            }
        }
        // Cleared at the end, so a second restore without a new save pauses every task.
        stateCache.clear();
    }

    /* 恢复并返回所有项目 */
    public List<Progress> restoreAll() {
        // Tasks held in memory are paused and discarded, and the list is rebuilt from every stored record.
        if (taskMap != null && taskMap.size() != 0) {
            // Pausing before clear means no dropped task keeps running untracked.
            pauseAll();
            taskMap.clear();
        }
        List<Progress> progressList = DownloadManager.getInstance().getAll();
        for (Progress progress : progressList) {
            // If storage holds two records with the same tag, only the first becomes a task; the
            // list returned still holds both.
            IDLTask task = findTask(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                taskMap.add(task);
            }
            task.register(this);
        }
        return progressList;
    }

    /* 恢复某个下载任务 */
    public IDLTask restoreTask(String tag) {
        // Same lookup-or-build steps as createTask.
        IDLTask task = findTask(tag);
        if (task == null) {
            Progress p = DownloadManager.getInstance().get(tag);
            if (p == null) {
                task = new DownloadTask(tag);
                taskMap.add(task);
            } else {
                task = new DownloadTask(p);
                taskMap.add(task);
            }
        }
        task.register(this);
        return task;
    }

    //根据tag查找任务
    private IDLTask findTask(String tag) {
        // The isEmpty check sits in the loop condition, so a null or empty tag ends the loop at
        // once and yields null; otherwise the first task with an equal tag wins.
        for (int i = 0; !TextUtils.isEmpty(tag) && i < taskMap.size(); i++) {
            if (tag.equals(taskMap.get(i).getProgress().tag)) {
                return taskMap.get(i);
            }
        }
        return null;
    }

    // 从任务池中移除
    private void removeFromTaskMap(String tag) {
        // Unlike findTask, this removes every task with the tag; iterating backwards keeps indexes
        // valid after each removal.
        for (int i = taskMap.size() - 1; !TextUtils.isEmpty(tag) && i >= 0; i--) {
            if (tag.equals(taskMap.get(i).getProgress().tag)) {
                taskMap.remove(i);
            }
        }
    }

    /* 开启/暂停 单项 */
    public void startOrPauseTask(String tag) {
        if (!validateTaskMap()) {
            return;
        }
        IDLTask task = findTask(tag);
        if (task != null) {
            // Only PAUSE starts the task and only LOADING or WAITING pauses it; any other status,
            // such as FINISH or ERROR, is left alone.
            if (task.getProgress().status == Progress.PAUSE) {
                startTask(tag);
            } else if (task.getProgress().status == Progress.LOADING
                    || task.getProgress().status == Progress.WAITING) {
                pauseTask(tag);
            }
        }
    }

    /* 开启单项 */
    public void startTask(String tag) {
        if (!validateTaskMap()) {
            return;
        }
        IDLTask task = findTask(tag);
        if (task != null) {
            task.start();
        }
    }

    /* 开启所有任务 */
    public void startAll() {
        if (!validateTaskMap()) {
            return;
        }
        // Skips finished tasks and every CACHE-type task.
        for (int i = 0; i < taskMap.size(); i++) {
            if (taskMap.get(i).getProgress().status != Progress.FINISH
                    && taskMap.get(i).getProgress().cacheType == DLConstants.DLCacheType.DOWNLOAD.getType()) {
                taskMap.get(i).start();
            }
        }
    }

    /* 停止单项 */
    public void pauseTask(String tag) {
        if (!validateTaskMap()) {
            return;
        }
        IDLTask task = findTask(tag);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Tasks with empty tags are skipped in both passes.
     */
    private void pauseTasks(List<Progress> progresses) {
        if (!validateTaskMap() || progresses == null) {
            return;
        }
        IDLTask task;
        for (Progress progress : progresses) {
            if (TextUtils.isEmpty(progress.tag)) {
                continue;
            }
            task = findTask(progress.tag);
            // Non-loading tasks are paused in the first pass and loading ones in the second, the
            // same order pauseAll uses.
            if (task != null && task.getProgress().status != Progress.LOADING) {
                task.pause();
            }
        }
        for (Progress progress : progresses) {
            if (TextUtils.isEmpty(progress.tag)) {
                continue;
            }
            task = findTask(progress.tag);
            if (task != null && task.getProgress().status == Progress.LOADING) {
                task.pause();
            }
        }
    }

    /* 停止所有 */
    public void pauseAll() {
        if (!validateTaskMap()) {
            return;
        }
        // Null entries are skipped in both passes; the first pass pauses every task not LOADING,
        // the second the ones still LOADING.
        for (IDLTask task : taskMap) {
            if (task == null || task.getProgress().status == Progress.LOADING) {
                continue;
            }
            task.pause();
        }
        for (IDLTask task : taskMap) {
            if (task == null || task.getProgress().status != Progress.LOADING) {
                continue;
            }
            task.pause();
        }
    }


    /* 保存任务状态到缓存 */
    public void saveStateToCache() {
        if (validateTaskMap()) {
            for (int i = 0; i < taskMap.size(); i++) {
                // Overwrites any earlier saved state for the same tag.
                stateCache.put(taskMap.get(i).getTag(), String.valueOf(taskMap.get(i).getProgress().status));
            }
        }
    }

    /* 解注 */
    public void detach(ProgressListener callBack) {
        // callBackListeners is assigned in the constructor, so this check always passes.
        if (callBackListeners != null) {
            callBackListeners.remove(callBack);
        }

    }

    /* taskMap 是否合法 */
    private boolean validateTaskMap() {
        return !(taskMap == null || taskMap.size() == 0);
    }

    /**
     * Divides by 256 * 1024 = 262144 and truncates: position 600000 gives page 2.
     */
    private static int getPageFromPosition(long position) {
        return (int) (position / (256 * 1024));
    }

    /**
     * Returns null when no task has letUUID as its tag, or when its items list is null or has no
     * item with this tag.
     */
    public TaskItem getIjkSyncItem(String letUUID, String tag) {
        List<TaskItem> items;
        if (getInstance().getTask(letUUID) == null) {
            return null;
        }
        items = getInstance().getTask(letUUID).getProgress().items;
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).tag.equals(tag)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public void onDLStart(Progress progress) {
        // Each forwarding method calls every registered listener on the caller's thread; with none
        // registered the event is dropped.
        for (ProgressListener cb : callBackListeners) {
            cb.onDLStart(progress);
        }
    }

    @Override
    public void onDLPause(Progress progress) {
        for (ProgressListener cb : callBackListeners) {
            cb.onDLPause(progress);
        }
    }

    @Override
    public void onDLProgress(Progress progress) {
        for (ProgressListener cb : callBackListeners) {
            cb.onDLProgress(progress);
        }
    }

    @Override
    public void onDLError(Progress progress) {
        for (ProgressListener cb : callBackListeners) {
            cb.onDLError(progress);
        }
    }

    @Override
    public void onDLFinish(Progress progress) {
        for (ProgressListener cb : callBackListeners) {
            // The status copy runs once for each registered listener, just before that listener is
            // called, and not at all when none is registered.
            resetTaskMap(progress);
            cb.onDLFinish(progress);
        }
    }

    /**
     * Copies the finished status into the first in-memory task whose tag matches, so later status
     * checks such as startAll and getAllDowning see it even when the event carries a different
     * Progress object.
     */
    private void resetTaskMap(Progress progress){
        for (IDLTask task : taskMap) {
            if (task.getProgress().tag.equals(progress.tag)){
                task.getProgress().status = progress.status;
                break;
            }
        }

    }

    @Override
    public void onDLWaiting(Progress progress) {
        for (ProgressListener cb : callBackListeners) {
            cb.onDLWaiting(progress);
        }
    }

    @Override
    public void onDLDelete(Progress progress) {
        for (ProgressListener cb : callBackListeners) {
            cb.onDLDelete(progress);
        }
    }

    @Override
    public void onInfo(int type, String msg) {
        for (ProgressListener cb : callBackListeners) {
            cb.onInfo(type, msg);
        }
    }

    @Override
    public void onFetchDataSuccess(List<SessionInfo> sessionInfo, String preName, String fileSuffix) {
        for (ProgressListener cb : callBackListeners) {
            cb.onFetchDataSuccess(sessionInfo, preName, fileSuffix);
        }
    }

    @Override
    public void onFetchDataFailed(String message) {
        for (ProgressListener cb : callBackListeners) {
            cb.onFetchDataFailed(message);
        }
    }

    @Override
    public void onDLItemFinish(String letUUID, String letUrl) {
        for (ProgressListener cb : callBackListeners) {
            cb.onDLItemFinish(letUUID, letUrl);
        }
    }
}
