/*
 * Process-wide singleton that passes download events on to each registered OnLoadListener in
 * registration order. Every event method first drops the call when its id, task or text is null or
 * empty, then forwards the same arguments. The event methods are synchronized on the instance, so
 * events reach listeners one at a time.
 */
package com.valravia.plugins.download;

import android.text.TextUtils;

import com.valravia.plugins.download.interfaces.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 说        明：观察者管理
 */

class ObserverManager {

    /**
     * Registration order is delivery order. register does not check for duplicates, so a listener
     * added twice gets every event twice.
     */
    public List<OnLoadListener> listListener = new ArrayList<>();

    public static ObserverManager getInstance() {
        return Manager.OBSERVER_MANAGER;
    }

    /**
     * Holder class: the instance is created once, on the first getInstance call, under the JVM's
     * class-initialization rules.
     */
    private static class Manager {
        public static final ObserverManager OBSERVER_MANAGER = new ObserverManager();
    }

    public void register(OnLoadListener listener) {
        if (listener != null) {
            listListener.add(listener);
        }
    }

    /**
     * Removes every listener, not just one.
     */
    public void unregister() {
        listListener.clear();
    }

    public synchronized void onAddTask(DownloadTask task){
        if(task == null || TextUtils.isEmpty(task.taskId)) {
            return;
        }
        for(OnLoadListener onLoadListener:listListener){
            onLoadListener.onAddTask(task);
        }
    }
    /**
     * 开始下载
     */
    public synchronized void onStart(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onStart(taskId);
        }
    }

    /**
     * 下载错误
     */
    public synchronized void onFailed(String taskId, int code, String message) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onFailed(taskId, code, message);
        }
    }

    /**
     * 下载暂停
     */
    public synchronized void onStop(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onStop(taskId);
        }
    }

    /**
     * 下载中
     */
    public synchronized void onProgress(String taskId, long speed, long downloadSize, long totalSize) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onProgress(taskId, speed, downloadSize, totalSize);
        }
    }

    /**
     * 下载完成
     */
    public synchronized void onComplete(DownloadTask task, long downloadSize, long totalSize) {
        if(task == null || TextUtils.isEmpty(task.taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onComplete(task, downloadSize, totalSize);
        }
    }

    /**
     * 出错信息
     */
    public synchronized void onError(String info) {
        // Checks the message text itself, since this event carries no task id.
        if (TextUtils.isEmpty(info)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onError(info);
        }
    }

    /**
     * 删除某些任务
     */
    public synchronized void onDelete(String id){
        if (TextUtils.isEmpty(id)) {
            return;
        }
        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onDelete(id);
        }
    }

    /**
     * 状态转变监听
     * @param taskId 下载任务的ID值
     * @param state 下载状态的值
     */
    public synchronized void onStateChange(String taskId, int state){
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onStateChange(taskId,state);
        }
    }

    public synchronized void onRetry(String taskId, int retryCount){
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        for (OnLoadListener onLoadListener : listListener) {
            onLoadListener.onRetry(taskId,retryCount);
        }
    }
}
