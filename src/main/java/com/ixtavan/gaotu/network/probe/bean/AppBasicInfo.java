/*
 * Holds the app name, app version, device model and OS version, each set through its own setter.
 * The class has no getters.
 */
package com.ixtavan.gaotu.network.probe.bean;

/**
 * The app and device a probe runs on.
 */
public class AppBasicInfo {
    private String appName;
    private String appVersion;
    private String deviceModel;
    private String osVersion;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
