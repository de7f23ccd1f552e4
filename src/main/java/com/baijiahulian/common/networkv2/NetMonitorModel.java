package com.baijiahulian.common.networkv2;

/**
 * The code/message envelope that NetMonitorInterceptor reads from a JSON response body.
 */
public class NetMonitorModel {
    public int code;
    public String message;
}
