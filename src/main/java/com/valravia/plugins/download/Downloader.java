/*
 * Acts as the single entry point of the download module. One shared instance stores the context
 * and config in DownloadConstants and records the current network type. It also listens for
 * connectivity changes to start or stop all downloads. Task operations go to a DownloadDispatcher,
 * while new tasks are first saved through the DAO layer. getInstance must run before any other
 * call, and release tears the instance down so the next getInstance builds a fresh one.
 */
package com.valravia.plugins.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valravia.plugins.download.db.DownloadDaoManager;
import com.valravia.plugins.download.interfaces.OnLoadListener;
import com.valravia.plugins.download.util.DownloadConfig;
import com.valravia.plugins.download.util.DownloadConstants;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class Downloader {


    private static final String TAG = Downloader.class.getSimpleName();
    private static Downloader downloader = null;

    private ObserverManager observerManager;
    private DownloadDispatcher dispatcher;
    private ObserverConfusionManager observerConfusionManager;
    private Application context;

    /**
     * A null config is replaced by a default DownloadConfig, so DownloadConstants.getConfig() is
     * non-null for the setters below.
     */
    private Downloader(Application context, DownloadConfig config) {
        this.context = context;
        if (config == null) {
            config = new DownloadConfig();
        }
        DownloadConstants.setContext(this.context);
        DownloadConstants.setConfig(config);

        // Here NETTYPE takes the platform type constant, e.g. TYPE_WIFI (1) or TYPE_MOBILE (0), or
        // -1 with no active network; the receiver later overwrites it with its own 1/0/-1 codes.
        if (getNetInfo() == null) {
            DownloadConstants.NETTYPE = -1;
        } else {
            DownloadConstants.NETTYPE = getNetInfo().getType();
        }
        dispatcher = new DownloadDispatcher();
        observerManager = ObserverManager.getInstance();

        observerConfusionManager= ObserverConfusionManager.getInstance();

        // Registering here works because mBroadcastReceiver is set by a field initializer, which
        // Java runs before this constructor body.
        registerNetStateReceiver();
    }


    private void startDownloading() {
        dispatcher.startDownloading();
    }

    private NetworkInfo getNetInfo() {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    /**
     * Only the first call uses its arguments; later calls ignore both and return the existing
     * instance until release clears it.
     */
    public static Downloader getInstance(Application context,DownloadConfig config) {
        if (downloader == null) {
            synchronized (Downloader.class) {
                if (downloader == null) {
                    downloader = new Downloader(context, config);
                }
            }
        }
        return downloader;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            NetworkInfo info = getNetInfo();
            if (info != null && info.isAvailable()) {
                // Download on wifi, or on mobile data only when flow download is allowed
                if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                        (DownloadConstants.getConfig() != null && DownloadConstants.getConfig().isFlowDownload())) {
                    // 1 means downloading is allowed, so it is also set on mobile data when flow
                    // download is on.
                    DownloadConstants.NETTYPE = 1;
                    startDownloading();

                } else {
                    // A network that doesn't allow downloading stops all tasks through the
                    // dispatcher rather than pausing them.
                    DownloadConstants.NETTYPE = 0;
                    stopAll();
                }
            } else {
                DownloadConstants.NETTYPE = -1;
                stopAll();

            }
        }
    };


    /**
     * register
     * Registration network monitoring
     */
    protected void registerNetStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    protected void unregisterNetStateReceiver() {
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }


    /*
      设置OnLoadListener监听
       */
    public void registerListener(OnLoadListener listener) {
        if (observerManager != null) {
            observerManager.register(listener);
        }
    }

    /**
     * 设置最大下载数
     *
     * @param count
     */
    public void setMaxDownloadingThread(int count) {
        DownloadConstants.getConfig().setMaxThreadCount(count);
    }

    /**
     * 设置是否开启流量下载
     *
     * @param allowFlowLoad
     */
    public void allowFlowDownload(boolean allowFlowLoad) {
        DownloadConstants.getConfig().setFlowDownload(allowFlowLoad);

    }

    /**
     * 添加多个下载任务
     *
     * @param tasks
     */
    public void add(List<DownloadTask> tasks) {
        // A null or empty list does nothing; each task goes through the single-task checks.
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                add(task);
            }
        }
    }

    /**
     * 添加一个下载任务
     *
     * @param task
     */
    public void add(DownloadTask task) {

        // Tasks without an id, or with neither a loader nor items, are dropped silently.
        if (task == null) return;
        if (TextUtils.isEmpty(task.taskId)) return;
        if (task.taskItemLoader == null && task .taskItems == null) return;
        task.outPutObject();
        // The lookup is by taskId plus user, so the same id can exist once per user. An existing
        // match makes the whole add a no-op, neither saving nor enqueuing the task again.
        DownloadTask item = DownloadDaoManager.getInstance(context).getDao().query(task.taskId,task.user);
        if (item == null) {
            // The task is written to the main table and to the downloading_task table before the
            // dispatcher receives it.
            DownloadDaoManager.getInstance(context).getDao().add(task);
            DownloadDaoManager.getInstance(context).getDownloadingTaskDao().add(task);
            dispatcher.enqueue(task);
        }
    }
    /**
     *  获取所有的任务
     * @return
     */
    public List<DownloadTask> getAllTask(){
        return dispatcher.getAllTask();

    }

    /**
     * 人为控制停止、下载
     *
     * @param task
     */
    public void startOrPause(DownloadTask task) {
        if (task == null) return;

        dispatcher.startOrPause(task);


    }

    /**
     * 获取正在下载的task
     * @return
     */
    public List<DownloadTask> getDowningTask() {
        return dispatcher.getDowningTask();
    }

    /**
     * 开始下载所有任务
     */
    public synchronized void startAll() {
        dispatcher.startAll();
    }

    /**
     * 暂停下载所有任务
     */
    public synchronized void pauseAll() {
        dispatcher.pauseAll();
    }

    /**
     * 停止下载所有任务,仅供内部使用
     */
    private synchronized void stopAll() {
        // Used only by the network receiver. Like startAll and pauseAll, it locks this instance,
        // so these three don't interleave.
        dispatcher.stopAll();
    }
    /**
     * 删除所有下载任务
     */
    public void deleteAll() {
        dispatcher.deleteAll();
    }

    /**
     * 删除一个下载任务
     *
     * @param task
     */
    public void delete(DownloadTask task) {
      dispatcher.delete(task);
    }


    /**
     * 回收资源
     */
    public void release() {
        // Listeners and the network receiver are removed first so no callbacks or
        // network-triggered starts follow. Then the dispatcher is released, and the static
        // reference is cleared so a later getInstance constructs a new instance with a new
        // receiver.
        ObserverManager.getInstance().unregister();
        unregisterNetStateReceiver();
        dispatcher.resease();
        context = null;
        downloader = null;
        DownloadConstants.setContext(null);

    }

}
