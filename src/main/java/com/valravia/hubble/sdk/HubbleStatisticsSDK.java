/*
 * Holds the SDK's settings and app infos in static fields and pushes each change to the bound
 * MessageManagerImpl when there is one; a manager bound later gets the current values through init
 * in sConnection. On its first run initSDK records the context and starts lifecycle tracking, the
 * job scheduler and the upload service through ProcessManager. The onEvent methods build Message
 * objects, number them with NetNumberManager and hand them to a live manager or save them in
 * MessageCacheManager, and onServiceConnected replays that cache. Id lookups go to HubbleIDHelper,
 * and the update check and APK download go through ServerAPI.
 */
package com.valravia.hubble.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCallbackV2;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.google.gson.JsonObject;
import com.valravia.hubble.HubbleIDHelper;
import com.valravia.hubble.listener.OAIDListener;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.filter.EventFilter;
import com.valravia.hubble.sdk.listener.OaidCallBackListener;
import com.valravia.hubble.sdk.mananger.AppLifecycleReporter;
import com.valravia.hubble.sdk.mananger.LifecycleManager;
import com.valravia.hubble.sdk.mananger.MessageCacheManager;
import com.valravia.hubble.sdk.mananger.NetNumberManager;
import com.valravia.hubble.sdk.mananger.ProcessManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.AppUpdateModel;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.utils.DeviceUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.JobSchedulerUtil;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

/**
 * The analytics SDK's entry point in the app process. initSDK binds the upload service (its own
 * process) and hands it the settings; events are numbered per day, filtered by sampling and sent
 * to the service, or kept in the cache table until the service is bound.
 */
public class HubbleStatisticsSDK {
    private static final String TAG = "HubbleStatisticsSDK";
    /**
     * This is the key of the fallback app info: empty tags map to it, unknown tags fall back to
     * it, and only changes under it are pushed to the manager.
     */
    private static final String DEFAULT_TAG = "default_tag";
    /**
     * DELAY_COUNT and REPORT_COUNT are passed unchanged to the manager's init on every bind.
     */
    private static final int DELAY_COUNT = 5;
    private static final int REPORT_COUNT = 5;

    /**
     * Picks the collector host (see UrlConstants) and is handed to the upload service on bind.
     */
    public static HubbleConstants.HubbleDeployType hubbleDeployType = HubbleConstants.HubbleDeployType.Release;

    /**
     * This is the application context, and null means initSDK has not run yet, which initSDK uses
     * as its first-call test and the id getters answer with an empty string.
     */
    private static Context sContext;
    private static volatile SystemInfo sSystemInfo;
    /**
     * The map is written and read by methods that are not synchronized, which is why it is a
     * concurrent map; it refuses null keys and values, so setAppInfo and getAppInfo screen them
     * out.
     */
    private static final Map<String, AppInfo> sAppInfoMap = new ConcurrentHashMap<>();
    private static volatile boolean sRestrictNetwork;
    /**
     * Every network type flag is OR'ed together here, so no type is left out until
     * setReportNetwork narrows the set.
     */
    private static volatile int sReportNetwork = NetworkUtil.NETWORK_2G | NetworkUtil.NETWORK_3G | NetworkUtil.NETWORK_4G | NetworkUtil.NETWORK_WIFI;
    private static volatile ReportMode sReportMode = ReportMode.wifiRealTime;
    private static volatile LogLevel sLogLevel = LogLevel.debug;
    /**
     * Collection is off by default, so sSystemInfo stays null until collection is enabled.
     */
    private static volatile boolean sEnableCollectUserData;
    private static volatile String sDeviceId;
    /**
     * The manager is null before the first bind and after a disconnect, and readers copy it into a
     * local first, so a disconnect that clears it between the null check and the call cannot cause
     * a NullPointerException.
     */
    private static volatile MessageManagerImpl sMessageManager;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // init runs first, so the manager holds the current settings and the default app info
            // before its timer starts and before it sends anything.
            MessageManagerImpl messageManager = new MessageManagerImpl(IMessageManager.Stub.asInterface(service));
            messageManager.init(sRestrictNetwork, sReportNetwork, sReportMode.name(), DELAY_COUNT, REPORT_COUNT,
                    sLogLevel.name(), sEnableCollectUserData, sSystemInfo, getAppInfo(DEFAULT_TAG));
            messageManager.startTimerTask();
            messageManager.sendAppStartEvent();
            messageManager.sendPendingMessages();
            LifecycleManager.getInstance().registerAppStateChangeListener(messageManager);
            // Publishing the manager and replaying the cache hold the class lock that the
            // synchronized onEvent methods also take, so each event either reaches the cache
            // before the replay or sees the manager afterwards, and none is left behind in the
            // cache.
            synchronized (HubbleStatisticsSDK.class) {
                sMessageManager = messageManager;
                // Events kept while unbound are handed over now, in the order they came.
                MessageCacheManager.getInstance(sContext).sendCacheMessage(messageManager);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MessageManagerImpl messageManager = sMessageManager;
            // The field is cleared first, so events that arrive from now on are cached until the
            // next bind.
            sMessageManager = null;
            if (messageManager != null) {
                LifecycleManager.getInstance().unRegisterAppStateChangeListener(messageManager);
            }
            // Then ProcessManager restarts the upload process.
            restartHubbleProcess();
        }
    };

    public static void initSDK(Context context, AppInfo appInfo, ReportMode reportMode) {
        // appInfo is stored under DEFAULT_TAG.
        initSDK(context, DEFAULT_TAG, appInfo, reportMode);
    }

    /**
     * The first call (with any tag) also becomes the default app info and starts the upload
     * service; later calls add the app info of their tag.
     */
    public static synchronized void initSDK(Context context, String tag, AppInfo appInfo, ReportMode reportMode) {
        // A null context changes nothing, not even the report mode.
        if (context == null) {
            return;
        }
        // first is read before sContext is overwritten, and later calls still replace sContext
        // with their own application context.
        boolean first = sContext == null;
        sContext = context.getApplicationContext();
        // A null reportMode keeps the current mode, which is wifiRealTime by default.
        if (reportMode != null) {
            sReportMode = reportMode;
        }
        // A first call with tag "live" stores appInfo under "live" and, because no default exists
        // yet, also under DEFAULT_TAG. A later call with "vod" stores it under "vod" only, an
        // empty tag replaces the default, and a null appInfo stores nothing.
        setAppInfo(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag, appInfo);
        if (getAppInfo(DEFAULT_TAG) == null) {
            setAppInfo(DEFAULT_TAG, appInfo);
        }
        // Later calls only push the report mode to a bound manager and start nothing again.
        if (!first) {
            MessageManagerImpl messageManager = sMessageManager;
            if (messageManager != null) {
                messageManager.setReportMode(sReportMode.name());
            }
            return;
        }
        Logger.setDebug(sLogLevel);
        // SystemInfo is built here only if collection was enabled before this call; otherwise
        // setEnableCollectUserData builds it later.
        if (sEnableCollectUserData) {
            sSystemInfo = createSystemInfo(sContext);
        }
        // LifecycleManager is initialised only when the application context is an Application
        // instance.
        if (sContext instanceof Application) {
            LifecycleManager.getInstance().init((Application) sContext);
        }
        AppLifecycleReporter.init(sContext);
        JobSchedulerUtil.getInstance(sContext).startJobScheduler();
        // init hands over sConnection, whose callbacks set and clear sMessageManager, before the
        // service is started.
        ProcessManager.getInstance().init(sContext, sConnection);
        ProcessManager.getInstance().startService();
    }

    /**
     * An event of the batch pipeline, with the app info of tag (the default when empty).
     */
    public static void onEvent(Context context, String eventType, String eventId, String tag, HashMap<String, String> params) {
        // The arguments are reordered here: tag moves to appTag in the second position, and label
        // is null.
        onEvent(context, tag, eventType, eventId, null, params);
    }

    /**
     * label, when given, is kept among the event's params.
     */
    public static synchronized void onEvent(Context context, String appTag, String eventType, String eventId, String label, HashMap<String, String> params) {
        // The params are copied, so the puts below never change the caller's map and later changes
        // by the caller do not reach the message.
        HashMap<String, String> customParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // The filter sees the caller's params before event_id and label are added.
        if (EventFilter.getInstance().isFilter(eventId, customParams)) {
            Logger.d(TAG, "onEvent filtered: " + eventId);
            return;
        }
        // These puts overwrite caller params that use the same keys.
        customParams.put("event_id", eventId);
        if (!TextUtils.isEmpty(label)) {
            customParams.put("label", label);
        }
        // An unknown tag falls back to the default app info, which can itself be null before any
        // initSDK.
        AppInfo appInfo = getAppInfo(TextUtils.isEmpty(appTag) ? DEFAULT_TAG : appTag);
        Message message = new Message();
        message.setMTime(System.currentTimeMillis());
        message.setEventType(eventType);
        message.setAppInfo(appInfo != null ? appInfo : getAppInfo(DEFAULT_TAG));
        message.setParam(customParams);
        // Numbering happens before dispatch, so cached events carry their number too.
        NetNumberManager.addNetNumberForMessage(context, message, null);
        MessageManagerImpl messageManager = sMessageManager;
        // A manager whose binder has died, but whose disconnect has not arrived yet, is bypassed
        // and the event is cached instead.
        if (messageManager != null && messageManager.isBinderAlive()) {
            messageManager.addMessage(message);
        } else if (sContext != null || context != null) {
            MessageCacheManager.getInstance(sContext != null ? sContext : context).saveMessage(message);
        }
    }

    /**
     * A live-data record, sent on its own straight away (numbered per day among live records).
     * While the service is not bound it is kept as a play event of the batch pipeline.
     */
    public static synchronized void onEvent(Context context, HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        MessageManagerImpl messageManager = sMessageManager;
        if (messageManager != null && messageManager.isBinderAlive()) {
            // The map variant numbers live records only on this path, and the cached copy below is
            // numbered as a Message.
            NetNumberManager.addNetNumberForMessage(context, params);
            messageManager.singleSend(params);
        } else if (sContext != null || context != null) {
            // The record is copied, so removing req_idx leaves the caller's map untouched, and it
            // is kept as a PLAY event with the default app info.
            HashMap<String, String> customParams = new HashMap<>(params);
            customParams.remove("req_idx");
            Message message = new Message();
            message.setMTime(System.currentTimeMillis());
            message.setEventType(EventType.PLAY.getType());
            message.setAppInfo(getAppInfo(DEFAULT_TAG));
            message.setParam(customParams);
            NetNumberManager.addNetNumberForMessage(context, message, null);
            MessageCacheManager.getInstance(sContext != null ? sContext : context).saveMessage(message);
        }
    }

    public static void onEvent(HashMap<String, String> params) {
        // Before initSDK sContext is null, so with no manager and no context the record is
        // dropped.
        onEvent(sContext, params);
    }

    public static Context getContext() {
        return sContext;
    }

    public static AppInfo getAppInfo(String tag) {
        // A null tag returns null here, because ConcurrentHashMap.get(null) would throw.
        return tag == null ? null : sAppInfoMap.get(tag);
    }

    public static void setAppInfo(String tag, AppInfo appInfo) {
        if (tag == null || appInfo == null) {
            return;
        }
        sAppInfoMap.put(tag, appInfo);
        MessageManagerImpl messageManager = sMessageManager;
        // Only the default app info is pushed to the manager, and the other tags are used here
        // when events are built.
        if (DEFAULT_TAG.equals(tag) && messageManager != null) {
            messageManager.setDefaultAppInfo(appInfo);
        }
    }

    public static SystemInfo getSystemInfo() {
        return sSystemInfo;
    }

    public static void setSystemInfo(SystemInfo systemInfo) {
        // The value is only stored, and a manager bound afterwards receives it through init.
        sSystemInfo = systemInfo;
    }

    public static void setDebug(LogLevel logLevel) {
        // A null level switches logging off, and like the other setters the value is kept for
        // later binds and pushed to a bound manager.
        sLogLevel = logLevel == null ? LogLevel.off : logLevel;
        Logger.setDebug(sLogLevel);
        MessageManagerImpl messageManager = sMessageManager;
        if (messageManager != null) {
            messageManager.setDebug(sLogLevel.name());
        }
    }

    /**
     * While restricted, events are only uploaded over the network types set by setReportNetwork.
     */
    public static void setRestrictNetwork(boolean restrictNetwork) {
        sRestrictNetwork = restrictNetwork;
        MessageManagerImpl messageManager = sMessageManager;
        if (messageManager != null) {
            messageManager.setRestrictNetwork(restrictNetwork);
        }
    }

    /**
     * A mask of network types: bit 0 2G, 1 3G, 2 4G, 3 Wi-Fi.
     */
    public static void setReportNetwork(int networkType) {
        sReportNetwork = networkType;
        MessageManagerImpl messageManager = sMessageManager;
        if (messageManager != null) {
            messageManager.setReportNetwork(networkType);
        }
    }

    /**
     * Allows the device info, the device fingerprint and the installed-app list to be collected.
     */
    public static void setEnableCollectUserData(boolean enable) {
        sEnableCollectUserData = enable;
        // Before initSDK there is no context, so initSDK builds the SystemInfo instead, and
        // disabling keeps an existing SystemInfo but sends only the flag.
        if (enable && sSystemInfo == null && sContext != null) {
            sSystemInfo = createSystemInfo(sContext);
        }
        MessageManagerImpl messageManager = sMessageManager;
        if (messageManager != null) {
            if (enable) {
                messageManager.setSystemInfo(sSystemInfo);
            }
            messageManager.setEnableCollectUserData(enable);
        }
    }

    public static boolean getEnableCollectUserData() {
        return sEnableCollectUserData;
    }

    public static void setDeviceId(String deviceId) {
        // The id is kept for createSystemInfo, and an existing SystemInfo is also updated in place
        // and pushed again.
        sDeviceId = deviceId;
        SystemInfo systemInfo = sSystemInfo;
        if (systemInfo != null) {
            systemInfo.deviceId = deviceId;
            MessageManagerImpl messageManager = sMessageManager;
            if (messageManager != null) {
                messageManager.setSystemInfo(systemInfo);
            }
        }
    }

    /**
     * The id set by setDeviceId, else the device's own id; "" before initSDK.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        if (sContext == null) {
            return "";
        }
        return HubbleIDHelper.getInstance(sContext).getDeviceId(sContext);
    }

    /**
     * The stable device id; "" before initSDK.
     */
    public static String getDid() {
        if (sContext == null) {
            return "";
        }
        return HubbleIDHelper.getInstance(sContext).getDidSync(false);
    }

    public static void getOaid(final OaidCallBackListener listener) {
        if (listener == null) {
            return;
        }
        // Before initSDK the listener is answered at once with false and an empty string.
        if (sContext == null) {
            listener.oaidBack(false, "");
            return;
        }
        HubbleIDHelper.getInstance(sContext).getOaid(new OAIDListener() {
            @Override
            public void onResult(boolean isSupport, String oaid) {
                listener.oaidBack(isSupport, oaid);
            }
        });
    }

    /**
     * Flushes what the upload service holds.
     */
    public static void release() {
        // This does nothing while no manager is bound.
        MessageManagerImpl messageManager = sMessageManager;
        if (messageManager != null) {
            messageManager.sendDBMessage();
        }
    }

    public static void restartHubbleProcess() {
        ProcessManager.getInstance().restartHubbleProcess();
    }

    /**
     * Asks the collector whether a newer version of the app exists. The answer is
     * {"code":0,"data":{...AppUpdateModel}}; anything else is a failure.
     */
    public static void checkUpdate(Context context, int appId, String version, String channel, final AppCheckUpdateCallback callback) {
        // With appId 3, version "1.2" and channel "c", this appends
        // "?appId=3&version=1.2&channel=c&platform=android" to the base url.
        String url = UrlConstants.getCheckUpdateUrl() + "?appId=" + appId + "&version=" + version
                + "&channel=" + channel + "&platform=android";
        ServerAPI.requestGet(url, new BJNetCallbackV2() {
            @Override
            public void onFailure(Call call, HttpException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, BJResponse response) {
                // Without a callback the answer is ignored.
                if (callback == null) {
                    return;
                }
                // An unsuccessful response fails with an HttpException built from that response.
                if (!response.isSuccessful()) {
                    callback.onFailure(new HttpException(response));
                    return;
                }
                try {
                    JsonObject json = GsonUtil.getGson().fromJson(response.getResponseString(), JsonObject.class);
                    // A missing code makes get return null and this line throw, and that
                    // exception, like any parse error, ends in onFailure with code -1 below.
                    int code = json.get("code").getAsInt();
                    if (code != 0 || !json.has("data")) {
                        // A non-zero code or a missing data key fails with that code and the msg,
                        // or an empty string when msg is absent.
                        callback.onFailure(new HttpException(code, json.has("msg") ? json.get("msg").getAsString() : ""));
                        return;
                    }
                    callback.onSuccess(GsonUtil.getGson().fromJson(json.get("data"), AppUpdateModel.class));
                } catch (Exception e) {
                    callback.onFailure(new HttpException(-1, e.getMessage()));
                }
            }
        });
    }

    public static void downloadApk(String url, File file, BJDownloadCallback callback) {
        // The call goes straight to ServerAPI.download.
        ServerAPI.download(url, file, callback);
    }

    private static SystemInfo createSystemInfo(Context context) {
        SystemInfo info = new SystemInfo();
        HubbleIDHelper idHelper = HubbleIDHelper.getInstance(context);
        // An id set through setDeviceId takes precedence over the helper's id.
        info.deviceId = !TextUtils.isEmpty(sDeviceId) ? sDeviceId : idHelper.getDeviceId(context);
        info.did = idHelper.getDidSync(false);
        info.oaid = idHelper.getOaidSync();
        info.aid = idHelper.getAid();
        info.imei = idHelper.getImei();
        info.uuid = idHelper.getUUIDStr();
        info.version = Build.VERSION.RELEASE;
        info.deviceModel = Build.MODEL;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the pixel width times the height as text, such as "1080*2340".
        info.resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        info.density = metrics.density;
        info.root = DeviceUtil.isRoot();
        info.cpu_abi = Build.CPU_ABI;
        info.cpu_abi2 = Build.CPU_ABI2;
        info.language = Locale.getDefault().getLanguage();
        // This is the byte size of the installed APK file at sourceDir, as a string.
        info.app_size = String.valueOf(new File(context.getApplicationInfo().sourceDir).length());
        return info;
    }
}
