/*
 * Collects playback, connection and click telemetry for a live classroom session and sends each
 * record as a string map to HubbleStatisticsSDK, which the constructor initializes once with app
 * metadata. Streaming reports first call the subclass hook fillBaseParams, add their own fields to
 * the shared baseParams map, then call onEvent, which copies that map into reportParams, sends it,
 * and mirrors it to the debug view model. Click-style reports instead build a fresh map, inline or
 * through getReportParams, and send it with the CLICK event type. The static stepMap holds step
 * timestamps written elsewhere; onStepEvent and onNewFirstFrameEvent copy it into the report and
 * derive a first-frame duration from it. The static isNeedReport flag gates those two reports, and
 * onNewFirstFrameEvent clears it on every call.
 */
package com.zenberix.livecore.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.ReportMode;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.utils.LPDeviceUuidFactory;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.model.LPCatonCountModel;
import com.zenberix.livecore.wrapper.model.LPReportParams;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base for the reporters. A subclass must implement fillBaseParams and may override
 * isTeamwork and the empty report hooks, which do nothing at this level.
 */
public abstract class LPHubbleManager {

    /**
     * Appears only as a parameter of onIframeFootMarkReport, whose body here is empty.
     */
    public enum SenderType {
        Server, Sdk
    }

    /**
     * Set to null by onDestroy. Most report methods that use it afterwards are guarded by the
     * lpsdkContext null check.
     */
    protected Context context;
    /**
     * Supplies room ids, user, partner id, version and the debug view model. Every method that
     * starts with a null check on it returns early once onDestroy has cleared it.
     */
    protected LPSDKContext lpsdkContext;
    /**
     * Read from manifest meta-data in the constructor. It stays null if that lookup fails.
     */
    protected String version;
    protected HashMap<String, String> extraParams = new HashMap<>();
    /**
     * Working map shared by all streaming reports. A key put by one report stays in it for the
     * next one unless fillBaseParams or singleReport clears the map. Being a ConcurrentHashMap, it
     * throws NullPointerException on any null value put into it.
     */
    protected ConcurrentHashMap<String, String> baseParams = new ConcurrentHashMap<>();
    /**
     * Reused buffer that getHashMap refills before every onEvent send, so each send hands the SDK
     * this same instance with new contents.
     */
    protected HashMap<String, String> reportParams = new HashMap<>();

    /**
     * Set through setLessonNumber and stays null until then. HashMap accepts the null, so click
     * reports carry it as a null value.
     */
    protected String lessonNumber;
    protected String questionId;

    /**
     * Per-instance guard so that the first_frame_0 action fields are added only by the first
     * onStepEvent call that finds step0 in stepMap.
     */
    private boolean step0HasReport = false;
    /**
     * Serves both as the app key passed to initSDK and as the AppInfo type.
     */
    public static final String APP_TAG = "BJLiveCore";
    public static final String EVENT_TYPE_CLICK = "2";
    /**
     * Static and shared by every instance. It is a plain HashMap, so writes from other threads are
     * not synchronized with the iterations here. Values must parse as long in onNewFirstFrameEvent
     * and animatorConsumeTime; otherwise a NumberFormatException ends that report inside its
     * catch.
     */
    public static Map<String, String> stepMap = new HashMap<>();
    /**
     * Chooses which set of step timestamps onNewFirstFrameEvent needs and which formula it uses
     * for the first-frame duration.
     */
    public static boolean isHaveTeacher = true;
    /**
     * Gate for onStepEvent and onNewFirstFrameEvent. onNewFirstFrameEvent sets it to false in its
     * finally block, so both methods skip until other code sets it back to true.
     */
    public static boolean isNeedReport = true;
    /**
     * When true, onNewFirstFrameEvent uses the re-entry formulas, which need step10 and step11 in
     * addition to the other steps.
     */
    public static boolean isReEnterRoom = false;

    /**
     * Called first by each streaming report method so that common fields are in baseParams before
     * the event-specific ones are added.
     */
    protected abstract void fillBaseParams();

    /**
     * Builds a new LPDeviceUuidFactory on every call and returns its device UUID. It is used for
     * the uuid field in fillAdditionalInformation.
     */
    protected static String getUUID(Context context) {
        LPDeviceUuidFactory uuidFactory = new LPDeviceUuidFactory(context);
        return uuidFactory.getDeviceUuid();
    }

    /**
     * Builds the AppInfo from fixed channel, role and platform values plus the meta-data version
     * and the deploy type, then initializes the statistics SDK in real-time mode. It must run
     * before any report method, because they all send through that SDK.
     */
    public LPHubbleManager(Context context, LPSDKContext lpsdkContext) {
        this.context = context;
        this.lpsdkContext = lpsdkContext;
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. The resulting
            // NullPointerException is caught, and version stays null.
            version = appInfo.metaData.getString("BJHLLivePlayerCoreVersion");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        AppInfo appInfo = new AppInfo();
        appInfo.channel = "channel";
        // 用户角色,这里设置为老师
        appInfo.userRole = "teacher";
        // 客户端版本
        appInfo.version = version;
        appInfo.devicePlatform = DevicePlatform.AndroidPhone;
        appInfo.type = APP_TAG;
        // A Product deployment maps to environment 0, and any other deploy type maps to 1.
        appInfo.environment = lpsdkContext.getDeployType() == LPConstants.LPDeployType.Product ? 0 : 1;
        appInfo.deviceId = getDid();
        // The application context is passed so that the SDK does not hold on to an Activity passed
        // in as context.
        HubbleStatisticsSDK.initSDK(context.getApplicationContext(), APP_TAG, appInfo, ReportMode.realTime);
    }

    /**
     * Sends the map without an event type or id, unlike the five-argument onEvent calls used by
     * the click reports.
     */
    private void onEventNew(Context context, HashMap<String, String> value) {
        HubbleStatisticsSDK.onEvent(context, value);
    }

    /**
     * Adds fixed end_type, play_type and a millisecond time_stamp to the caller's own map,
     * classifies the call, and always sends it as a PAGE event. For example, interface_name
     * "login", result_httpcode "200" and result_code "0" give webapi_connect_success with
     * action_value "login:success".
     */
    public void onWebApiErrorReport(HashMap<String, String> webApiMap) {
        webApiMap.put("end_type", "4");
        webApiMap.put("play_type", "1");
        webApiMap.put("time_stamp", String.valueOf(new Date().getTime()));
        try {
            // Missing keys fall back to empty strings. A failure with no result_error_msg
            // therefore yields an action_value such as "login:".
            String interfaceName = "";
            String resultHttpcode = "";
            String resultCode = "";
            String resultErrorMsg = "";
            if (webApiMap.get("interface_name") != null) {
                interfaceName = webApiMap.get("interface_name");
            }

            if (webApiMap.get("result_httpcode") != null) {
                resultHttpcode = webApiMap.get("result_httpcode");
            }

            if (webApiMap.get("result_code") != null) {
                resultCode = webApiMap.get("result_code");
            }
            if (webApiMap.get("result_error_msg") != null) {
                resultErrorMsg = webApiMap.get("result_error_msg");
            }
            // Only the pair HTTP "200" and result code "0" counts as success. "200" with result
            // code "1" or a "500" status goes to the fail branch.
            if ("200".equals(resultHttpcode) && "0".equals(resultCode)) {
                addNewReportInfo(webApiMap, "webapi", "webapi_connect_success", interfaceName + ":success");
            } else {
                addNewReportInfo(webApiMap, "webapi", "webapi_connect_fail", interfaceName + ":" + resultErrorMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Placed in finally so that the map is sent even when classification throws. The event
            // id is a fixed constant.
            HubbleStatisticsSDK.onEvent(context,
                    EventType.PAGE.getType(),
                    "5463982435559424",
                    "",
                    webApiMap);
        }

    }

    /**
     * Reports a stutter summary with the caller's latency counts and durations. Every argument
     * becomes a map value, so a null String argument makes ConcurrentHashMap.put throw; the catch
     * prints it and no event is sent.
     */
    public void onBlockEvent(String latencyTimes, String latencyDuration, String ls, String playIndex, LPConstants.LPLinkType linkType, int videoCodecType, String roomEngineType) {
        try {
            fillBaseParams();
            baseParams.put("info_type", "84");
            // Three-way mapping used throughout the class: a null link type gives "", UDP gives
            // "1", and any other type gives "0".
            baseParams.put("use_udp", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", ls);
            baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            // A CDN tag is derived from the node string only for TCP. UDP, other types and null
            // all get "".
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(ls));
            } else {
                baseParams.put("cdn_tag", "");
            }
            baseParams.put("video_latency_duration", latencyDuration);
            baseParams.put("video_latency_times", latencyTimes);
            baseParams.put("play_index", playIndex);
            baseParams.put("video_codec_type", String.valueOf(videoCodecType));
            baseParams.put("room_engine_type", roomEngineType);
            onEvent(baseParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the first frame, storing its duration under the key "step". It sets no tech key
     * itself, so the map carries whatever tech value baseParams already holds.
     */
    public void onFirstFrameEvent(String firstFrameDuration, String playIndex, String firstFrameCdnNode, LPConstants.LPLinkType firstFrameUseLinkType) {
        try {
            fillBaseParams();
            baseParams.put("info_type", "87");
            baseParams.put("use_udp", firstFrameUseLinkType == null ? "" : firstFrameUseLinkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", firstFrameCdnNode);
            if (firstFrameUseLinkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(firstFrameCdnNode));
            } else {
                baseParams.put("cdn_tag", "");
            }
            baseParams.put("step", firstFrameDuration);

            baseParams.put("play_index", playIndex);

            onEvent(baseParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports a stream-pull event for the node that was reached. The play index is read from
     * lpsdkContext, not passed in, and is "" when the context is null.
     */
    public void pullStreamFailedEvent(String suc_node, LPConstants.LPLinkType suc_node_polling_tech) {
        try {
            fillBaseParams();
            this.baseParams.put("info_type", "88");
            baseParams.put("use_udp", suc_node_polling_tech == null ? "" : suc_node_polling_tech == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", suc_node);
            if (suc_node_polling_tech == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(suc_node));
            } else {
                baseParams.put("cdn_tag", "");
            }
            this.baseParams.put("big_room_number", getBigRoomNumber());
            String playIndex = lpsdkContext == null ? "" : lpsdkContext.getPlayIndex();
            baseParams.put("play_index", playIndex);
            onEvent(baseParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the room id of the enter config's parentRoomInfo.parentRoomInfo as a string. It
     * returns "" when the context, the config or either nesting level is null.
     */
    public String getBigRoomNumber() {
        String bigRoomNumber = "";
        if (lpsdkContext != null && lpsdkContext.getEnterRoomConfig() != null &&
                lpsdkContext.getEnterRoomConfig().parentRoomInfo != null && lpsdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo != null) {
            bigRoomNumber = String.valueOf(lpsdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId);
        }
        return bigRoomNumber;
    }

    /**
     * Returns "" when there is no current user. Otherwise it returns the user's number, which may
     * itself be null.
     */
    public String getUserNumber() {
        String number = "";
        if (lpsdkContext.getCurrentUser() != null) {
            number = lpsdkContext.getCurrentUser().number;
        }
        return number;
    }

    /**
     * Reads the room id from the enter config's roomInfo, unlike getCurRoomNumber, which reads the
     * context's current room info.
     */
    public String getSubRoomNumber() {
        String subRoomNumber = "";
        if (lpsdkContext != null && lpsdkContext.getEnterRoomConfig() != null &&
                lpsdkContext.getEnterRoomConfig().roomInfo != null) {
            subRoomNumber = String.valueOf(lpsdkContext.getEnterRoomConfig().roomInfo.roomId);
        }
        return subRoomNumber;
    }

    /**
     * Returns "" only when the context or its room info is null; otherwise it returns the current
     * room's id as text.
     */
    public String getCurRoomNumber() {
        String curRoomNumber = "";
        if (lpsdkContext != null && lpsdkContext.getRoomInfo() != null && !TextUtils.isEmpty(String.valueOf(lpsdkContext.getRoomInfo().roomId))) {
            curRoomNumber = String.valueOf(lpsdkContext.getRoomInfo().roomId);
        }
        return curRoomNumber;
    }

    /**
     * Returns "" when the context is null or the listener reports no group id.
     */
    public String getAppGroupId() {
        String appGroupId = "";
        if (lpsdkContext != null && lpsdkContext.getRoomListener().getAppGroupId() != null) {
            appGroupId = lpsdkContext.getRoomListener().getAppGroupId();
        }
        return appGroupId;
    }

    /**
     * Sends one streaming report. The concurrent map is copied into the HashMap the SDK accepts,
     * and the debug view model receives the original map's text. Because lpsdkContext is
     * dereferenced at the end, callers run it only while the context is set.
     */
    public void onEvent(ConcurrentHashMap<String, String> value) {
        if (extraParams != null) {
            if (extraParams.size() > 0) {
                extraParams.clear();
            }
        } else {
            extraParams = new HashMap<>();
        }
        extraParams.put("topic", "video_info");
        HubbleStatisticsSDK.onEvent(context, getHashMap(value));
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(value.toString());
    }

    /**
     * Clears and refills the shared reportParams, so the entries from the previous send are
     * replaced rather than merged.
     */
    private HashMap<String, String> getHashMap(ConcurrentHashMap<String, String> source) {
        reportParams.clear();
        for (ConcurrentHashMap.Entry<String, String> entry : source.entrySet()) {
            reportParams.put(entry.getKey(), entry.getValue());
        }
        return reportParams;
    }

    /**
     * Releases the SDK and drops the context references. After this call, guarded methods return
     * early and no further reports can be sent through the released SDK.
     */
    public void onDestroy() {
        HubbleStatisticsSDK.release();
        // Clears the static cached device id, so that the next LPDeviceUuidFactory has to
        // determine it again.
        LPDeviceUuidFactory.deviceId = null;
        context = null;
        lpsdkContext = null;
    }

    /**
     * Fills the caller's map with app name and version, package id, UUID and device details. Each
     * lookup that can fail falls back to a placeholder, and any other exception is printed and
     * leaves the map partly filled.
     */
    private void fillAdditionalInformation(HashMap<String, String> map) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            PackageInfo packageInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            // app name
            String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
            // app version
            String appVersion = packageInfo != null ? packageInfo.versionName : "(unknow)";
            // bundle identifier
            String bundleIdentifier = context.getPackageName();
            // screen size
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager or display, screenSize keeps its default 0,0 and the
            // resolution reads "0*0".
            Display defaultDisplay = null;
            if (wm != null) {
                defaultDisplay = wm.getDefaultDisplay();
            }
            Point screenSize = new Point();
            if (defaultDisplay != null) {
                defaultDisplay.getSize(screenSize);
            }

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager leaves operatorName null, which the mob_network line turns
            // into "unknown".
            String operatorName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;

            map.put("app_name", appName);
            map.put("app_version", appVersion);
            map.put("app_id", bundleIdentifier);
            map.put("live_sdk_version", "3.3.7.5");
            map.put("uuid", getUUID(context));

            map.put("mob_model", getDeviceName());
            // Formats width by height, for example a 1080 by 2340 screen becomes "1080*2340".
            map.put("mob_resolution", screenSize.x + "*" + screenSize.y);
            map.put("mob_firm", android.os.Build.MANUFACTURER);
            map.put("mob_os", getAndroidVersion());
            map.put("mob_cpu", android.os.Build.HARDWARE + " "
                    + android.os.Build.BOARD + " " + android.os.Build.CPU_ABI);
            map.put("mob_ram", getTotalRam(context));
            // The network type is appended only when an operator name exists, for example an
            // operator name followed by "WIFI" or "4G".
            map.put("mob_network", TextUtils.isEmpty(operatorName) ? "unknown"
                    : operatorName + " " + getAPNType(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取RAM空间
     */
    private String getTotalRam(Context context) {
        // Parses total RAM from the first line of /proc/meminfo, rounding up to whole gigabytes.
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // Takes the second whitespace-separated token, the kB figure; for "MemTotal: 3881452
            // kB" that is "3881452".
            firstLine = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            // Dividing kB by 1024*1024 gives gigabytes, and ceil rounds up. 3881452 / 1048576 is
            // about 3.70, which becomes 4, returned as "4GB". Any read or parse failure leaves
            // firstLine null and returns "0GB".
            totalRam = (int) Math.ceil((Float.valueOf(Float.valueOf(firstLine) / (1024 * 1024)).doubleValue()));
        }

        return totalRam + "GB";
    }

    /**
     * For example, SDK_INT 29 with release "10" gives "Android SDK: 29 (10)".
     */
    private String getAndroidVersion() {
        String release = android.os.Build.VERSION.RELEASE;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }


    /**
     * 获取手机型号
     */
    private static String getDeviceName() {
        // Combines manufacturer and model into one display name.
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // The check is case-sensitive. Manufacturer "Google" with model "Google Pixel" returns
        // "Google Pixel", while model "Pixel 4" returns "Google Pixel 4".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }

    }

    /**
     * Classifies the active network. It returns "unknown" when there is no service or no active
     * network, "WIFI" for Wi-Fi, a generation label for mobile, and "" for any other network type.
     */
    private String getAPNType(Context context) {
        String netType = "unknown";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        // The legacy NetworkInfo type and subtype APIs drive this classification.
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony == null) {
                return netType;
            }
            // LTE counts as "4G" only when not roaming. LTE while roaming matches none of the
            // later tests and stays "unknown", as do mobile subtypes not listed here.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                netType = "4G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !mTelephony.isNetworkRoaming()) {
                netType = "3G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !mTelephony.isNetworkRoaming()) {
                netType = "2G";
            }
        } else {
            netType = "";
        }
        return netType;
    }

    /**
     * Sends one click record built inline with common identity fields, the info_type tag "309" and
     * the current millisecond time. It is mirrored to the debug view model.
     */
    public void clickToMarkDotEvent() {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", lpsdkContext.getRoomId());
        map.put("user_number", getUserNumber());
        map.put("client_type", "4");
        map.put("app_version", getAppVersionName());
        map.put("live_sdk_version", lpsdkContext.getVersion());
        map.put("partner_id", lpsdkContext.getPartnerId());

        map.put("info_type", "309");
        map.put("time", String.valueOf(new Date().getTime()));
        map.put("device_id", getDid());

        onEventNew(context, map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Same inline fields as clickToMarkDotEvent, but with info_type tag "312" and a fixed
     * point_type of "0".
     */
    public void clickMarkDotRepeatTypeEvent() {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", lpsdkContext.getRoomId());
        map.put("user_number", getUserNumber());
        map.put("client_type", "4");
        map.put("app_version", getAppVersionName());
        map.put("live_sdk_version", lpsdkContext.getVersion());
        map.put("partner_id", lpsdkContext.getPartnerId());

        map.put("info_type", "312");
        map.put("point_type", "0");
        map.put("time", String.valueOf(new Date().getTime()));
        map.put("device_id", getDid());

        onEventNew(context, map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Replaces baseParams with the common identity fields and returns this, so a call chains as
     * singleReport().commonClickReport(map). Any exception is printed, and the map may be left
     * only partly filled.
     */
    public LPHubbleManager singleReport() {
        if (lpsdkContext == null) {
            return this;
        }
        try {
            baseParams.clear();
            baseParams.put("class_id", lpsdkContext.getRoomId());
            baseParams.put("user_number", getUserNumber());
            baseParams.put("partner_id", lpsdkContext.getPartnerId());
            baseParams.put("client_type", "4");
            baseParams.put("app_version", getAppVersionName());
            baseParams.put("live_sdk_version", lpsdkContext.getVersion());
            baseParams.put("time", String.valueOf(new Date().getTime()));
            baseParams.put("device_id", getDid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    /**
     * Merges baseParams into the caller's map, so keys already in the map are overwritten by
     * baseParams values. It then sends the map and mirrors it to the debug view. A null map sends
     * nothing.
     */
    public void iFrameLineReport(HashMap<String, String> map) {
        if (lpsdkContext == null) {
            return;
        }
        if (map != null) {
            map.putAll(baseParams);
            onEventNew(context, map);
            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * Behaves the same as iFrameLineReport: it merges baseParams over the caller's map, sends it,
     * and mirrors it to the debug view.
     */
    public void commonClickReport(HashMap<String, String> map) {
        if (lpsdkContext == null) {
            return;
        }
        if (map != null) {
            map.putAll(baseParams);
            onEventNew(context, map);
            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * Returns "" when the package lookup fails or context is null, because the
     * NullPointerException is caught too.
     */
    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Adds room, user and lesson fields to the caller's map and sends it as a PAGE event under
     * eventID. It needs a current user and room info: if either is null, the NullPointerException
     * is caught and nothing is sent.
     */
    public void onFrameEventReport(String eventID, HashMap<String, String> webApiMap) {
        try {
            if (webApiMap != null && lpsdkContext != null) {
                webApiMap.put("room_number", getBigRoomNumber());
                webApiMap.put("sub_room_number", getSubRoomNumber());
                webApiMap.put("play_type", "1");
                webApiMap.put("upload_time", String.valueOf(new Date().getTime()));
                webApiMap.put("user_number", lpsdkContext.getCurrentUser().number);
                webApiMap.put("clazz_lesson_number", lessonNumber);
                //这里取的是当前房间号，因此使用lpsdkContext.getRoomInfo()
                webApiMap.put("cur_room_number", String.valueOf(lpsdkContext.getRoomInfo().roomId));
                HubbleStatisticsSDK.onEvent(context,
                        EventType.PAGE.getType(),
                        eventID,
                        "",
                        webApiMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends a CLICK event built from getReportParams plus the event id, then mirrors the map to
     * the debug view.
     */
    public void onClickReport(String eventId) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = getReportParams();
        map.put("event_id", eventId);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Sends the caller's map as-is as a CLICK event without mirroring it to the debug view.
     */
    public void onEvent(String name, HashMap<String, String> value) {
        if (lpsdkContext == null) {
            return;
        }
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), name, "", value);
    }

    /**
     * Builds a new map on each call with identity fields, a few fixed tags, lesson number and the
     * three room numbers. Callers add their own fields on top of it.
     */
    private HashMap<String, String> getReportParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", lpsdkContext.getRoomId());
        map.put("user_number", getUserNumber());
        map.put("app_version", getAppVersionName());
        map.put("time", String.valueOf(new Date().getTime()));
        map.put("partner_id", lpsdkContext.getPartnerId());
        map.put("name", "wz");
        map.put("env", "3");
        map.put("client_type", "4");
        map.put("play_type", "1");
        map.put("fid", "");
        map.put("lesson_number", lessonNumber);
        map.put("cur_room_number", getCurRoomNumber());
        //大房间
        map.put("room_number", getBigRoomNumber());
        //小房间
        map.put("sub_room_number", getSubRoomNumber());
        return map;
    }

    /**
     * Same as onClickReport but also records the notice type under w_notice.
     */
    public void onAnnouncementClickReport(String eventId, String noticeType) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = getReportParams();
        map.put("event_id", eventId);
        map.put("w_notice", noticeType);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Sends only the user id and a fixed from_page value under the given event id, with no debug
     * mirror. It needs a current user, or it throws.
     */
    public void onClickDNDReport(String hid) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", lpsdkContext.getCurrentUser().userId);
        map.put("from_page", "0");
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), hid, "", map);
    }

    /**
     * Hook with an empty body at this level; a subclass may override it to report.
     */
    public void onStartTalkClickReport(String eventId) {
    }

    public void onPermissionDialogClickReport(String eventId) {
    }

    public void onDrawBoardClickReport(String eventId, String tools, int toolCode) {
    }

    /**
     * Adds the message content to the common click fields before sending.
     */
    public void onSendMessageClickReport(String eventId, String content) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = getReportParams();
        map.put("event_id", eventId);
        map.put("content", content);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Adds the given status to the common click fields before sending.
     */
    public void onEyeCareClickReport(String eventId, String status) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = getReportParams();
        map.put("event_id", eventId);
        map.put("status", status);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Sends the caller's map unchanged as a PAGE event under hid, with no null check and no debug
     * mirror.
     */
    public void onGTWebSocketReport(String hid, HashMap<String, String> webApiMap) {
        HubbleStatisticsSDK.onEvent(context,
                EventType.PAGE.getType(),
                hid,
                "",
                webApiMap);
    }

    public void onStageHandsUpClickReport(String eventId) {
    }

    /**
     * Converts the numeric id to text, for example 1001 becomes "1001", and delegates to
     * onClickReport(String).
     */
    public void onClickReport(int eventId) {
        onClickReport(String.valueOf(eventId));
    }

    public void setStartTalkQuestionId(String questionId) {
    }

    /**
     * The value is read by the click reports and onFrameEventReport when they build their maps.
     */
    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    public void onCameraOpenTimeReport(String eventId, String value) {
    }

    public void onCameraEventReport(String eventId, int value) {
    }

    public void onIframeFootMarkReport(String eventId, String value, SenderType senderType, String extra) {
    }

    /**
     * On API 17 and higher the id comes from HubbleStatisticsSDK.getDid; below that it comes from
     * getDeviceId.
     */
    protected String getDid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return HubbleStatisticsSDK.getDid();
        } else {
            return HubbleStatisticsSDK.getDeviceId();
        }
    }

    /**
     * Returns false here. A subclass returning true makes onNewFirstFrameEvent subtract
     * animatorConsumeTime from every first-frame duration.
     */
    public boolean isTeamwork() {
        return false;
    }

    /**
     * Reports the step timestamps gathered so far as an info_type "90" record. It skips entirely
     * while isNeedReport is false and needs room info, because the engine type is read from it.
     */
    public void onStepEvent(String playIndex, String cdnStr, LPConstants.LPLinkType linkType, String videoCodecType) {
        try {
            if (!isNeedReport)
                return;

            fillBaseParams();

            String roomEngineType = "0";
            // AV_SDK rooms report engine type "0", and every other player type reports "1".
            roomEngineType = lpsdkContext.getRoomInfo().roomEngineType == LPPlayerType.AV_SDK ? "0" : "1";
            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("info_type", "90");
            baseParams.put("video_codec_type", videoCodecType);
            baseParams.put("use_udp", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", cdnStr);
            baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(cdnStr));
            } else {
                baseParams.put("cdn_tag", "");
            }
            baseParams.put("play_index", playIndex);

            // Every stepMap entry is copied into baseParams under its own key, so the record
            // carries all steps recorded so far.
            for (Map.Entry<String, String> entry : stepMap.entrySet()) {
                baseParams.put(entry.getKey(), entry.getValue());
                if ("step0".equals(entry.getKey())) {
                    // The first_frame_0 action is attached at most once per instance. Later step
                    // reports still carry the step0 key, plus whatever action fields are already
                    // in baseParams.
                    if (!step0HasReport) {
                        addNewReportInfo(baseParams, "first_frame", "first_frame_0", "step0:" + entry.getValue());
                        step0HasReport = true;
                    }
                }
            }
            onEvent(baseParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * xstream打点上报
     */
    public void onXStreamPullReport(HashMap<String, String> stepValues, String playIndex, String cdnStr, LPConstants.LPLinkType linkType, String videoCodecType,String stepName) {

        try {
            // Reports one streaming-engine step with a fixed engine type of "1". It is not gated
            // by isNeedReport.
            fillBaseParams();

            String roomEngineType = "1";
            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("info_type", "90");
            baseParams.put("video_codec_type", videoCodecType);
            baseParams.put("use_udp", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", cdnStr == null ? "" : cdnStr);
            baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(cdnStr));
            } else {
                baseParams.put("cdn_tag", "");
            }

            baseParams.put("play_index", playIndex);

            // Caller step values are merged after the common fields and overwrite any key with the
            // same name.
            baseParams.putAll(stepValues);
            // stepName picks the action label. For example, "step53" with stepValues {"step53":
            // "120"} sets stream_xmpp_53 with action_value "step53:120". Other names add no action
            // fields, and a null name throws inside the try, so nothing is sent.
            switch (stepName){
                case "step52":
                    addNewReportInfo(baseParams, "stream", "stream_xmpp_52", "step52:" + stepValues.get(stepName));
                    break;
                case "step53":
                    addNewReportInfo(baseParams, "stream", "stream_xmpp_53", "step53:" + stepValues.get(stepName));
                    break;
                case "step56":
                    addNewReportInfo(baseParams, "stream", "stream_sfu_56", "step56:" + stepValues.get(stepName));
                    break;
                case "step57":
                    addNewReportInfo(baseParams, "stream", "stream_sfu_57", "step57:" + stepValues.get(stepName));
                    break;
                default:
                    break;
            }

            onEvent(baseParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hook with an empty body at this level, like the other empty report methods.
     */
    public void onMicrollEvent(String bizQuestionId, String rollingType, String clickEventId) {
    }

    /**
     * Sends a room-server error as a CLICK event. The event id is added to the map only after
     * sending, so it appears only in the debug mirror.
     */
    public void onRSErrorReport(String errorInfo, String eventId, String rsErrorPosition, String remoteAdress) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", lpsdkContext.getRoomId());
        map.put("from_user_id", lpsdkContext.getCurrentUser().number);
        map.put("timestamp", String.valueOf(new Date().getTime()));
        map.put("partner_id", lpsdkContext.getPartnerId());
        map.put("name", "wz");
        map.put("env", "3");
        map.put("rs_error_positon", rsErrorPosition);
        map.put("play_type", "1");
        // When the address is non-empty, its last character is removed; an address of length n
        // keeps its first n-1 characters. A null address throws here before anything is sent.
        if (remoteAdress.length() > 0) {
            remoteAdress = remoteAdress.substring(0, remoteAdress.length() - 1);
            map.put("ip", remoteAdress);
        }
        map.put("error_info", errorInfo);
        map.put("lesson_number", lessonNumber);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", map);
        map.put("event_id", eventId);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    //进入房间事件
    public void onEnterRoomReport(String eventId) {
        // For the MENTORING template the sub room number is reported; for every other template the
        // big room number is reported.
        HashMap<String, String> map = new HashMap<String, String>();
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
            map.put("room_number", getSubRoomNumber()); //学习辅导用子房间号
        } else {
            map.put("room_number", getBigRoomNumber()); //大房间
        }
        map.put("play_type", "1");
        map.put("clazz_lesson_number", lessonNumber);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", map);
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * Returns true when the configured screen size bucket is large or bigger.
     */
    protected static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reports a connection status with a fixed codec type "0" and engine type "1". There is no try
     * block, so an exception from fillBaseParams or a null playIndex reaches the caller.
     */
    public void onConnectedReport(String connStatus, String cdnStr, LPConstants.LPLinkType linkType, String playIndex) {
        fillBaseParams();
        baseParams.put("info_type", "95");
        baseParams.put("ls", cdnStr != null ? cdnStr : "");
        baseParams.put("play_index", playIndex);
        baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
        if (linkType == LPConstants.LPLinkType.TCP) {
            baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(cdnStr));
        } else {
            baseParams.put("cdn_tag", "");
        }
        baseParams.put("conn_status", connStatus);

        baseParams.put("video_codec_type", "0");
        baseParams.put("room_engine_type", "1");
        onEvent(baseParams);
    }

    /**
     * Computes and reports the first-frame duration from stepMap timestamps, using one of four
     * formulas chosen by isReEnterRoom and isHaveTeacher. A step counts as missing when its value
     * is 0. The finally block clears isNeedReport, so only one attempt is made.
     */
    public void onNewFirstFrameEvent(String playIndex, String cdn, LPConstants.LPLinkType linkType, String videoCodecType) {
        try {
            if (!isNeedReport)
                return;
            fillBaseParams();

            baseParams.put("info_type", "90");
            baseParams.put("video_codec_type", videoCodecType);

            String roomEngineType = "0";
            roomEngineType = lpsdkContext.getRoomInfo().roomEngineType == LPPlayerType.AV_SDK ? "0" : "1";

            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("use_udp", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", cdn);
            baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(cdn));
            } else {
                baseParams.put("cdn_tag", "");
            }

            long step0Time = 0;
            long step12Time = 0;
            long step51Time = 0;
            // step61 与 step71 都记为首帧时间
            long firstFrameTime = 0;
            long step10Time = 0;
            long step11Time = 0;
            // All steps are copied into the record while the needed ones are parsed. A value that
            // does not parse as long aborts the report in the catch.
            for (Map.Entry<String, String> entry : stepMap.entrySet()) {
                baseParams.put(entry.getKey(), entry.getValue());
                switch (entry.getKey()) {
                    case "step0":
                        step0Time = Long.parseLong(entry.getValue());
                        break;
                    case "step12":
                        step12Time = Long.parseLong(entry.getValue());
                        break;
                    case "step51":
                        step51Time = Long.parseLong(entry.getValue());
                        break;
                    // step61 and step71 both set firstFrameTime and the action fields. If both
                    // exist, whichever one the HashMap iterates last wins.
                    case "step61":
                        firstFrameTime = Long.parseLong(entry.getValue());
                        addNewReportInfo(baseParams, "first_frame", "first_frame_61", "step61:" + entry.getValue());
                        break;
                    case "step71":
                        firstFrameTime = Long.parseLong(entry.getValue());
                        addNewReportInfo(baseParams, "first_frame", "first_frame_71", "step71:" + entry.getValue());
                        break;
                    case "step10":
                        step10Time = Long.parseLong(entry.getValue());
                        break;
                    case "step11":
                        step11Time = Long.parseLong(entry.getValue());
                        break;
                    default:
                        break;
                }
            }
            baseParams.put("play_index", playIndex);
            // Re-entry with a teacher: (step10 - step0) + (firstFrame - step11). Re-entry without
            // a teacher also adds (step12 - step11) and uses (firstFrame - step51).
            if (isReEnterRoom) {
                if (isHaveTeacher) {
                    // For example, step0 1000, step10 1400, step11 5000 and step61 6200 give 400 +
                    // 1200 = 1600.
                    if (step0Time != 0 && firstFrameTime != 0 && step10Time != 0 && step11Time != 0) {
                        if (isTeamwork()) {
                            baseParams.put("first_frame_duration", String.valueOf(step10Time - step0Time + firstFrameTime - step11Time - animatorConsumeTime()));
                        } else {
                            baseParams.put("first_frame_duration", String.valueOf(step10Time - step0Time + firstFrameTime - step11Time));
                        }
                        onEvent(baseParams);
                    } else {
                        // If a needed step is missing, the report is dropped rather than sent with
                        // a wrong duration.
                        isNeedReport = false;
                        return;
                    }
                } else {
                    if (step0Time != 0 && firstFrameTime != 0 && step12Time != 0 && step51Time != 0 && step10Time != 0 && step11Time != 0) {
                        if (isTeamwork()) {
                            baseParams.put("first_frame_duration", String.valueOf(step10Time - step0Time + step12Time - step11Time + firstFrameTime - step51Time - animatorConsumeTime()));
                        } else {
                            baseParams.put("first_frame_duration", String.valueOf(step10Time - step0Time + step12Time - step11Time + firstFrameTime - step51Time));
                        }
                        onEvent(baseParams);
                    } else {
                        isNeedReport = false;
                        return;
                    }
                }
            } else if (isHaveTeacher) {
                // Fresh entry with a teacher: firstFrame - step0. For example, step0 1000 and
                // step61 3500 give 2500.
                if (step0Time != 0 && firstFrameTime != 0) {
                    if (isTeamwork()) {
                        baseParams.put("first_frame_duration", String.valueOf(firstFrameTime - step0Time - animatorConsumeTime()));
                    } else {
                        baseParams.put("first_frame_duration", String.valueOf(firstFrameTime - step0Time));
                    }
                    onEvent(baseParams);
                } else {
                    isNeedReport = false;
                    return;
                }
            } else {

                // Fresh entry without a teacher: (step12 - step0) + (firstFrame - step51). For
                // example, 1000, 1800, 5000 and 6200 give 800 + 1200 = 2000.
                if (step0Time != 0 && firstFrameTime != 0 && step12Time != 0 && step51Time != 0) {
                    if (isTeamwork()) {
                        baseParams.put("first_frame_duration", String.valueOf(step12Time - step0Time + firstFrameTime - step51Time - animatorConsumeTime()));
                    } else {
                        baseParams.put("first_frame_duration", String.valueOf(step12Time - step0Time + firstFrameTime - step51Time));
                    }
                    onEvent(baseParams);
                } else {
                    isNeedReport = false;
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including early returns and exceptions, so neither this method
            // nor onStepEvent reports again until isNeedReport is set to true elsewhere.
            isNeedReport = false;
        }
    }

    /**
     * Reports stutter and runtime counters from countModel, dropping the last character of each
     * accumulated string. The finally block sends a copy of baseParams even when a step threw, so
     * a partly filled record may still go out.
     */
    public void onNewBlockEvent(LPCatonCountModel countModel, String blockTime, String cdn, String playIndex, LPConstants.LPLinkType linkType, int videoCodecType, String roomEngineType, String videoDuration) {
        try {
            fillBaseParams();
            baseParams.put("info_type", "91");
            baseParams.put("use_udp", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", cdn);
            baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(cdn));
            } else {
                baseParams.put("cdn_tag", "");
            }

            // Only the latency timestamp string is checked for length. An empty counter string
            // elsewhere makes substring throw, which ends field filling early.
            if (countModel.latencyTs.length() > 0) {
                baseParams.put("latency_ts", countModel.latencyTs.substring(0, countModel.latencyTs.length() - 1));
                baseParams.put("latency_duration", countModel.latencyDuration.substring(0, countModel.latencyDuration.length() - 1));
            } else {
                baseParams.put("latency_ts", "");
                baseParams.put("latency_duration", "");
            }

            // blockTime is in milliseconds, and a non-numeric value throws here. A stutter action
            // is added only when the time is positive.
            int catonDuration = Integer.parseInt(blockTime);
            if (catonDuration > 0) {
                // Converts to seconds with one decimal, for example "1500" becomes "1.5". The
                // Locale keeps a dot as the decimal separator.
                String catonValue = String.format(Locale.CHINA, "%.1f", (float) catonDuration / 1000);
                addNewReportInfo(baseParams, "live_play", "live_play_teacher_camera_caton", catonValue);
            }
            baseParams.put("total_latency_duration", blockTime);
            baseParams.put("total_play_duration", videoDuration);
            baseParams.put("total_view_duration", videoDuration);
            baseParams.put("play_index", playIndex);

            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("video_codec_type", String.valueOf(videoCodecType));

            baseParams.put("info_cpu_used_sys", countModel.infoCpuUsedSys.substring(0, countModel.infoCpuUsedSys.length() - 1));
            baseParams.put("info_cpu_used_app", countModel.infoCpuUsedApp.substring(0, countModel.infoCpuUsedApp.length() - 1));
            baseParams.put("info_res", countModel.infoRes.substring(0, countModel.infoRes.length() - 1));
            baseParams.put("info_delay", countModel.infoDelay.substring(0, countModel.infoDelay.length() - 1));
            baseParams.put("info_br", countModel.infoBr.substring(0, countModel.infoBr.length() - 1));

            baseParams.put("runtime_info_ts", countModel.runTimeInfoTs.substring(0, countModel.runTimeInfoTs.length() - 1));
            baseParams.put("runtime_info_cpu", countModel.runTimeInfoCpu.substring(0, countModel.runTimeInfoCpu.length() - 1));
            baseParams.put("runtime_info_memory", countModel.runTimeInfoMemory.substring(0, countModel.runTimeInfoMemory.length() - 1));
            baseParams.put("runtime_info_videopktlost", countModel.runTimeInfoVideoPktlost.substring(0, countModel.runTimeInfoVideoPktlost.length() - 1));
            baseParams.put("runtime_info_audiopktlost", countModel.runTimeInfoAudioPktlost.substring(0, countModel.runTimeInfoAudioPktlost.length() - 1));
            baseParams.put("runtime_info_fps", countModel.runTimeInfoFPS.substring(0, countModel.runTimeInfoFPS.length() - 1));

            baseParams.put("runtime_info_initbuffer", countModel.runTimeInfoInitBuffer.substring(0, countModel.runTimeInfoInitBuffer.length() - 1));
            baseParams.put("runtime_info_videobuffer", countModel.runTimeInfoVideoBuffer.substring(0, countModel.runTimeInfoVideoBuffer.length() - 1));
            baseParams.put("runtime_info_audiobuffer", countModel.runTimeInfoAudioBuffer.substring(0, countModel.runTimeInfoAudioBuffer.length() - 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Sends a snapshot copy, so later changes to baseParams do not affect the map being
            // sent.
            onEvent(new ConcurrentHashMap<>(baseParams));
        }
    }

    /**
     * Reports uplink runtime counters. It uses the same last-character trimming as onNewBlockEvent
     * and sends baseParams itself from the finally block.
     */
    public void onStudentUpLinkReport(LPCatonCountModel countModel, String cdn, String playIndex, LPConstants.LPLinkType linkType, int videoCodecType, String roomEngineType) {
        try {
            fillBaseParams();
            baseParams.put("info_type", "94");
            baseParams.put("use_udp", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", cdn);
            baseParams.put("tech", linkType != null ? linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(cdn));
            } else {
                baseParams.put("cdn_tag", "");
            }

            baseParams.put("play_index", playIndex);

            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("video_codec_type", String.valueOf(videoCodecType));

            baseParams.put("info_cpu_used_sys", countModel.infoCpuUsedSys.substring(0, countModel.infoCpuUsedSys.length() - 1));
            baseParams.put("info_cpu_used_app", countModel.infoCpuUsedApp.substring(0, countModel.infoCpuUsedApp.length() - 1));
            baseParams.put("info_res", countModel.infoRes.substring(0, countModel.infoRes.length() - 1));
            baseParams.put("info_delay", countModel.infoDelay.substring(0, countModel.infoDelay.length() - 1));
            baseParams.put("info_br", countModel.infoBr.substring(0, countModel.infoBr.length() - 1));

            baseParams.put("runtime_info_ts", countModel.runTimeInfoTs.substring(0, countModel.runTimeInfoTs.length() - 1));
            baseParams.put("runtime_info_cpu", countModel.runTimeInfoCpu.substring(0, countModel.runTimeInfoCpu.length() - 1));
            baseParams.put("runtime_info_memory", countModel.runTimeInfoMemory.substring(0, countModel.runTimeInfoMemory.length() - 1));
            baseParams.put("runtime_info_videopktlost", countModel.runTimeInfoVideoPktlost.substring(0, countModel.runTimeInfoVideoPktlost.length() - 1));
            baseParams.put("runtime_info_audiopktlost", countModel.runTimeInfoAudioPktlost.substring(0, countModel.runTimeInfoAudioPktlost.length() - 1));
            baseParams.put("runtime_info_fps", countModel.runTimeInfoFPS.substring(0, countModel.runTimeInfoFPS.length() - 1));

            baseParams.put("runtime_info_initbuffer", countModel.runTimeInfoInitBuffer.substring(0, countModel.runTimeInfoInitBuffer.length() - 1));
            baseParams.put("runtime_info_videobuffer", countModel.runTimeInfoVideoBuffer.substring(0, countModel.runTimeInfoVideoBuffer.length() - 1));
            baseParams.put("runtime_info_audiobuffer", countModel.runTimeInfoAudioBuffer.substring(0, countModel.runTimeInfoAudioBuffer.length() - 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            onEvent(baseParams);
        }
    }

    /**
     * Reports a room-server connection attempt from the parameter object. Null error code, message
     * and failure info become "", and the record is sent from finally even after an exception.
     */
    public void onRSConnectStatusReport(LPReportParams lpReportParams) {
        try {
            fillBaseParams();
            baseParams.put("info_type", "97");
            baseParams.put("dns_error_code", lpReportParams.errorCode == null ? "" : lpReportParams.errorCode);
            baseParams.put("dns_error_msg", lpReportParams.errorMsg == null ? "" : lpReportParams.errorMsg);
            baseParams.put("use_udp", lpReportParams.linkType == null ? "" : lpReportParams.linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", lpReportParams.ls);
            baseParams.put("tech", lpReportParams.linkType != null ? lpReportParams.linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            baseParams.put("cdn_tag", lpReportParams.linkType == LPConstants.LPLinkType.TCP ? LPMediaUtil.getCDNTag(lpReportParams.ls) : "");
            baseParams.put("play_index", lpReportParams.playIndex);
            baseParams.put("room_engine_type", lpReportParams.roomEngineType);
            baseParams.put("video_codec_type", lpReportParams.videoCodecType);

            baseParams.put("rs_index", String.valueOf(lpReportParams.rsIndex));
            baseParams.put("rs_conn_status", lpReportParams.rsConnStatus);
            baseParams.put("rs_address", lpReportParams.rsAddress);
            // A non-empty ip has its last character removed before being stored. An empty ip adds
            // no ip key.
            if (lpReportParams.ip.length() > 0) {
                baseParams.put("ip", lpReportParams.ip.substring(0, lpReportParams.ip.length() - 1));
            }
            baseParams.put("net_status", lpReportParams.netStatus);
            baseParams.put("failure_info", lpReportParams.failureInfo != null ? lpReportParams.failureInfo : "");
            // Statuses "1" to "4" become room_server_connect with, for example, action_value
            // "rs_conn_status=3". Status "5" becomes room_server_connect_fail with the failure
            // info. Other values add no action.
            switch (lpReportParams.rsConnStatus) {
                case "1":
                case "2":
                case "3":
                case "4":
                    addNewReportInfo(baseParams, "room_server", "room_server_connect", String.format("rs_conn_status=%s", lpReportParams.rsConnStatus));
                    break;
                case "5":
                    addNewReportInfo(baseParams, "room_server", "room_server_connect_fail", lpReportParams.failureInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            onEvent(baseParams);
        }
    }

    /**
     * Builds the same connection fields as onRSConnectStatusReport, plus interface name and
     * fastapi status, but adds no action fields.
     */
    public void onFastAPIConnectStatusReport(LPReportParams lpReportParams) {
        try {
            fillBaseParams();
            baseParams.put("info_type", "98");
            baseParams.put("dns_error_code", lpReportParams.errorCode == null ? "" : lpReportParams.errorCode);
            baseParams.put("dns_error_msg", lpReportParams.errorMsg == null ? "" : lpReportParams.errorMsg);
            baseParams.put("use_udp", lpReportParams.linkType == null ? "" : lpReportParams.linkType == LPConstants.LPLinkType.UDP ? "1" : "0");
            baseParams.put("ls", lpReportParams.ls);
            baseParams.put("tech", lpReportParams.linkType != null ? lpReportParams.linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp" : "");
            baseParams.put("cdn_tag", lpReportParams.linkType == LPConstants.LPLinkType.TCP ? LPMediaUtil.getCDNTag(lpReportParams.ls) : "");
            baseParams.put("play_index", lpReportParams.playIndex);
            baseParams.put("room_engine_type", lpReportParams.roomEngineType);
            baseParams.put("video_codec_type", lpReportParams.videoCodecType);

            if (lpReportParams.ip.length() > 0) {
                baseParams.put("ip", lpReportParams.ip.substring(0, lpReportParams.ip.length() - 1));
            }

            baseParams.put("interface_name", lpReportParams.interfaceName);
            baseParams.put("fastapi_conn_status", lpReportParams.fastapiConnStatus);
            baseParams.put("net_status", lpReportParams.netStatus);
            baseParams.put("failure_info", lpReportParams.failureInfo != null ? lpReportParams.failureInfo : "");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            onEvent(baseParams);
        }
    }

    /**
     * Sets the three action keys, replacing any earlier ones in the map. This overload rejects
     * null values, so a null argument throws.
     */
    private void addNewReportInfo(ConcurrentHashMap<String, String> baseParams, String primary_action, String secondary_action, String action_value) {
        baseParams.put("primary_action", primary_action);
        baseParams.put("secondary_action", secondary_action);
        baseParams.put("action_value", action_value);
    }

    /**
     * HashMap overload used for caller-owned maps such as the web API report. It accepts null
     * values.
     */
    private void addNewReportInfo(HashMap<String, String> baseParams, String primary_action, String secondary_action, String action_value) {
        baseParams.put("primary_action", primary_action);
        baseParams.put("secondary_action", secondary_action);
        baseParams.put("action_value", action_value);
    }

    /**
     * Sums three start/end intervals from stepMap: 101 to 102, 103 to 104, and 105 to 106. A pair
     * is counted only when both ends are nonzero.
     */
    private long animatorConsumeTime() {
        long step101Time = 0;
        long step102Time = 0;
        long step103Time = 0;
        long step104Time = 0;
        long step105Time = 0;
        long step106Time = 0;
        for (Map.Entry<String, String> entry : stepMap.entrySet()) {
            switch (entry.getKey()) {
                case "step101":
                    step101Time = Long.parseLong(entry.getValue());
                    break;
                case "step102":
                    step102Time = Long.parseLong(entry.getValue());
                    break;
                case "step103":
                    step103Time = Long.parseLong(entry.getValue());
                    break;
                case "step104":
                    step104Time = Long.parseLong(entry.getValue());
                    break;
                case "step105":
                    step105Time = Long.parseLong(entry.getValue());
                    break;
                case "step106":
                    step106Time = Long.parseLong(entry.getValue());
                    break;
                default:
                    break;
            }
        }
        long animatorTime = 0;
        // For example, step101 100, step102 400, step105 900 and step106 1000, with 103 and 104
        // missing, give 300 + 100 = 400.
        if (step101Time != 0 && step102Time != 0) {
            animatorTime += step102Time - step101Time;
        }
        if (step103Time != 0 && step104Time != 0) {
            animatorTime += step104Time - step103Time;
        }
        if (step105Time != 0 && step106Time != 0) {
            animatorTime += step106Time - step105Time;
        }
        return animatorTime;

    }

}
