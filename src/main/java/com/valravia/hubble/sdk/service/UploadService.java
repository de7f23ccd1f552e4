/*
 * Runs a background Android service that takes analytics messages from a bound IMessageManager
 * binder and uploads them to the server in batches. Binder calls, network changes and timers
 * mostly just post a code to one HandlerThread, and its ServiceHandler does the queueing, database
 * writes and send decisions. Each message is stamped, stored in the database and pushed onto the
 * head of an in-memory list. sendMessageToServer then weighs the report mode, connectivity and a
 * count threshold before batchSend uploads the newest batch, and the batch callback either deletes
 * the sent rows or retries and raises the threshold. Live-play data goes out as single requests
 * that fall back into the queue on failure, while a server timestamp fetch, device info and
 * installed-app reports, and the performance and instant clients run beside the main queue.
 */
package com.valravia.hubble.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.HubbleClient;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.IMessageManager;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.instant.InstantHubbleFactory;
import com.valravia.hubble.sdk.instant.InstantMessage;
import com.valravia.hubble.sdk.mananger.DBManager;
import com.valravia.hubble.sdk.mananger.DeviceInfoExceptionHandler;
import com.valravia.hubble.sdk.mananger.FingerPrintManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DeviceInfoSendConfigModel;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.InstalledSendConfigModel;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.model.TsModel;
import com.valravia.hubble.sdk.shunt.performance.PerformanceHubbleFactory;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;
import com.valravia.hubble.sdk.utils.BuglyUtil;
import com.valravia.hubble.sdk.utils.CommonSpUtil;
import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.FileUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MessageSpHelper;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * @Description:Hubble上报服务
 */
public class UploadService extends Service {
    private static final String TAG = UploadService.class.getSimpleName();
    /**
     * The what codes for ServiceHandler messages. Each poster method pairs with one case in
     * handleMessage, so a new code needs both a poster and a case.
     */
    private final int MESSAGE_TYPE_ADD_MESSAGE = 0;//添加message
    private final int MESSAGE_TYPE_SEND_MESSAGE = 1;//发送message
    private final int MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE = 2;//定时上报message
    private final int MESSAGE_TYPE_SEND_DATABASE_MESSAGE = 3;//发送DB的message
    private final int MESSAGE_TYPE_SEND_SINGLE_MESSAGE = 4;//发送单独的message(无序列化，无db存储，直接上报)
    private final int MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP = 5;
    private final int MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG = 6;
    private final int MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG = 7;
    private final int MESSAGE_TYPE_SEND_DEVICE_INFO = 8;
    private final int MESSAGE_TYPE_SEND_INSTALLED_LIST = 9;
    private final int MESSAGE_TYPE_SEND_PERFORMANCE = 10;
    private final int MESSAGE_TYPE_SEND_PERFORMANCE_DB = 11;
    private final int MESSAGE_TYPE_SEND_PERFORMANCE_TIME_TASK_START = 12;
    private final int MESSAGE_TYPE_SEND_PERFORMANCE_TIME_TASK_STOP = 13;
    private final int MESSAGE_TYPE_SEND_INSTANT = 14;
    private final int MESSAGE_TYPE_SEND_INSTANT_DB = 15;

    /**
     * Intent extra key read in onBind. Its value must be a HubbleDeployType constant name, because
     * valueOf throws on any other string.
     */
    public static final String BUNDLE_DATA_DEPLOY_MODE = "bundle_data_deploy_mode";//部署方式

    //循环上报默认时间间隔
    private int mInterval = 5 * 60 * 1000;//5分钟

    /**
     * With the value 2, a failing upload is retried twice through non-forced sends. The third
     * consecutive failure resets the counter and raises mDelay instead.
     */
    private final int RETRY_MAX_COUNT = 2;//失败重试的最大次数
    private int mRetryCount;//上传失败的重试次数
    /**
     * The base count that a non-forced send waits for in delay mode and on non-WiFi connections in
     * wifiRealTime. The real threshold is this value plus mDelay.
     */
    private int mDelayCount = 5;//启动上报的消息数量
    /**
     * Extra count added to the send threshold once retries run out. It is reset to 0 on the next
     * successful batch.
     */
    private int mDelay;//延时数
    /**
     * 批量上报的最大条数。若DB中的Message较多，分批上报。
     */
    private int mReportCount = 5;
    /**
     * Keeps only one batch in flight. It is set at the top of sendMessageToServer and cleared on
     * every path that doesn't send, as well as by the batch callback. sendMessageByDatabase also
     * does nothing while it is set.
     */
    private boolean isSending;//是否正在上报消息
    /**
     * Added to the overflow when onFailed raises mDelay. It is computed once in onCreate, where
     * mDelayCount still holds its default 5, so it starts at 2; setDelayCount doesn't recompute
     * it.
     */
    private int delayUpperLimit = 2;//延时上报的队列头部的偏移量
    private CommonSpUtil commonSp;
    /**
     * In-memory send queue, newest first. addMessageToList inserts at index 0, rows reloaded by
     * sendMessageByDatabase go to the tail, and batchSend takes from the head.
     */
    private List<Message> messageList;
    private MessageSpHelper mMessageSp;
    /**
     * Written in onCreate and read from binder threads and network callbacks. Every poster checks
     * it for null and quietly drops the request while it is unset.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    /**
     * The most recent timer tick message; it is replaced each time the timer is armed.
     */
    private android.os.Message intervalMsg;
    /**
     * Until setReportMode is called, WiFi uploads at any count and other connections wait for the
     * threshold.
     */
    private ReportMode mReportMode = ReportMode.wifiRealTime;
    /**
     * Starts true, so no start event goes out until the binder's sendAppStartEvent resets it. It
     * is set back to true once the event has been queued.
     */
    private AtomicBoolean appStartEventSent = new AtomicBoolean(true);
    /**
     * Both clients are created by the first runnable that onCreate posts to the worker and stay
     * null before that, which is why every helper that uses them checks for null.
     */
    private HubbleClient<PerformanceMsg, Message> mPerformanceClient;
    private HubbleClient<InstantMessage, Message> mInstantHubbleClient;
    // Create DBManager in the worker thread !!!!
    private DBManager mDbManager;

    public UploadService() {
    }

    /**
     * Runs after onCreate, so mServiceHandler already exists and the timestamp fetch posted here
     * queues behind the database setup runnable. The deploy mode must be set before initApiHost so
     * the right host is chosen. The crash reporter's debug flag is on for any mode other than
     * Release.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Bundle extras = intent.getExtras();

        //根据部署方式，决定debug或release接口地址
        if (extras != null && extras.containsKey(BUNDLE_DATA_DEPLOY_MODE)) {
            String targetName = extras.getString(BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Release.name());
            HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.valueOf(targetName);
        }
        UrlConstants.initApiHost();
        //初始化Bugly
        BuglyUtil.init(this, HubbleConstants.HubbleDeployType.Release != HubbleStatisticsSDK.hubbleDeployType);
        //fetch remote timestamp
        fetchRemoteTs(false, false, null);
        // Binder methods run on binder threads. Most of them only set a field or post to
        // ServiceHandler, so database and list work stays on the worker thread.
        return new IMessageManager.Stub() {
            @Override
            public void addMessage(Message message) throws RemoteException {
                UploadService.this.addMessage(message);
            }

            // When online, the map is posted for a direct single request. When offline, it becomes
            // a PLAY message tagged with topic and failure reason and goes through the persistent
            // queue; the addMessage called here is the stub's own, which forwards to the service.
            @Override
            public void singleSend(Map paramsMap) throws RemoteException {
                if (NetworkUtil.isConnected())
                    UploadService.this.singleSend((HashMap<String, String>) paramsMap);
                else {//断网时，直播数据的打点应该存起来
                    Message message = paramsConvertMessage(EventType.PLAY.getType(), (HashMap<String, String>) paramsMap);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("topic", "video_info");
                    params.put("failure_reason", "network not connected");
                    message.setExtraParam(params);
                    addMessage(message);
                }
            }

            // Defers the database flush until the worker queue is idle, so it runs after pending
            // work such as database setup. The idle handler returns false so it runs only once.
            // Looper.getQueue needs API 23, so older systems fall back to a fixed 3-second delay.
            // Nothing happens before mServiceLooper is set.
            @Override
            public void sendDBMessage() throws RemoteException {
                if (mServiceLooper != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mServiceLooper.getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                UploadService.this.sendDBMessage();
                                return false;
                            }
                        });
                    } else {
                        mServiceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UploadService.this.sendDBMessage();
                            }
                        }, 3000);
                    }
                }
            }

            // Starts both the batch upload timer and the performance client's timer. The
            // performance part is posted so that the client is touched only on the worker thread.
            @Override
            public void startTimerTask() throws RemoteException {
                UploadService.this.startTimerTask();
                UploadService.this.sendPerformanceTimeTaskStart();
            }

            @Override
            public void stopTimerTask() throws RemoteException {
                UploadService.this.stopTimerTask();
                UploadService.this.sendPerformanceTimeTaskStop();
            }

            @Override
            public void setRestrictNetwork(boolean isRestrictNetwork) throws RemoteException {
                NetworkUtil.setRestrictNetwork(isRestrictNetwork);
            }

            @Override
            public void setReportNetwork(int networkType) throws RemoteException {
                NetworkUtil.setNetworkType(networkType);
            }

            @Override
            public void setTimeTaskInterval(int interval) throws RemoteException {
                UploadService.this.setInterval(interval);
            }

            @Override
            public void setReportMode(String mode) throws RemoteException {
                UploadService.this.setReportMode(mode);
            }

            // Takes effect at the next threshold check in sendMessageToServer. delayUpperLimit
            // keeps the value computed in onCreate.
            @Override
            public void setDelayCount(int count) throws RemoteException {
                mDelayCount = count;
            }

            // The value is used directly as the batch size. A value of 0 makes batchSend build an
            // empty list, so nothing is sent and isSending is cleared.
            @Override
            public void setReportCount(int reportCount) throws RemoteException {
                if (reportCount == -1) {//given one boundary case for report error
                    mServiceHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    int crash = 10 / 0;
                                }
                            }
                    );
                }
                mReportCount = reportCount;
            }

            @Override
            public void setDebug(String name) throws RemoteException {
                Logger.setDebug(LogLevel.valueOf(name));
            }

            // Enabling schedules a timestamp fetch 5 minutes out. Its callback then fetches both
            // report configs, which restarts the device info and installed-list checks. The first
            // time collection is allowed, a one-off click event is queued and the preference flag
            // is cleared so the event isn't repeated. Disabling only clears the field, and the two
            // report checks then return at their next run without rescheduling.
            @Override
            public void setEnableCollectUserData(boolean enable) throws RemoteException {
                enableCollectUserData = enable;
                if (enable) {//设置enable属性
                    fetchRemoteTs(true, false, null);

                    if (commonSp.getFirstTimeAllowDataCollection()) {// 首次允许采集数据，记录event
                        HashMap<String, String> customParams = new HashMap<>();
                        customParams.put("event_id", "5565314021091328");
                        Message message = new Message();
                        message.setEventType(EventType.CLICK.getType());
                        message.setMTime(System.currentTimeMillis());
                        message.setParam(customParams);
                        UploadService.this.addMessage(message);
                        commonSp.saveFirstTimeAllowDataCollection(false);
                    }
                }
            }

            // The system info is persisted so updateMessageCommonParams can restore it from
            // preferences when the static copy is missing.
            @Override
            public void setSystemInfo(SystemInfo systemInfo) throws RemoteException {
                HubbleStatisticsSDK.setSystemInfo(systemInfo);
                commonSp.saveSystemInfo(HubbleStatisticsSDK.getSystemInfo());
            }

            // A null info is ignored. Otherwise it becomes the crash reporter's user id, the
            // default_tag app info and the preferences copy that repairAppData falls back on.
            @Override
            public void setDefaultAppInfo(AppInfo appInfo) throws RemoteException {
                if (appInfo == null) return;
                CrashReport.setUserId(appInfo.userId);
                HubbleStatisticsSDK.setAppInfo("default_tag", appInfo);
                commonSp.saveAppInfo(appInfo);
            }

            // Clears the flag first so the service-side method is allowed to send. If no timestamp
            // fetch has finished yet, the event waits until fetchTsCallBack calls
            // sendAppStartEvent again.
            @Override
            public void sendAppStartEvent() throws RemoteException {
                appStartEventSent.set(false);
                UploadService.this.sendAppStartEvent();
            }

            // Applies every setting in this order and ends with a deferred database flush. An
            // unknown report mode or log level name makes valueOf throw, which skips all the steps
            // after it.
            @Override
            public void init(boolean isRestrictNetwork, int networkType, String reportMode, int delayCount, int reportCount, String logLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo appInfo) throws RemoteException {
                setRestrictNetwork(isRestrictNetwork);
                setReportNetwork(networkType);
                setReportMode(reportMode);
                setDelayCount(delayCount);
                setReportCount(reportCount);
                setDebug(logLevel);
                setEnableCollectUserData(enableCollectUserData);
                setSystemInfo(systemInfo);
                setDefaultAppInfo(appInfo);
                sendDBMessage();
            }

            @Override
            public void sendPerformanceMessage(Message msg) throws RemoteException {
                UploadService.this.sendPerformanceMessage(msg);
            }

            // The state value is only logged. Any change while connected flushes the stored
            // messages of the main queue and of the performance and instant clients.
            @Override
            public void onAppStateChanged(int state) throws RemoteException {
                Logger.d(TAG, "onAppStateChanged: " + state);
                if (NetworkUtil.isConnected()) {
                    sendDBMessage();
                    sendPerformanceDBMessage();
                    sendInstantDBMessage();
                }
            }

            // A null message is dropped. Otherwise the message is handed to the worker, which
            // stamps it and passes it to the instant client.
            @Override
            public void sendInstantMessage(Message msg) throws RemoteException {
                if (mServiceHandler != null && msg != null) {
                    android.os.Message message = mServiceHandler.obtainMessage();
                    message.what = MESSAGE_TYPE_SEND_INSTANT;
                    message.obj = msg;
                    mServiceHandler.sendMessage(message);
                }
            }
        };
    }

    /**
     * Posted rather than called directly because the performance client is created on the worker
     * thread and used there.
     */
    private void sendPerformanceTimeTaskStart() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_PERFORMANCE_TIME_TASK_START);
        }
    }

    private void sendPerformanceTimeTaskStop() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_PERFORMANCE_TIME_TASK_STOP);
        }
    }

    private void onSendPerformanceTimeTaskStart() {
        if (mPerformanceClient != null) {
            mPerformanceClient.startUploadMessageTimeTask();
        }
    }

    private void onSendPerformanceTimeTaskStop() {
        if (mPerformanceClient != null) {
            mPerformanceClient.stopUploadMessageTimeTask();
        }
    }

    /**
     * Runs on the worker and stamps the same common fields as the main queue before handing the
     * message to the instant client.
     */
    private void onSendInstantMessage(Message msg) {
        if (mInstantHubbleClient != null) {
            updateMessageCommonParams(msg);
            mInstantHubbleClient.onSendMessage(msg);
        }
    }

    /**
     * A null message is dropped here. The empty-message variant further down is the one that
     * triggers a flush without a message.
     */
    private void sendPerformanceMessage(Message msg) {
        if (mServiceHandler != null) {
            if (msg == null) return;
            android.os.Message message = mServiceHandler.obtainMessage();
            message.what = MESSAGE_TYPE_SEND_PERFORMANCE;
            message.obj = msg;
            mServiceHandler.sendMessage(message);
        }
    }

    private void onSendPerformanceMessage(Message msg) {
        if (mPerformanceClient != null) {
            if (msg == null) return;
            updateMessageCommonParams(msg);
            mPerformanceClient.uploadMessage(msg);
        }
    }

    /**
     * Fills fields that may be missing when a message arrives before the app finished its setup.
     * The app info comes from preferences when the app type is empty, and the system info is
     * restored from preferences only while collection is enabled. Server time is applied only when
     * remoteTimestamp is positive, so 0 (not fetched) and -1 (failed) leave it unset. Example:
     * with server time 1,000,000 captured at elapsed 50,000 and elapsed now 53,000, the habo time
     * is 1,003,000.
     */
    private void updateMessageCommonParams(Message msg) {
        if (TextUtils.isEmpty(msg.getMAppType())) {
            repairAppData(msg);
        }
        if (HubbleStatisticsSDK.getSystemInfo() == null && HubbleStatisticsSDK.getEnableCollectUserData()) {
            HubbleStatisticsSDK.setSystemInfo(commonSp.getSystemInfo());
        }
        if (remoteTimestamp > 0) {
            msg.setMHaboTime(remoteTimestamp + (SystemClock.elapsedRealtime() - systemDrainTime));
        }
    }

    /**
     * The mode name must match a ReportMode constant; valueOf throws IllegalArgumentException
     * otherwise and NullPointerException for null.
     */
    public void setReportMode(String mode) {
        mReportMode = ReportMode.valueOf(mode);
    }

    /**
     * Returns null until DBManager has a session. Callers then skip the database and work from the
     * in-memory list only.
     */
    private MessageDao getMessageDao() {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getMessageDao();
        }
        return null;
    }

    /**
     * Removing pending ticks first keeps a single timer chain even if this is called repeatedly.
     * The first tick fires a full mInterval from now, and handleMessage re-arms every later tick.
     */
    public void startTimerTask() {
        if (mServiceHandler == null) {
            return;
        }
        mServiceHandler.removeMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE);
        intervalMsg = mServiceHandler.obtainMessage();
        intervalMsg.what = MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE;
        // 当延时（时间间隔，也有可能是起始时间）采用了发送，可以有效防止各种定时任务重叠
        mServiceHandler.sendMessageDelayed(intervalMsg, mInterval);
    }

    /**
     * Cancels the pending tick. Since each tick schedules the next one, this ends the chain.
     */
    public void stopTimerTask() {
        if (mServiceHandler == null) {
            return;
        }
        if (mServiceHandler.hasMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE)) {
            mServiceHandler.removeMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE);
        }
    }

    /**
     * 设置上传间隔,同时重置间隔时间
     *
     * @param interval
     */
    private void setInterval(int interval) {
        // Only a running timer is restarted, counting the new interval from now. While the timer
        // is stopped, the value is used at the next startTimerTask. Example: setting 60000 while a
        // tick is pending replaces it with one due 60 seconds later.
        mInterval = interval;
        if (mServiceHandler != null)
            if (mServiceHandler.hasMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE)) {
                startTimerTask();
            }
    }

    /**
     * Builds the shared list and map before the worker starts. The worker's first queued runnable
     * opens the database and creates the performance and instant clients, so any message posted
     * after it finds them ready. The network receiver nudges all three upload paths whenever
     * connectivity returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        commonSp = new CommonSpUtil(this);
        //使用线程安全的列表
        messageList = Collections.synchronizedList(new ArrayList<Message>());
        realTimeDataMap = new ConcurrentHashMap<>();
        // For example, a delay count of 20 would give 4 here, while anything below 10 gives 2.
        if (mDelayCount < 10) {
            delayUpperLimit = 2;
        } else {
            delayUpperLimit = mDelayCount / 5;
        }
        HandlerThread serviceThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        mServiceLooper = serviceThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        // The database is initialised on the worker thread, as the field comment requires,
        // together with both clients.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                initDatabase();
                mPerformanceClient = PerformanceHubbleFactory.getPerformanceClient();
                mPerformanceClient.init(UploadService.this);
                mInstantHubbleClient = InstantHubbleFactory.getInstantHubbleClient();
                mInstantHubbleClient.init(UploadService.this);
            }
        });
        NetworkUtil.registerNetworkReceiver(this, onNetworkStateChange);
        //初始化设备指纹
        FingerPrintManager.instance().init(this);
    }

    private void initDatabase() {
        mDbManager = DBManager.getInstance();
        mDbManager.init(this);
    }

    /**
     * Recycling the clients and quitting the looper are posted, so work already queued ahead of
     * them finishes first. Looper.quit then discards whatever is still pending, such as delayed
     * timer ticks or delayed fetches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceHandler != null) {
            mServiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPerformanceClient != null) {
                        mPerformanceClient.recycle();
                    }
                    if (mInstantHubbleClient != null) {
                        mInstantHubbleClient.recycle();
                    }
                    mServiceLooper.quit();
                }
            });
        }
        if (mServiceHandler == null && mServiceLooper != null) {
            mServiceLooper.quit();
        }
        if (mDbManager != null) {
            mDbManager.recycle();
        }
        NetworkUtil.unregisterNetworkReceiver();
    }

    /**
     * Passing delay as true schedules the fetch 5 minutes out; this is used for retries and when
     * collection is enabled. When reportTsFetchFailure is set, a click event carrying the failure
     * text is queued as well. Every failed fetch calls back here, so fetches repeat every 5
     * minutes until one succeeds.
     */
    private void fetchRemoteTs(boolean delay, boolean reportTsFetchFailure, String message) {

        if (mServiceHandler == null) {
            return;
        }
        android.os.Message delayMsg = mServiceHandler.obtainMessage();
        delayMsg.what = MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP;

        if (delay) {
            mServiceHandler.sendMessageDelayed(delayMsg, 5 * 60 * 1000);
        } else {
            mServiceHandler.sendMessage(delayMsg);
        }
        //统计获取服务器时间失败
        if (reportTsFetchFailure) {
            Message msg = new Message();
            msg.setMTime(System.currentTimeMillis());
            msg.setEventType(EventType.CLICK.getType());
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", "45932569");
            params.put("msg", message);
            msg.setParam(params);
            addMessage(msg);
        }
    }

    /**
     * Called after each timestamp fetch result. The config callback then runs sendDeviceInfo
     * whether or not the config request succeeded.
     */
    private void fetchDeviceInfoSendConfig() {
        if (mServiceHandler == null) return;
        android.os.Message deviceInfoSendConfigMsg =
                mServiceHandler.obtainMessage();
        deviceInfoSendConfigMsg.what = MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG;
        mServiceHandler.sendMessage(deviceInfoSendConfigMsg);
    }

    private void fetchInstalledSendConfig() {
        if (mServiceHandler == null) return;
        android.os.Message installedSendConfigMsg =
                mServiceHandler.obtainMessage();
        installedSendConfigMsg.what = MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG;
        mServiceHandler.sendMessage(installedSendConfigMsg);
    }

    /**
     * 添加消息
     */
    public void addMessage(Message msg) {
        // Posted rather than handled inline so that stamping, the database insert and the list
        // update all run on the worker. The message is dropped if the handler doesn't exist yet.
        if (mServiceHandler == null) {
            return;
        }
        android.os.Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_ADD_MESSAGE;
        message.obj = msg;
        mServiceHandler.sendMessage(message);
    }

    /**
     * 添加消息到上报数据结构
     *
     * @param msg 需要添加的消息
     */
    private synchronized void addMessageToList(final Message msg) throws Exception {
        if (msg == null) {
            return;
        }
        // Stamps common fields before the insert so the stored row and the copy that is sent carry
        // the same data.
        updateMessageCommonParams(msg);
        MessageDao msgDao = getMessageDao();
        // Without a DAO the message isn't stored, so it lives only in memory and
        // sendMessageByDatabase can't reload it later.
        if (msgDao != null) {
            msgDao.insert(msg);
            Logger.i(TAG, "addMessage-> messageList.size=" + messageList.size());
        }
        // Index 0 puts the message at the head, so batchSend picks the newest messages first.
        messageList.add(0, msg);
        // This is a non-forced send, so the report mode and the threshold decide whether this
        // arrival triggers an upload.
        sendMessageToServer(false);
    }

    /**
     * 补救App在正常初始化之前调用了addMessage的情况。
     *
     * @param message 消息
     */
    private void repairAppData(Message message) {
        // Falls back to the app info saved by setDefaultAppInfo when the static copy is missing,
        // for example after the process restarted.
        if (HubbleStatisticsSDK.getAppInfo("default_tag") == null) {
            HubbleStatisticsSDK.setAppInfo("default_tag", commonSp.getAppInfo());
        }
        message.setAppInfo(HubbleStatisticsSDK.getAppInfo("default_tag"));
    }

    /**
     * 发送消息
     */
    public void sendMessage() {
        // Posts a non-forced send. It is used after a successful batch that leaves messages in
        // memory, for retries, and on network recovery.
        if (mServiceHandler == null) {
            return;
        }
        android.os.Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_SEND_MESSAGE;
        mServiceHandler.sendMessage(message);
    }

    /**
     * 发送消息
     */
    private synchronized void sendMessageToServer(boolean isForce) throws Exception {
        Logger.d(TAG, "sendMessage-> isSending=" + isSending + " / isForce=" + isForce);
        // A batch is already in flight; its callback posts the next send, so returning here loses
        // nothing that is queued.
        if (isSending)
            //正在发送时,返回
            return;

        isSending = true;

        // Forced sends come from the timer tick and the database flush. They skip the count and
        // connectivity checks below.
        if (isForce) {//强制上报
            Logger.i(TAG, "sendMessage-> Forced report!");
            batchSend();
            return;
        }

        //判断达到的发送条数
        int reportCount = mDelayCount + mDelay;
        // The threshold is mDelayCount plus mDelay. With a delay count of 5 and no delay it is 5;
        // after onFailed sets mDelay to 5, it becomes 10.
        if (messageList != null) {
            Logger.d(TAG, "sendMessage-> mDelayCount=" + reportCount + " / messageCount=" + messageList.size() + " / mReportMode=" + mReportMode);
        } else
            return;
        //延时上传模式,若没到达指定的上报条数,不发送
        switch (mReportMode) {
            // Needs both the threshold and a connection. For example, 4 queued messages against a
            // threshold of 5 wait, and isSending is cleared so a later arrival can check again.
            case delay:
                if (messageList.size() < reportCount
                        || !NetworkUtil.isConnected()) {
                    isSending = false;
                } else {
                    batchSend();
                }
                break;
            // Any connection sends, whatever the count.
            case realTime:
                if (!NetworkUtil.isConnected()) {
                    isSending = false;
                } else {
                    batchSend();
                }
                break;
            // WiFi sends at any count. Other connections behave like delay mode and wait for the
            // threshold.
            case wifiRealTime:
                if (NetworkUtil.isWifi()) {
                    batchSend();
                } else if (!NetworkUtil.isConnected()) {
                    isSending = false;
                } else if (messageList.size() >= reportCount) {
                    batchSend();
                } else {
                    isSending = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送DB中的打点消息
     */
    public void sendDBMessage() {
        // Posts a database flush that reloads stored rows and sends them. It is used after a
        // successful batch empties the list and by the binder's deferred flush.
        if (mServiceHandler == null) {
            return;
        }
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_TYPE_SEND_DATABASE_MESSAGE;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * 服务启动时,读取数据库遗留的打点数据并上报
     */
    private synchronized void sendMessageByDatabase() throws Exception {
        //删除DB删除失败的
        handleDeleteFailure();
        // Deletes that failed earlier are purged first so rows already uploaded aren't reloaded.
        // While a batch is in flight the flush is skipped; the batch callback posts another flush
        // once the list is empty.
        MessageDao msgDao = getMessageDao();
        Logger.d(TAG, "上报 DB 保存的上报信息 sending status：" + isSending);
        if (msgDao == null || isSending) {
            return;
        }

        // Every stored row not already in memory, judged by the list's contains check, is appended
        // at the tail behind newer messages, and then a forced send starts.
        List<Message> list = msgDao.loadAll();
        if (list != null && list.size() > 0) {
            for (Message message : list) {
                if (messageList != null && !messageList.contains(message)) {
                    messageList.add(message);
                }
            }
            sendMessageToServer(true);
            Logger.d(TAG, "sendMessageByDatabase-> size=" + messageList.size());
        }
    }

    /**
     * Runs at the start of every database flush, not only at startup. Within the try block the
     * saved id list is cleared after the delete call, so an exception keeps the ids for the next
     * flush.
     */
    private void handleDeleteFailure() {
        MessageSpHelper sp = getMessageSp();
        if (sp == null) {
            return;
        }
        List<Long> ids = sp.getAllDeleteFailure();

        MessageDao msgDao = getMessageDao();
        try {
            if (msgDao != null) {
                msgDao.deleteByKeyInTx(ids);
            }
            sp.removeDeleteFailure();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 上传：从内存列表中取出最多 mReportCount 条消息批量上报
     */
    private void batchSend() throws Exception {

        // Copies the batch into a new list so the callback keeps a fixed set to delete even while
        // messageList changes. Example: with 12 messages queued and a batch size of 5, the 5
        // newest are sent; with 3 queued, all 3 are sent.
        int size = messageList.size();
        List<Message> sendingList = new ArrayList<>();
        try {
            if (size > mReportCount) {
                //保证内存中的数据量不会太大
                sendingList.addAll(messageList.subList(0, mReportCount));
            } else {
                sendingList.addAll(messageList);
            }
        } catch (Exception e) {
            // If the copy fails, nothing is sent and the empty-list branch below clears isSending.
            sendingList.clear();
            CrashReport.postCatchedException(e);
            CrashHandler.report("UploadService 添加上报列表", e);
        }
        if (sendingList.size() > 0) {
            Logger.d(TAG, "batchSend-> size=" + size + " / BATCH_TO_SERVER_MAX=" + mReportCount);
            // The callback gets the same list that was sent, so success removes exactly these
            // messages.
            RequestManager.sendStatisticsData(sendingList, new BatchSendCallback(sendingList));
        } else {
            isSending = false;
        }
    }


    /**
     * Holds the exact batch that was sent. Both branches lock on the service, the same monitor
     * used by the synchronized queue and database methods, so isSending, the list and the retry
     * counters change under one lock.
     */
    private class BatchSendCallback extends BJNetCallbackV2 {

        List<Message> sendingList;

        public BatchSendCallback(List<Message> sendingList) {
            this.sendingList = sendingList;
        }


        @Override
        public void onFailure(Call call, HttpException e) {
            CrashHandler.report("UploadService 上报接口返回错误", e);
            synchronized (UploadService.this) {
                try {
                    onFailed();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    CrashReport.postCatchedException(e1);
                }
            }
        }

        @Override
        public void onResponse(Call call, BJResponse response) {
            if (mServiceHandler == null) {
                return;
            }
            //判断返回状态码
            synchronized (UploadService.this) {
                try {
                    // isSending is cleared before the follow-up is posted so that send isn't
                    // rejected. Leftovers in memory go through a non-forced send, and an empty
                    // list triggers a database flush to pick up rows that were never loaded into
                    // memory.
                    if (response.isSuccessful()) {
                        deleteDb(sendingList);
                        messageList.removeAll(sendingList);
                        Logger.d(TAG, "onResponse-> message count=" + messageList.size());
                        isSending = false;
                        //如果是成功就删除数据库中的数据
                        if (messageList != null && messageList.size() > 0) {
                            sendMessage();
                        } else {
                            sendDBMessage();
                        }
                        // Reset only on success, so the threshold raised by onFailed drops back to
                        // mDelayCount.
                        mRetryCount = 0;
                        mDelay = 0;
                        Logger.d(TAG, "onResponse-> success!");
                    } else {
                        //上传失败，重试、延时
                        onFailed();
                        CrashHandler.report("uploadService 请求上传接口失败错 code：" + response.code() + "msg: " + response.message(), null);
                        Logger.e(TAG, "onResponse-> responseCode=" + response.code());
                    }
                } catch (Exception e) {
                    // A failure while handling a successful response still clears isSending so
                    // later sends can proceed.
                    isSending = false;
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    CrashHandler.report("UploadService 接口返回成功处理异常", e);
                }
            }

        }
    }

    /**
     * 更新上传间隔
     * 服务器异常或无网络等,无法发送消息时,更新延时
     */
    private void onFailed() throws Exception {
        // Clears isSending so the retry can start. Trace: on the first failure the count is 0, so
        // a send is posted and the count becomes 1; the second failure gives 2; the third finds 2,
        // resets the count to 0 and raises mDelay. Retries are non-forced, so in delay mode they
        // send only if the threshold is met.
        isSending = false;
        //未达到最大次数时重试
        if (mRetryCount < RETRY_MAX_COUNT) {
            sendMessage();
            mRetryCount++;
        } else {
            //重试达到上限之后
            mRetryCount = 0;
            if (messageList.size() >= mDelayCount) {
                // Example: 8 queued messages, a delay count of 5 and a limit of 2 give mDelay = 5,
                // so the threshold becomes 10. Below the delay count, mDelay keeps its previous
                // value.
                mDelay = messageList.size() - mDelayCount + delayUpperLimit;
            }
        }
        Logger.d(TAG, "onFailed-> retryCount=" + mRetryCount + " / delay=" + mDelay);
    }

    /**
     * 发送设备信息
     */
    private void sendDeviceInfo() {
        // Runs from the config callback and from its own delayed message. It returns early outside
        // the configured hour window, when collection is disabled, or when the interval is 0 or
        // less, and in those cases no next check is scheduled. Only a later config fetch starts
        // the chain again.
        Map<String, Object> allDeviceInfo = null;
        try {
            //在回调中设置定时器
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (!enableCollectUserData
                    || HubbleConstants.DeviceInfoSendConfig.interval <= 0
                    || hour < HubbleConstants.DeviceInfoSendConfig.beginHour
                    || hour >= HubbleConstants.DeviceInfoSendConfig.endHour) {
                return;
            }

            long lastSendTime = 0;
            if (mServiceHandler != null) {
                // A check already pending means a chain is running, so a second one isn't started.
                // When this method runs from that message, the message has already left the queue
                // and the check passes.
                if (mServiceHandler.hasMessages(MESSAGE_TYPE_SEND_DEVICE_INFO)) {
                    return;
                }
            }

            lastSendTime = commonSp.getLastDeviceInfoSendTs();
            long now = System.currentTimeMillis();
            // The age is in seconds and is compared with the configured interval. A last-send time
            // of 0, meaning never sent, makes the age large enough to send at once.
            long sendInterval = (now - lastSendTime) / 1000;
            if (sendInterval >= HubbleConstants.DeviceInfoSendConfig.interval) {
                allDeviceInfo = FingerPrintManager.instance().getAllDeviceInfo();
                final GsonBuilder builder = new GsonBuilder();
                builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);

                // The device info map is serialised with field names kept as they are, gzipped,
                // and then queued like any other message under a custom param.
                String gzipDeviceInfoStr = FileUtil.GzipCompress(builder.create().toJson(allDeviceInfo));

                HashMap<String, String> params = new HashMap<>();
                params.put("event_id", "49240363");
                params.put("allDeviceInfo", gzipDeviceInfoStr);

                Message message = new Message();
                message.setMTime(System.currentTimeMillis());
                message.setMCustomParam(GsonUtil.getGson().toJson(params));
                addMessage(message);

                lastSendTime = System.currentTimeMillis();
                commonSp.saveLastDeviceInfoSendTs(lastSendTime);
            }

            if (mServiceHandler == null) {
                return;
            }
            android.os.Message msg = mServiceHandler.obtainMessage();
            msg.what = MESSAGE_TYPE_SEND_DEVICE_INFO;
            now = System.currentTimeMillis();
            long timeconsume = now - lastSendTime;
            // The next check is due when a full interval has passed since the last send. Example:
            // with an interval of 3600 s and a last send 1000 s ago, nothing is sent now and the
            // next check runs in 2,600,000 ms. Right after a send, the delay is almost the whole
            // interval.
            long timeDelay = HubbleConstants.DeviceInfoSendConfig.interval * 1000L - timeconsume;
            mServiceHandler.sendMessageDelayed(msg, timeDelay);
        } catch (Throwable t) {
            t.printStackTrace();
            // Throwable is caught, including errors, and reported together with whatever device
            // info was collected before the failure.
            DeviceInfoExceptionHandler.report(allDeviceInfo, t);
        }

    }

    /**
     * 发送安装应用列表
     */
    private void sendInstalledList() {
        // Follows the same gating, pending-check and rescheduling steps as sendDeviceInfo, but
        // uses the installed-list config and preference timestamp and catches only Exception.
        try {
            //在回调中设置定时器
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (!enableCollectUserData
                    || HubbleConstants.InstalledSendConfig.interval <= 0
                    || hour < HubbleConstants.InstalledSendConfig.beginHour
                    || hour >= HubbleConstants.InstalledSendConfig.endHour) {
                return;
            }

            long lastSendTime = 0;
            if (mServiceHandler != null) {
                if (mServiceHandler.hasMessages(MESSAGE_TYPE_SEND_INSTALLED_LIST)) {
                    return;
                }
            }

            lastSendTime = commonSp.getLastInstalledListSendTs();
            long now = System.currentTimeMillis();
            long sendInterval = (now - lastSendTime) / 1000;
            if (sendInterval >= HubbleConstants.InstalledSendConfig.interval) {
                Map<String, Object> installedAppList = FingerPrintManager.instance().getInstalledAppList();
                final GsonBuilder builder = new GsonBuilder();
                builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);

                String gzipInstalledListStr = FileUtil.GzipCompress(builder.create().toJson(installedAppList));

                HashMap<String, String> params = new HashMap<>();
                params.put("event_id", "49252851");
                params.put("installedList", gzipInstalledListStr);

                Message message = new Message();
                message.setMTime(System.currentTimeMillis());
                message.setMCustomParam(GsonUtil.getGson().toJson(params));
                addMessage(message);

                lastSendTime = System.currentTimeMillis();
                commonSp.saveLastInstalledListSendTs(lastSendTime);
            }

            if (mServiceHandler == null) {
                return;
            }
            android.os.Message msg = mServiceHandler.obtainMessage();
            msg.what = MESSAGE_TYPE_SEND_INSTALLED_LIST;
            now = System.currentTimeMillis();
            long timeconsume = now - lastSendTime;
            long timeDelay = HubbleConstants.InstalledSendConfig.interval * 1000L - timeconsume;
            mServiceHandler.sendMessageDelayed(msg, timeDelay);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 发送App启动的event
     */
    private void sendAppStartEvent() {
        // Sends only after a binder request has reset the flag and a timestamp fetch has finished;
        // a failed fetch sets -1, which is non-zero. The flag is set again afterwards, so each
        // request produces at most one event.
        if (!appStartEventSent.get() && remoteTimestamp != 0) {
            Message message = new Message();
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", "10000001");
            message.setEventType(EventType.CLICK.getType());
            message.setMTime(System.currentTimeMillis());
            message.setParam(params);
            addMessage(message);
            appStartEventSent.set(true);
        }
    }

    /**
     * 立即提交数据到服务器
     *
     * @param message 需要添加的消息
     */
    public void singleSend(HashMap<String, String> message) {
        // Posts the live-play map for a direct request that bypasses the list and the database.
        if (mServiceHandler == null) {
            return;
        }
        android.os.Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_TYPE_SEND_SINGLE_MESSAGE;
        msg.obj = message;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * 直播时长统计数据分两种情况处理：
     * 如果提交失败，单条存入数据库，后续进入批量提交池子
     * 如果提交成功，从请求map中删除
     */
    private BJNetCallbackV2 singleCallBack = new BJNetCallbackV2() {
        // Takes back the params stored for this call and turns them into a PLAY message with the
        // retry flag set and the failure reason attached. The message then goes through the normal
        // persistent queue.
        @Override
        public void onFailure(Call call, final HttpException e) {
            Message message = paramsConvertMessage(EventType.PLAY.getType(), realTimeDataMap.remove(call));
            message.setMRetry(1);
            HashMap<String, String> param = new HashMap<>();
            param.put("topic", "video_info");
            param.put("failure_reason", e.getMessage());
            message.setExtraParam(param);
            addMessage(message);
        }

        @Override
        public void onResponse(Call call, BJResponse response) {
            if (response.isSuccessful()) {
                realTimeDataMap.remove(call);
            } else {
                onFailure(call, new HttpException(response));
            }
        }
    };

    private void sendSingleMessage(HashMap<String, String> params) throws Exception {
        // Params are stored under the OkHttp Call so the callback can find them. When
        // sendLiveDataMsg returns null, nothing is stored.
        BJNetCall netCall = RequestManager.sendLiveDataMsg(params, singleCallBack);
        if (netCall != null) {
            realTimeDataMap.put(netCall.getCall(), params);
        }
    }

    /**
     * Maps in-flight single requests to their params. It is a ConcurrentHashMap, created in
     * onCreate, because the worker writes to it and network callbacks remove from it.
     */
    private Map<Call, HashMap<String, String>> realTimeDataMap;


    /**
     * Each result, whether success, error or failure, ends by trying the app start event and
     * fetching both report configs. Every retry therefore fetches the configs again, and the
     * pending-message check in the report methods stops duplicate check chains.
     */
    private BJNetCallbackV2 fetchTsCallBack = new BJNetCallbackV2() {
        @Override
        public void onFailure(Call call, HttpException e) {
            // -1 lets the waiting app start event go out but, not being positive, adds no server
            // time to messages.
            remoteTimestamp = -1;

            fetchRemoteTs(true, true, e != null ? e.getMessage() : "");
            sendAppStartEvent();
            fetchDeviceInfoSendConfig();
            fetchInstalledSendConfig();
        }

        @Override
        public void onResponse(Call call, BJResponse response) {
            if (response.isSuccessful()) {
                try {
                    TsModel tsModel = GsonUtil.getGson().fromJson(response.getResponseString(), TsModel.class);
                    if (tsModel.code == 0) {
                        // The server time and the elapsedRealtime reading are captured together so
                        // that updateMessageCommonParams can advance the server time by the
                        // elapsed difference.
                        remoteTimestamp = tsModel.data.sysTime;
                        systemDrainTime = SystemClock.elapsedRealtime();
                    } else {
                        fetchRemoteTs(true, true, tsModel.msg);
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    fetchRemoteTs(true, true, e.getMessage());
                }
            } else {
                fetchRemoteTs(true, true, response.message());
            }
            // Runs on both the success and the failure paths of the response.
            sendAppStartEvent();
            fetchDeviceInfoSendConfig();
            fetchInstalledSendConfig();
        }
    };
    /**
     * 0 means no fetch has finished yet, -1 means the last fetch failed, and a positive value is
     * the server time. updateMessageCommonParams adds milliseconds to it.
     */
    private long remoteTimestamp;
    /**
     * The elapsedRealtime reading taken when remoteTimestamp was last set on success.
     */
    private long systemDrainTime;

    /**
     * The static config is overwritten only on a code 0 response. sendDeviceInfo then runs in
     * every case, using whatever config is current.
     */
    private BJNetCallbackV2 fetchDeviceInfoSendConfigCB = new BJNetCallbackV2() {
        @Override
        public void onFailure(Call call, HttpException e) {
            sendDeviceInfo();
        }

        @Override
        public void onResponse(Call call, BJResponse response) {
            if (response.isSuccessful()) {
                try {
                    DeviceInfoSendConfigModel sendConfigModel =
                            GsonUtil.getGson().fromJson(response.getResponseString(),
                                    DeviceInfoSendConfigModel.class);
                    if (sendConfigModel.code == 0) {
                        HubbleConstants.DeviceInfoSendConfig.interval = sendConfigModel.data.interval;
                        HubbleConstants.DeviceInfoSendConfig.beginHour = sendConfigModel.data.beginHour;
                        HubbleConstants.DeviceInfoSendConfig.endHour = sendConfigModel.data.endHour;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            sendDeviceInfo();
        }
    };

    /**
     * Same as the device info config callback, applied to the installed-list config and
     * sendInstalledList.
     */
    private BJNetCallbackV2 fetchInstalledSendConfigCB = new BJNetCallbackV2() {
        @Override
        public void onFailure(Call call, HttpException e) {
            sendInstalledList();
        }

        @Override
        public void onResponse(Call call, BJResponse response) {
            if (response.isSuccessful()) {
                try {
                    InstalledSendConfigModel sendConfigModel =
                            GsonUtil.getGson().fromJson(response.getResponseString(),
                                    InstalledSendConfigModel.class);
                    if (sendConfigModel.code == 0) {
                        HubbleConstants.InstalledSendConfig.interval = sendConfigModel.data.interval;
                        HubbleConstants.InstalledSendConfig.beginHour = sendConfigModel.data.beginHour;
                        HubbleConstants.InstalledSendConfig.endHour = sendConfigModel.data.endHour;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }

            sendInstalledList();
        }
    };


    /**
     * 将Map转换成Msg实体
     *
     * @param eventType 直播的事件类型
     * @param param     param
     * @return message
     */
    private Message paramsConvertMessage(String eventType, HashMap<String, String> param) {
        // Removes req_idx from the caller's own map, since that map is passed in rather than
        // copied. A null map yields a message with a null param.
        if (param != null) {
            param.remove("req_idx");
        }
        Message message = new Message();
        message.setEventType(eventType);
        message.setMTime(System.currentTimeMillis());
        message.setParam(param);
        return message;
    }

    /**
     * 根据增加删除操作，对messageList和DB中的数据进行相关的添加和删除
     * 如果删除失败，存入SP中，在下次启动时去删除
     *
     * @param deleteList delete list
     */
    public synchronized void deleteDb(List<Message> deleteList) {
        // Runs from the batch callback under the service lock.
        MessageSpHelper sp = getMessageSp();
        if (sp == null) {
            return;
        }
        MessageDao msgDao = getMessageDao();
        try {
            if (deleteList == null) {
                return;
            }
            for (Message message : deleteList) {
                // hasKey skips messages that were never inserted, for example ones added while the
                // DAO was missing.
                if (msgDao != null && msgDao.hasKey(message)) {
                    msgDao.deleteInTx(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            //删除出现异常，将id存入sp，下次启动时去删除操作。
            if (sp != null) {
                // The ids of the whole batch are saved, not only the one that failed, and
                // handleDeleteFailure retries them at the next database flush.
                sp.saveDeleteFailure(getMessageIds(deleteList));
            }

        }

    }

    private MessageSpHelper getMessageSp() {
        // The helper is created on first use and then reused.
        if (mMessageSp == null) {
            mMessageSp = MessageSpHelper.createOrdinarySp(this);
        }
        return mMessageSp;
    }

    private List<Long> getMessageIds(List<Message> list) {
        List<Long> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Message item : list) {
                // Null entries are skipped, so the result can be shorter than the list.
                if (item == null) {
                    continue;
                }
                result.add(item.getId());
            }
        }
        return result;
    }

    /**
     * Runs on the HandlerThread started in onCreate and handles every posted code in order. Any
     * exception is caught and reported, so one bad message doesn't stop the worker.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_TYPE_ADD_MESSAGE:
                        addMessageToList((Message) msg.obj);
                        break;
                    case MESSAGE_TYPE_SEND_MESSAGE:
                        sendMessageToServer(false);
                        break;
                    case MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE:
                        // Each tick forces a send, then re-arms itself with the current mInterval,
                        // so a changed interval applies from the next tick.
                        sendMessageToServer(true);

                        intervalMsg = obtainMessage();
                        intervalMsg.what = MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE;
                        mServiceHandler.sendMessageDelayed(intervalMsg, mInterval);
                        break;
                    case MESSAGE_TYPE_SEND_DATABASE_MESSAGE:
                        sendMessageByDatabase();
                        break;
                    case MESSAGE_TYPE_SEND_SINGLE_MESSAGE:
                        sendSingleMessage((HashMap<String, String>) msg.obj);
                        break;
                    case MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP:
                        RequestManager.fetchRemoteTimestamp(UploadService.this, fetchTsCallBack);
                        break;
                    case MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG:
                        RequestManager.fetchDeviceInfoSendConfig(UploadService.this,
                                fetchDeviceInfoSendConfigCB);
                        break;
                    case MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG:
                        RequestManager.fetchInstalledSendConfig(UploadService.this,
                                fetchInstalledSendConfigCB);
                        break;
                    case MESSAGE_TYPE_SEND_DEVICE_INFO:
                        sendDeviceInfo();
                        break;
                    case MESSAGE_TYPE_SEND_INSTALLED_LIST:
                        sendInstalledList();
                        break;
                    // An empty message, sent when the network comes back, carries no Message
                    // object and triggers a flush through uploadMessage(null) instead.
                    case MESSAGE_TYPE_SEND_PERFORMANCE:
                        Object msgObj = msg.obj;
                        if (msgObj instanceof Message) {
                            onSendPerformanceMessage((Message) msgObj);
                        } else {
                            onSendPerformanceMessage();
                        }
                        break;
                    case MESSAGE_TYPE_SEND_PERFORMANCE_DB:
                        onSendPerformanceDBMessage();
                        break;
                    case MESSAGE_TYPE_SEND_PERFORMANCE_TIME_TASK_START:
                        onSendPerformanceTimeTaskStart();
                        break;
                    case MESSAGE_TYPE_SEND_PERFORMANCE_TIME_TASK_STOP:
                        onSendPerformanceTimeTaskStop();
                        break;
                    case MESSAGE_TYPE_SEND_INSTANT:
                        Object obj = msg.obj;
                        if (obj instanceof Message) {
                            onSendInstantMessage((Message) obj);
                        } else {
                            onSendInstantMessage();
                        }
                        break;
                    case MESSAGE_TYPE_SEND_INSTANT_DB:
                        onSendInstantDBMessage();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                CrashHandler.report("UploadService handMessage error", e);
            }
        }
    }

    /**
     * Empty-message variant used by the network callback to trigger a performance flush.
     */
    private void sendPerformanceMessage() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_PERFORMANCE);
        }
    }

    private void onSendPerformanceMessage() {
        if (mPerformanceClient != null) {
            mPerformanceClient.uploadMessage(null);
        }
    }

    /**
     * Empty-message variant used by the network callback to trigger an instant flush.
     */
    private void sendInstantMessage() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_INSTANT);
        }
    }

    private void onSendInstantMessage() {
        if (mInstantHubbleClient != null) {
            mInstantHubbleClient.uploadMessage(null);
        }
    }

    private void sendPerformanceDBMessage() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_PERFORMANCE_DB);
        }
    }

    private void onSendPerformanceDBMessage() {
        if (mPerformanceClient != null) {
            mPerformanceClient.uploadDbMessage();
        }
    }

    private void sendInstantDBMessage() {
        if (mServiceHandler != null) {
            mServiceHandler.sendEmptyMessage(MESSAGE_TYPE_SEND_INSTANT_DB);
        }
    }

    private void onSendInstantDBMessage() {
        if (mInstantHubbleClient != null) {
            mInstantHubbleClient.uploadDbMessage();
        }
    }

    /**
     * When connectivity returns, this nudges the main queue with a non-forced send and makes both
     * clients flush. A disconnect does nothing.
     */
    private NetworkUtil.OnNetworkStateChange onNetworkStateChange =
            new NetworkUtil.OnNetworkStateChange() {
                @Override
                public void onNetworkStateChange() {
                    if (NetworkUtil.isConnected()) {
                        sendMessage();
                        sendPerformanceMessage();
                        sendInstantMessage();
                    }
                }
            };

    // 打点开关
    private boolean enableCollectUserData = false;

    private boolean isOpenSdk = false;
}
