/*
 * Gives the app's label, its version name, the device model and the OS release as strings for
 * probe reports, and returns "" where the first two cannot be read.
 */
package com.ixtavan.gaotu.network.probe.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixtavan.gaotu.network.probe.AppRuntime;

/**
 * Names of the running app and device, for probe reports. Values that cannot be read are "".
 */
public class ConnectManager {

    /**
     * Takes the context as an argument, unlike getVersionName, which uses
     * AppRuntime.getAppContext(). It returns "" for a null context or a null label.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getVersionName() {
        Context context = AppRuntime.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            // A package that cannot be found or a null versionName both give "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Read directly from android.os.Build.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
