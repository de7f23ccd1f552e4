package com.valravia.hubble.sdk.model;

/**
 * The collector's time answer: code 0 and the server time in milliseconds.
 */
public class TsModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public long sysTime;
    }
}
