/*
 * Plain mutable holder for header data parsed from a raw message; its fields default to false and
 * empty strings.
 */
package com.callaria.network.task;

/**
 * @introduction：常规信息
 */
public class CommonMessage {

    public boolean isOwnMessage = false;              // 是否为自身的消息
    public String businessSource = "";                // 业务来源(用来区分应用位置)
    public String traceId = "";                       // 请求链路id
}
