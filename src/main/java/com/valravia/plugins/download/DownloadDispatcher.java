/*
 * Schedules download tasks onto a limited number of WorkThread instances, keeping three in-memory
 * collections in step with two DAO tables. downloadQueue lists every known task, downloadingQueue
 * lists tasks that are waiting or running (mirrored in the downloading-task table), and
 * runningQueue maps task ids to live threads. Entry points change these collections and write
 * state through setState, then call dispatcher() to start waiting tasks in downloadingQueue order
 * up to getMaxThreadCount(). Each WorkThread reports back through a CompleteListener, which frees
 * the slot, applies the retry rule and starts the next waiting task. The listener callbacks and
 * every protected entry point lock the dispatcher instance, so their changes happen one at a time.
 */
package com.valravia.plugins.download;

import android.text.TextUtils;

import com.valravia.plugins.download.db.DownloadDaoManager;
import com.valravia.plugins.download.util.DownloadConstants;
import com.valravia.plugins.download.util.DownloadFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 说        明：调度器
 */

class DownloadDispatcher {

    //下载中队列
    private volatile Map<String, WorkThread> runningQueue = new ConcurrentHashMap<>();
    /**
     * Every task known for the user: loaded from the main DAO, appended by enqueue and
     * startOrPause, removed on completion or delete. setState also writes the new state into the
     * entry here that has the same id.
     */
    private final Vector<DownloadTask> downloadQueue = new Vector<>();
    //待下载及下载中的任务
    private final Vector<DownloadTask> downloadingQueue = new Vector<>();
    //重试次数
    private final Map<String, Integer> retryCountQueue = new ConcurrentHashMap<>();

    /**
     * Restores the configured user's tasks at once, so DownloadConstants context and config must
     * already be set up before this object is built.
     */
    public DownloadDispatcher() {
        loadTask(DownloadConstants.getConfig().getUser());
    }

    /**
     * Rebuilds both lists from their tables; inPutObject and setItemPath run on every record
     * before it is queued. Tasks from the downloading table stay in downloadingQueue whatever
     * happens next, waiting for startDownloading or startAll if they are not resumed here.
     */
    private synchronized void loadTask(String user) {
        List<DownloadTask> list = DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().queryByUser(user);
        List<DownloadTask> downloadList = DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().queryByUser(user);

        if (list != null && list.size() > 0) {
            for (DownloadTask record : list) {
                record.inPutObject();
                record.setItemPath();
                downloadQueue.add(record);
            }
        }
        if (downloadList != null && downloadList.size() > 0) {
            for (DownloadTask record : downloadList) {
                record.inPutObject();
                record.setItemPath();
                downloadingQueue.add(record);
            }
        }

        //开启自动下载且网络允许时，恢复未完成的下载任务
        if (DownloadConstants.getConfig().isAutoDown() && (DownloadConstants.NETTYPE == 1 || (DownloadConstants.NETTYPE == 0 && DownloadConstants.getConfig().isFlowDownload()))) {
            for (DownloadTask task : downloadingQueue) {
                setState(task, 3, true);
            }
            dispatcher();
        }
    }

    /**
     * Hands out the live Vector, not a copy, so callers see later additions and removals.
     */
    protected synchronized List<DownloadTask> getAllTask() {
        return downloadQueue;
    }

    /**
     * Returns null rather than an empty list when nothing runs; otherwise the task held by each
     * thread, in ConcurrentHashMap iteration order.
     */
    protected synchronized List<DownloadTask> getDowningTask() {
        if (runningQueue.size() < 1) {
            return null;
        }
        List<DownloadTask> list = new ArrayList<>();
        for (Map.Entry<String, WorkThread> entry : runningQueue.entrySet()) {
            WorkThread value = entry.getValue();
            if (value != null) {
                list.add(value.getTask());
            }
        }
        return list;
    }

    /**
     * Three outcomes. A free slot with NETTYPE 1 starts a thread at once (state 0). A full pool
     * marks the task 3 and leaves it waiting in downloadingQueue. A free slot with any other
     * NETTYPE marks it 1 and keeps it out of downloadingQueue, so dispatcher() will not pick it
     * up. Example: limit 2 with one running starts the task; with two running it waits. In all
     * cases the task joins downloadQueue and observers get onAddTask.
     */
    protected synchronized void enqueue(DownloadTask task) {

        if ((runningQueue.size() < DownloadConstants.getConfig().getMaxThreadCount()) && (DownloadConstants.NETTYPE == 1)) {
            task.state = 0;
            WorkThread thread = new WorkThread(task, new CompleteListener());
            setState(task, 0, true);
            runningQueue.put(task.taskId, thread);
            thread.start();
            downloadingQueue.add(task);
        } else if ((runningQueue.size() >= DownloadConstants.getConfig() .getMaxThreadCount())) {
            setState(task, 3, true);
            downloadingQueue.add(task);
        } else if (DownloadConstants.NETTYPE != 1) {
            setState(task, 1,true);
        }

        downloadQueue.add(task);
        ObserverManager.getInstance().onAddTask(task);
    }

    /**
     * Toggles a task. If it is in downloadingQueue (waiting or running) it is removed, its table
     * row deleted and it is paused. Otherwise it is marked 0 and handed to dispatcher(task), which
     * starts it at once, pausing a running task if the pool is full. The retry count is reset
     * first.
     */
    protected synchronized void startOrPause(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.taskId)) {
            return;
        }
        if (retryCountQueue.containsKey(task.taskId)) {
            retryCountQueue.remove(task.taskId);
        }
        if (containTask(task)) {
            //正在下载任务中,直接暂停
            for (DownloadTask task1 : downloadingQueue) {
                if (task1.taskId.equals(task.taskId)) {
                    // The break is required: removing from the Vector inside a for-each and then
                    // continuing would throw ConcurrentModificationException on the next step.
                    downloadingQueue.remove(task1);
                    break;
                }
            }
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
            // A task that was only waiting has no thread, so stop() would not touch its state; it
            // is marked 1 here with notification. A running task gets state 1 inside stop()
            // instead.
            if (!runningQueue.containsKey(task.taskId)) {
                setState(task, 1, true);
            }
            stop(task);
        } else {
            setState(task, 0, true);
            //判断是否已经存在下载队列中
            DownloadTask data = findQueuedTask(task);
            // A task already listed in downloadQueue keeps its existing entry; only an unknown
            // task is appended to both lists before dispatching.
            if (data == null) {
                downloadingQueue.add(task);
                downloadQueue.add(task);
            }
            dispatcher(task);
        }
    }

    /**
     * Acts only on a running task: its thread is shut down, its state set to 1 without notifying
     * observers, and it is dropped from both runtime collections and the downloading table.
     * dispatcher() runs in every case, so a freed slot goes to the next waiting task.
     */
    protected synchronized void stop(DownloadTask task) {
        WorkThread callback = null;
        if (runningQueue.containsKey(task.taskId)) {
            callback = runningQueue.get(task.taskId);
        }

        if (callback != null) {
            //暂停下载线程
            callback.shutdown();
            setState(task, 1, false);
            //移除等待队列或者下载队列中
            runningQueue.remove(task.taskId);
            downloadingQueue.remove(task);
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
        }
        dispatcher();
    }

    /**
     * Shuts down a running thread through WorkThread.delete(), drops the task from
     * downloadingQueue, then, only if it is listed in downloadQueue, deletes its downloaded files
     * and both table rows and sends onDelete. A task absent from downloadQueue gets no file
     * cleanup or notification.
     */
    protected synchronized void delete(DownloadTask task) {
        if (task != null && !TextUtils.isEmpty(task.taskId) && retryCountQueue.containsKey(task.taskId)) {
            retryCountQueue.remove(task.taskId);
        }
        WorkThread callback = null;
        if (runningQueue.containsKey(task.taskId)) {
            callback = runningQueue.get(task.taskId);
        }
        if (callback != null) {
            callback.delete();
            runningQueue.remove(task.taskId);
            downloadingQueue.remove(task);
        }
        // Removes by taskId, catching an entry that is a different object from the argument but
        // has the same id.
        removeDownloading(task.taskId);
        DownloadTask data = findQueuedTask(task);
        if (data != null) {
            downloadQueue.remove(data);
            //删除已下载的文件
            if (data.pathSet != null) {
                for (String path : data.pathSet) {
                    DownloadFileUtil.deleteFile(path);
                }
            }
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().delete(task.taskId, task.user);
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
            ObserverManager.getInstance().onDelete(task.taskId);
        }
        dispatcher();
    }

    /**
     * 判断是否在下载队列中
     */
    private DownloadTask findQueuedTask(DownloadTask downloadTask) {
        DownloadTask queuedTask = null;
        for (DownloadTask data : downloadQueue) {
            if (data.taskId.equals(downloadTask.taskId)) {
                queuedTask = data;
                break;
            }
        }
        return queuedTask;
    }

    /**
     * This one checks downloadingQueue, which holds waiting and running tasks. findQueuedTask checks
     * downloadQueue instead.
     */
    private boolean containTask(DownloadTask downloadTask) {
        boolean isDown = false;
        for (DownloadTask data : downloadingQueue) {
            if (data.taskId.equals(downloadTask.taskId)) {
                isDown = true;
                break;
            }
        }
        return isDown;
    }

    /**
     * Uses Iterator.remove so removal during traversal does not throw; removes only the first
     * entry with the id and reports whether one was found.
     */
    private boolean removeDownloading(String taskId) {
        Iterator<DownloadTask> iterator = downloadingQueue.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().taskId.equals(taskId)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Fills free slots. It returns at once if the pool is full or downloadQueue is empty;
     * otherwise it walks downloadingQueue in order, skips running tasks, and stops once the limit
     * is reached. Example: limit 3, downloadingQueue [A running, B, C, D] starts B and C and
     * returns before D.
     */
    private synchronized void dispatcher() {
        if ((runningQueue.size() >= DownloadConstants.getConfig().getMaxThreadCount()) || downloadQueue.isEmpty()) {
            return;
        }
        for (int i = 0; i < downloadingQueue.size() && i < downloadingQueue.size(); i++) {
            DownloadTask task = downloadingQueue.get(i);
            if (task != null && !runningQueue.containsKey(task.taskId)) {
                // A waiting task with no downloadQueue counterpart is skipped. The thread receives
                // the downloadQueue instance, and setState still updates that instance by id.
                DownloadTask queuedTask = findQueuedTask(task);
                if (queuedTask != null) {
                    WorkThread thread = new WorkThread(queuedTask, new CompleteListener());
                    setState(task, 0, true);
                    runningQueue.put(task.taskId, thread);
                    thread.start();
                }
                if (runningQueue.size() >= DownloadConstants.getConfig().getMaxThreadCount()) {
                    //最大下载数量了
                    return;
                }
            }
        }
    }

    /**
     * Starts the given task unless it already runs, putting it into downloadingQueue and the
     * downloading table if it is missing. When the pool is full, one running task is paused to
     * make room.
     */
    private synchronized void dispatcher(DownloadTask downloadTask) {
        //保证运行队列中没有
        if (!runningQueue.containsKey(downloadTask.taskId)) {
            if (!containTask(downloadTask)) {
                downloadingQueue.add(downloadTask);
                if (DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().query(downloadTask.taskId, downloadTask.user) == null) {
                    DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().add(downloadTask);
                }
            }

            //判断是否达到同时下载的上限了,如果是,则停止第一个下载任务
            if (runningQueue.size() >= DownloadConstants.getConfig().getMaxThreadCount()) {
                // Pauses the first entry in ConcurrentHashMap iteration order, which is not start
                // order, so the paused task is not necessarily the oldest. It stays in
                // downloadingQueue with state 1. Removing during this iteration does not throw for
                // ConcurrentHashMap, and the break limits it to one.
                for (Map.Entry<String, WorkThread> entry : runningQueue.entrySet()) {
                    WorkThread value = entry.getValue();
                    if (value != null) {
                        value.shutdown();
                        setState(value.getTask(), 1, false);
                    }
                    runningQueue.remove(entry.getKey());
                    break;
                }
            }

            //开始下载线程
            WorkThread thread = new WorkThread(downloadTask, new CompleteListener());
            setState(downloadTask, 0, true);
            runningQueue.put(downloadTask.taskId, thread);
            thread.start();


        }

    }

    //开始全部下载
    protected synchronized void startAll() {
        for (DownloadTask task : downloadQueue) {
            setState(task, 3, true);
            if(!downloadingQueue.contains(task)) {
                downloadingQueue.add(task);
                if (DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().query(task.taskId, task.user) == null) {
                    DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().add(task);
                }
            }
        }
        dispatcher();
    }

    //开始下载
    protected synchronized void startDownloading() {
        dispatcher();
    }

    //暂停全部
    protected synchronized void pauseAll() {
        retryCountQueue.clear();
        if (runningQueue.size() > 0) {
            for (Map.Entry<String, WorkThread> entry : runningQueue.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().shutdown();
                }
                setState(entry.getValue().getTask(),1, false);
            }

            //清空下载队列
            runningQueue.clear();
        }

        for (DownloadTask downloadTask : downloadingQueue) {
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(downloadTask.taskId, downloadTask.user);
        }
        downloadingQueue.clear();

        for (DownloadTask task : downloadQueue) {
            setState(task, 1, true);
        }
    }
    /**
     * Stops threads but keeps downloadingQueue and its table rows, so startDownloading can later
     * resume the same tasks. Only waiting or running tasks with a downloadQueue counterpart are
     * set to 1 with notification.
     */
    protected synchronized void stopAll() {
        retryCountQueue.clear();
        if (runningQueue.size() > 0) {
            for (Map.Entry<String, WorkThread> entry : runningQueue.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().shutdown();
                }
                setState(entry.getValue().getTask(), 1, false);
            }
            //清空下载队列
            runningQueue.clear();
        }

        for (DownloadTask downloadTask : downloadingQueue) {
            DownloadTask data = findQueuedTask(downloadTask);
            if (data != null) {
                setState(downloadTask, 1, true);
            }
        }

    }

    //删除所有下载任务
    protected synchronized void deleteAll() {
        retryCountQueue.clear();
        //清空下载队列
        if (runningQueue.size() > 0) {
            for (Map.Entry<String, WorkThread> entry : runningQueue.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().delete();
                }
            }
            //清空下载队列
            runningQueue.clear();
        }
        for (DownloadTask downloadTask : downloadingQueue) {
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(downloadTask.taskId, downloadTask.user);
        }
        downloadingQueue.clear();
        for (DownloadTask task : downloadQueue) {
            //删除已下载的文件
            if (task.pathSet != null) {
                for (String path : task.pathSet) {
                    DownloadFileUtil.deleteFile(path);
                }
            }
            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().delete(task.taskId, task.user);
            ObserverManager.getInstance().onDelete(task.taskId);
        }
        downloadQueue.clear();
    }

    /**
     * 设置状态并且通知监听
     */
    private synchronized void setState(DownloadTask task, int state, boolean isNotify) {
        if(task == null || TextUtils.isEmpty(task.taskId)) {
            return;
        }
        task.state = state;
        for (DownloadTask tasks : downloadQueue) {
            if (tasks.taskId.equals(task.taskId)) {
                tasks.state = state;
            }
        }
        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().update(task);
        if (isNotify) {
            ObserverManager.getInstance().onStateChange(task.taskId, state);
        }
    }

    /**
     * Shuts down threads and clears memory only; no state or table rows are written, so the
     * persisted tasks are still there for the next loadTask.
     */
    public void resease() {
        if (runningQueue.size() > 0) {
            for (Map.Entry<String, WorkThread> entry : runningQueue.entrySet()) {
                entry.getValue().shutdown();
            }
            runningQueue.clear();
        }
        downloadingQueue.clear();
        downloadQueue.clear();
        retryCountQueue.clear();
    }

    /**
     * Every started WorkThread gets its own instance. Its callbacks lock the outer dispatcher, so
     * they cannot interleave with the entry points.
     */
    private class CompleteListener implements OnTaskDownloadListener {

        @Override
        public void onComplete(DownloadTask task) {
            synchronized (DownloadDispatcher.this) {
                if(task != null && !TextUtils.isEmpty(task.taskId)) {
                    if (runningQueue.containsKey(task.taskId)) {
                        runningQueue.remove(task.taskId);
                    }

                    if (downloadQueue.contains(task)) {
                        downloadQueue.remove(task);
                    }

                    if (downloadingQueue.contains(task)) {
                        downloadingQueue.remove(task);
                        DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
                    }
                    if (retryCountQueue.containsKey(task.taskId)) {
                        retryCountQueue.remove(task.taskId);
                    }

                    ObserverManager.getInstance().onComplete(task, task.completeSize, task.totalSize);
                }
                // Runs even when the task is null or has no id, so a freed slot is still refilled.
                dispatcher();
            }
        }

        @Override
        public void onPause(DownloadTask task) {
        }

        @Override
        public void onFailed(DownloadTask task) {
            synchronized (DownloadDispatcher.this) {
                if(task != null && !TextUtils.isEmpty(task.taskId)) {
                    if (runningQueue.containsKey(task.taskId)) {
                        runningQueue.remove(task.taskId);
                    }

                    if (retryCountQueue.containsKey(task.taskId)) {
                        if (retryCountQueue.get(task.taskId) >= DownloadConstants.getConfig().getRetryCount()) {
                            //已经重试指定次数了
                            for (DownloadTask downloadTask : downloadQueue) {
                                if (downloadTask.taskId.equals(task.taskId)) {
                                    // Copies state 2, code and message onto the downloadQueue
                                    // entry, which can be a different object from the reported
                                    // task.
                                    downloadTask.state = 2;
                                    downloadTask.code = task.code;
                                    downloadTask.message = task.message;
                                    break;
                                }
                            }

                            if (downloadingQueue.contains(task)) {
                                downloadingQueue.remove(task);
                                DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDownloadingTaskDao().delete(task.taskId, task.user);
                            }
                            DownloadDaoManager.getInstance(DownloadConstants.getContext()).getDao().update(task);
                            ObserverManager.getInstance().onFailed(task.taskId, task.code, task.message);

                            dispatcher();
                        } else {
                            //小于指定次数的重试
                            task.state = 0;
                            retryCountQueue.put(task.taskId, retryCountQueue.get(task.taskId) + 1);
                            ObserverManager.getInstance().onRetry(task.taskId, retryCountQueue.get(task.taskId));
                            // dispatcher(task) restarts the task at once in the slot it just
                            // freed, so a retry goes ahead of tasks already waiting.
                            dispatcher(task);
                        }
                    } else {
                        task.state = 0;
                        retryCountQueue.put(task.taskId, 1);
                        ObserverManager.getInstance().onRetry(task.taskId, retryCountQueue.get(task.taskId));
                        dispatcher(task);
                    }
                }else {
                    dispatcher();
                }
            }
        }
    }
}
