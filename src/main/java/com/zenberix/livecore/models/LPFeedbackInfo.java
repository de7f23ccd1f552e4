/*
 * Plain holder for one feedback entry's sender, room, contact, content, and app and device
 * details.
 */
package com.zenberix.livecore.models;

public class LPFeedbackInfo {
    public String userNumber;
    public String partnerId;
    public String roomId;
    public String telephone;
    public String clazzInfo;
    public String content;
    public String appVersion;
    public String deviceVersion;
    public int clientType;
}
