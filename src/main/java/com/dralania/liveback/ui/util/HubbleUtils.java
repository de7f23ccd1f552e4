/*
 * Starts the Hubble statistics SDK with app and device details and forwards event maps to it.
 * initHubbleStatistic has to run before reportCommit sends events. The version helpers read the
 * package's own PackageInfo and fall back to an empty string when it cannot be read.
 */
package com.dralania.liveback.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.ReportMode;
import com.dralania.liveback.ui.LiveBackUiSDK;

import java.util.HashMap;

public class HubbleUtils {

    private HashMap<String, String> params;

    public HubbleUtils(){
        params = new HashMap<>();
    }

    public static void initHubbleStatistic(final Context context){
        AppInfo hobbleInfo = new AppInfo();
        hobbleInfo.version = getAppVersionName(context);
        hobbleInfo.devicePlatform = DevicePlatform.AndroidPhone;
        // Inverts the SDK-level setting: an environment value of 1 becomes 0, and any other value
        // becomes 1.
        hobbleInfo.environment = LiveBackUiSDK.getHubbleEnvironment() == 1 ? 0 : 1;
        hobbleInfo.deviceId = LiveBackUiSDK.getDeviceId();
        HubbleStatisticsSDK.setDebug(LogLevel.off);
        HubbleStatisticsSDK.setRestrictNetwork(true);
        // Passes the bit mask 2 | 4 | 8 = 14 as the allowed report networks.
        HubbleStatisticsSDK.setReportNetwork(1 << 1 |1 << 2|1<<3);
        HubbleStatisticsSDK.initSDK(context, hobbleInfo, ReportMode.delay);
    }

    /**
     * Returns an empty string when the PackageManager is missing or the lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageInfo packInfo = getPackageInfo(context);
        if(packInfo != null) {
            versionName = packInfo.versionName;
        }
        return versionName;
    }

    public static void reportCommit(HashMap<String, String> params) {
        HubbleStatisticsSDK.onEvent(params);
    }

    /**
     * Looks up the calling app's own package with flags 0. It returns null when the PackageManager
     * is null or the package name is not found. The error is logged and not thrown.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packInfo = null;
        PackageManager pm = context.getPackageManager();
        if(pm != null) {
            try {
                packInfo = pm.getPackageInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("HubbleUtils", "catch exception when get version, e:" + e.getMessage());
            }
        }

        return packInfo;
    }
}
