package com.valravia.hubble.sdk.utils;

/**
 * Settings shared inside the upload process: the deploy type (which collector host is used) and
 * the send configs of the device-info and installed-list uploads, which the collector updates.
 */
public class HubbleConstants {

    public enum HubbleDeployType {
        Test,
        Beta,
        Release
    }

    /**
     * interval is in seconds; sending is allowed in the hours [beginHour, endHour). 0 disables it
     * until the collector sends a config.
     */
    public static class DeviceInfoSendConfig {
        public static int interval = 0;
        public static int beginHour = 0;
        public static int endHour = 24;
    }

    public static class InstalledSendConfig {
        public static int interval = 0;
        public static int beginHour = 0;
        public static int endHour = 24;
    }
}
