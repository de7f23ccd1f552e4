package com.valravia.hubble.sdk.model;

/**
 * The collector's send config: code 0, the interval in seconds and the hours [beginHour, endHour)
 * in which sending is allowed.
 */
public class DeviceInfoSendConfigModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int interval;
        public int beginHour;
        public int endHour;
    }
}
