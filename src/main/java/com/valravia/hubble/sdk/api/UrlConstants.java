/*
 * Builds the collector's endpoint URLs by appending a fixed path to one host taken from
 * HUBBLE_HOST. The host is chosen by the ordinal of HubbleStatisticsSDK.hubbleDeployType and
 * cached in sApiHost. Every getter goes through getApiHost, which chooses the host on first use if
 * initApiHost has not yet run.
 */
package com.valravia.hubble.sdk.api;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

/**
 * The collector's addresses. The host is picked by the deploy type (HubbleStatisticsSDK
 * hubbleDeployType: Test, Beta, Release index HUBBLE_HOST) when initApiHost runs.
 */
public class UrlConstants {

    /**
     * Indexed by deploy-type ordinal, so this order must follow the enum's constant order; an
     * ordinal past 2 throws ArrayIndexOutOfBoundsException in initApiHost.
     */
    public static final String[] HUBBLE_HOST = new String[]{"https://test-hubble.example", "https://beta-hubble.example", "https://hubble.example"};

    private static final String PATH_BATCH = "/api/log/batch";
    private static final String PATH_LIVE = "/api/log/live";
    private static final String PATH_INSTANT = "/api/log/instant";
    private static final String PATH_SHUNT = "/api/log/performance";
    private static final String PATH_TIMESTAMP = "/api/time";
    private static final String PATH_DEVICE_INFO_CONFIG = "/api/config/deviceInfo";
    private static final String PATH_INSTALLED_CONFIG = "/api/config/installed";
    private static final String PATH_CHECK_UPDATE = "/api/app/checkUpdate";

    /**
     * Null means no host chosen yet; volatile so a host set on one thread is seen by the others.
     */
    private static volatile String sApiHost;

    /**
     * Picks the host again on every call, so a later change to hubbleDeployType reaches the URLs
     * only once this runs again.
     */
    public static void initApiHost() {
        sApiHost = HUBBLE_HOST[HubbleStatisticsSDK.hubbleDeployType.ordinal()];
    }

    /**
     * Two threads that both see null each call initApiHost, and both write the same host.
     */
    private static String getApiHost() {
        if (sApiHost == null) {
            initApiHost();
        }
        return sApiHost;
    }

    /**
     * With a deploy type of ordinal 2 this returns HUBBLE_HOST[2] followed by "/api/log/batch".
     */
    public static String getHubbleHostUrl() {
        return getApiHost() + PATH_BATCH;
    }

    public static String getLiveDataUrl() {
        return getApiHost() + PATH_LIVE;
    }

    public static String getInstantUrl() {
        return getApiHost() + PATH_INSTANT;
    }

    public static String getHubbleShuntHostUrl() {
        return getApiHost() + PATH_SHUNT;
    }

    public static String getTimestampUrl() {
        return getApiHost() + PATH_TIMESTAMP;
    }

    public static String getDeviceInfoSendConfigUrl() {
        return getApiHost() + PATH_DEVICE_INFO_CONFIG;
    }

    public static String getInstalledSendConfigUrl() {
        return getApiHost() + PATH_INSTALLED_CONFIG;
    }

    public static String getCheckUpdateUrl() {
        return getApiHost() + PATH_CHECK_UPDATE;
    }
}
