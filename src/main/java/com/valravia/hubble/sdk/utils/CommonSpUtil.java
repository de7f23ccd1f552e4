/*
 * Wraps one private SharedPreferences file. Each save uses apply, so a get right after it sees the
 * new value in memory while the disk write finishes later. App and system info pass through the
 * shared Gson, and a missing or unparseable JSON string comes back as null.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.SystemInfo;

/**
 * What the upload process keeps across restarts: the last app and system info (as JSON), whether
 * data collection was ever allowed, and when the device info and the installed list were last sent.
 */
public class CommonSpUtil {
    private static final String SP_NAME = "hubble_common_sp";
    private static final String KEY_APP_INFO = "key_app_info";
    private static final String KEY_SYSTEM_INFO = "key_system_info";
    private static final String KEY_FIRST_TIME_ALLOW_DATA_COLLECTION = "key_first_time_allow_data_collection";
    private static final String KEY_LAST_DEVICE_INFO_SEND_TS = "key_last_device_info_send_ts";
    private static final String KEY_LAST_INSTALLED_LIST_SEND_TS = "key_last_installed_list_send_ts";

    private final SharedPreferences sp;

    public CommonSpUtil(Context context) {
        // Uses the application context, so the helper never holds an Activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveAppInfo(AppInfo appInfo) {
        sp.edit().putString(KEY_APP_INFO, GsonUtil.getGson().toJson(appInfo)).apply();
    }

    public AppInfo getAppInfo() {
        return fromJson(sp.getString(KEY_APP_INFO, null), AppInfo.class);
    }

    public void saveSystemInfo(SystemInfo systemInfo) {
        sp.edit().putString(KEY_SYSTEM_INFO, GsonUtil.getGson().toJson(systemInfo)).apply();
    }

    public SystemInfo getSystemInfo() {
        return fromJson(sp.getString(KEY_SYSTEM_INFO, null), SystemInfo.class);
    }

    public boolean getFirstTimeAllowDataCollection() {
        // Defaults to true, so a fresh install counts as the first time until
        // saveFirstTimeAllowDataCollection(false) is stored.
        return sp.getBoolean(KEY_FIRST_TIME_ALLOW_DATA_COLLECTION, true);
    }

    public void saveFirstTimeAllowDataCollection(boolean firstTime) {
        sp.edit().putBoolean(KEY_FIRST_TIME_ALLOW_DATA_COLLECTION, firstTime).apply();
    }

    public long getLastDeviceInfoSendTs() {
        // Returns 0, the epoch, when nothing was ever saved; the installed-list timestamp below
        // uses the same default.
        return sp.getLong(KEY_LAST_DEVICE_INFO_SEND_TS, 0L);
    }

    public void saveLastDeviceInfoSendTs(long ts) {
        sp.edit().putLong(KEY_LAST_DEVICE_INFO_SEND_TS, ts).apply();
    }

    public long getLastInstalledListSendTs() {
        return sp.getLong(KEY_LAST_INSTALLED_LIST_SEND_TS, 0L);
    }

    public void saveLastInstalledListSendTs(long ts) {
        sp.edit().putLong(KEY_LAST_INSTALLED_LIST_SEND_TS, ts).apply();
    }

    /**
     * Returns null for a missing key or for malformed JSON. The exception is printed, not thrown,
     * so callers need only a null check.
     */
    private static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
