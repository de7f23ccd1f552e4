/*
 * Configures the statistics SDK at startup and connects the app's tracker interface to it.
 * initHubbleStatistic builds the app info from the package version name and the current deploy
 * type, sets the network and logging options, initializes the SDK, registers a forwarding tracker
 * and finally passes the Android ID as device id. The environment and collector host come from
 * DeployUtil.getDeployType(), so the deploy type must be set before this call.
 */
package com.valravia.weishi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.valravia.android.zenberix.common.support.tracker.ITracker;
import com.valravia.android.zenberix.common.support.tracker.TrackerManager;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.weishi.AppConstants;

import java.util.HashMap;

public class HubbleUtils {

    private static final String TAG = HubbleUtils.class.getSimpleName();

    @SuppressLint("HardwareIds")
    public static void initHubbleStatistic(Context context){
        AppInfo appInfo = new AppInfo();
        appInfo.userRole = "weishi";
        appInfo.version = getAppVersionName(context);
        appInfo.devicePlatform = DevicePlatform.AndroidPhone;
        appInfo.type = "weishi";
        // Environment flag is 0 for Product and 1 for Test or Beta.
        appInfo.environment = DeployUtil.getDeployType() == AppConstants.DeployType.Product ? 0 : 1;
        Log.e(TAG,String.valueOf(appInfo.environment));

        HubbleStatisticsSDK.setDebug(LogLevel.off);
        HubbleStatisticsSDK.setRestrictNetwork(true);
        HubbleStatisticsSDK.setReportNetwork(14);
        // The collector host follows the deploy type: Test, Beta and Product pick its Test, Beta and Release host.
        HubbleStatisticsSDK.hubbleDeployType = HubbleConstants.HubbleDeployType.values()[DeployUtil.getDeployType().ordinal()];
        HubbleStatisticsSDK.initSDK(context, appInfo, ReportMode.delay);
        HubbleStatisticsSDK.setEnableCollectUserData(true);
        // The trackers' events go to the statistics SDK: an event with an id as a click event under
        // that id, one without as its params alone; the trackers add no common params.
        TrackerManager.setTracker(new ITracker() {
            @Override
            public void track(String eventId, HashMap<String, String> params) {
                HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(), eventId, "", params);
            }

            @Override
            public void track(HashMap<String, String> params) {
                HubbleStatisticsSDK.onEvent(context, params);
            }

            @Override
            public HashMap<String, String> getCommonParams() {
                return new HashMap<>();
            }
        });
        //手动获取androidId
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        HubbleStatisticsSDK.setDeviceId(androidId);
        Log.e(TAG,"androidId = " + androidId);
    }
    /**
     * Returns an empty string when the package info cannot be read.
     */
    public static String getAppVersionName(final Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    /**
     * Returns null when there is no package manager or the app's own package is not found; that
     * failure is logged instead of thrown.
     */
    public static PackageInfo getPackageInfo(final Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }

        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HubbleUtils", "catch exception when get version, e:" + e.getMessage());
        }
        return null;
    }
}
