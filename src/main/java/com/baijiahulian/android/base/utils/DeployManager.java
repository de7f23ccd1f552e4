/*
 * Holds app-wide deployment and device details in one eagerly created instance. The fields keep
 * their defaults until init runs. init reads the device identity first, then fills in mode,
 * version, channel, platform and os, and copies the derived uuid into mac.
 */
package com.baijiahulian.android.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baijiahulian.common.permission.AppPermissions;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeployManager {
    private static final String TAG = DeployManager.class.getSimpleName();
    private static DeployManager sDeployManager = new DeployManager();
    private DeployMode mMode = DeployMode.Release;
    private String versionName = "";
    private String channel = "";
    private String uuid = "";
    private String platform = "android";
    private String os = "android";
    private String appType = "10";
    private String imei = "";
    private String mac = "";


    public static DeployManager getInstance() {
        return sDeployManager;
    }

    public DeployMode getDeployMode() {
        return mMode;
    }

    public void setMode(DeployMode mode) {
        this.mMode = mode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOs() {
        return os;
    }

    public String getAppType() {
        return appType;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public void init(Activity context, DeployMode mode, String versionName, String channel) {
        // Runs first because mac is copied from uuid on the next lines.
        getDeviceInfo(context);

        this.mMode = mode;
        this.mac = uuid;
        this.versionName = versionName;
        this.channel = channel;
        // Gives "android-MANUFACTURER:MODEL" from the Build fields. os becomes, for example,
        // "android-23" for SDK level 23.
        this.platform = "android-" + android.os.Build.MANUFACTURER + ":" + android.os.Build.MODEL;
        this.os = "android-" + String.valueOf(Build.VERSION.SDK_INT);
    }

    private void getDeviceInfo(Activity context) {
        AppPermissions permission = AppPermissions.newPermissions(context);
        // With READ_PHONE_STATE granted and a non-empty IMEI, uuid is a name-based UUID of the
        // IMEI's UTF-8 bytes, so it is the same on every init for that device. Otherwise a new
        // random UUID is made each time init runs. If encoding fails, uuid keeps its previous
        // value.
        if (permission.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                try {
                    uuid = UUID.nameUUIDFromBytes((imei.getBytes("UTF-8"))).toString();
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                uuid = UUID.randomUUID().toString();
            }
        } else {
            uuid = UUID.randomUUID().toString();
        }
    }


    public enum DeployMode {
        Debug("DEBUG"),
        Beta("BETA"),
        Release("RELEASE");

        private String mode;

        DeployMode(String mode) {
            this.mode = mode;
        }

        public static DeployMode parse(String mode) {
            // Matching is exact and case-sensitive: "DEBUG" and "BETA" map to their modes, and any
            // other string, such as "debug", gives Release. A null argument throws
            // NullPointerException.
            return mode.equals("DEBUG") ? Debug : (mode.equals("BETA") ? Beta : Release);
        }

        public String getMode() {
            return mode;
        }
    }
}
