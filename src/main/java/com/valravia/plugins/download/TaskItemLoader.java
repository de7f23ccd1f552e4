/*
 * Turns an asynchronous fetch into a blocking call. getTaskItem resets the flag and the results,
 * calls the subclass's getData, then waits on the lock until a setData overload sets isResult and
 * notifies. A subclass must eventually call one of the setData overloads after each getData, or
 * the calling thread waits indefinitely.
 */
package com.valravia.plugins.download;

import com.valravia.plugins.download.util.DownloadLock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说        明：获取数据的基类
 */

public abstract class TaskItemLoader implements OnTaskItemLoader,Serializable {

    /**
     * 错误信息，供子类使用
     */
    protected String info = "";
    private DownloadLock lock = new DownloadLock();
    private List<TaskItem> list = new ArrayList<>();
    /**
     * Wait condition shared with setData; if setData runs before the wait begins, the loop sees it
     * is already true and does not block.
     */
    boolean isResult;
    @Override
    public List<TaskItem> getTaskItem() {
        isResult = false;
        list.clear();
        getData();
        synchronized (lock) {
            try {
                //等待子类通过setData回传结果
                while (!isResult) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // On interrupt it restores the thread's interrupt flag and returns whatever the
                // list holds, which may be empty.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        return list;
    }

    /**
     * 获取数据，完成后调用setData
     */
    public abstract void getData();

    /**
     * 子类将数据传进来
     */
    @SuppressWarnings("unchecked")
    protected void setData(List list) {
        // A null or empty list leaves the results empty but still releases the waiting caller.
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        isResult = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * 子类将数据传进来
     */
    protected void setData(String info) {
        // Error path: keeps the message in info for the subclass and releases the caller with an
        // empty result list.
        this.info = info;
        isResult = true;
        synchronized (lock) {
            lock.notify();
        }
    }



    /**
     * 提供默认值
     */
    @Override
    public int getDefinition() {
        return 0;
    }

    /**
     * 默认无任何后缀名
     */
    @Override
    public String getSuffix() {
        return null;
    }
}
