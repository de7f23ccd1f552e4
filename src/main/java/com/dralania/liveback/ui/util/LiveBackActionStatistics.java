/*
 * Builds analytics events for playback actions and sends them through HubbleUtils.reportCommit.
 * initBaseReportData fills a shared set of lesson, user and app fields. Each report method copies
 * that set into a fresh map, adds an info_type code and its own fields, and submits the map. An
 * empty base set makes every report a no-op, so reporting is off until initBaseReportData runs for
 * a session that is not offline.
 */
package com.dralania.liveback.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralania.liveback.ui.LiveBackUiSDK;

import java.util.Date;
import java.util.HashMap;

public class LiveBackActionStatistics {

    /**
     * Fields shared by every event. They stay empty for offline sessions.
     */
    private HashMap<String, String> baseParams;
    /**
     * Scratch map that each report rebuilds from baseParams before adding its own fields.
     */
    private HashMap<String, String> reportParams;
    private Context mContext;

    public LiveBackActionStatistics(Context context) {
        baseParams = new HashMap<>();
        reportParams = new HashMap<>();
        mContext = context;
    }

    /**
     * The old fields are cleared first, even for offline sessions, so switching to an offline
     * lesson stops reports from the earlier session.
     */
    public void initBaseReportData(String classId, String lessonId, long fid, String userNumber, long partnerId, boolean isOffline) {
        resetBaseParams();
        if (isOffline) {
            return;
        }
        baseParams.put("class_id", classId);
        baseParams.put("lesson_id", lessonId);
        baseParams.put("fid", String.valueOf(fid));
        baseParams.put("user_number", userNumber);
        baseParams.put("client_type", "4");
        baseParams.put("app_version", getAppVersionName());
        baseParams.put("sdk_version", "1.4.4.7");
        baseParams.put("partner_id", String.valueOf(partnerId));
        baseParams.put("device_id", String.valueOf(LiveBackUiSDK.getDeviceId()));
    }

    private void resetBaseParams() {
        baseParams.clear();
    }

    private void resetReportParams() {
        reportParams.clear();
        reportParams.putAll(baseParams);
    }

    /**
     * Reports a seek to a marked point. timePoint is in seconds and is sent in milliseconds: 90
     * becomes "90000".
     */
    public void markPointSeekReport(int timePoint, String pointType) {
        resetReportParams();
        // Runs after resetReportParams, so an empty base leaves reportParams empty and nothing is
        // sent.
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        reportParams.put("info_type", "150");
        // The event timestamp is the current wall-clock time in epoch milliseconds.
        reportParams.put("time", String.valueOf(new Date().getTime()));
        reportParams.put("point_type", pointType);
        reportParams.put("time_point", String.valueOf(timePoint * 1000));

        HubbleUtils.reportCommit(reportParams);
    }

    public void oneMinuteCheckReport(int timePoint, String pointType) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        reportParams.put("info_type", "151");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        reportParams.put("point_type", pointType);
        reportParams.put("time_point", String.valueOf(timePoint * 1000));

        HubbleUtils.reportCommit(reportParams);
    }

    public void clickToPlayReport() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        reportParams.put("info_type", "152");
        reportParams.put("time", String.valueOf(new Date().getTime()));

        HubbleUtils.reportCommit(reportParams);
    }

    public void clickToPauseReport() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        reportParams.put("info_type", "153");
        reportParams.put("time", String.valueOf(new Date().getTime()));

        HubbleUtils.reportCommit(reportParams);
    }

    /**
     * Both seek ends go from seconds to milliseconds: 12 to 30 is sent as "12000" and "30000".
     */
    public void touchToSeekReport(int seekStartTime, int seekEndTime) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        reportParams.put("info_type", "154");
        reportParams.put("seekbegintime", String.valueOf(seekStartTime * 1000));
        reportParams.put("seekendtime", String.valueOf(seekEndTime * 1000));
        reportParams.put("time", String.valueOf(new Date().getTime()));

        HubbleUtils.reportCommit(reportParams);
    }

    /**
     * Sends the speed as a numeric code rather than the label, for example "1.5x" becomes "3".
     */
    public void clickToSpeedUpReport(String speedupType) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) {
            return;
        }
        reportParams.put("info_type", "155");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        reportParams.put("speedup_type", String.valueOf(getSpeedType(speedupType)));

        HubbleUtils.reportCommit(reportParams);
    }

    /**
     * Maps speed labels to codes: 1.0x gives 1, 1.2x gives 2, 1.5x gives 3, 1.8x gives 4, and 0.8x
     * gives 0. Any other label counts as 1.
     */
    private int getSpeedType(String speedupType) {
        int speed = 0;
        switch (speedupType) {
            case "1.0x":
                speed = 1;
                break;
            case "1.2x":
                speed = 2;
                break;
            case "1.5x":
                speed = 3;
                break;
            case "1.8x":
                speed = 4;
                break;
            case "0.8x":
                break;
            default:
                speed = 1;
                break;
        }
        return speed;
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
