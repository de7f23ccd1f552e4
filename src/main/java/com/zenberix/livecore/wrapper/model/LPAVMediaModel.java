package com.zenberix.livecore.wrapper.model;

public class LPAVMediaModel {
    public String streamId;
    public String userIpAddr;
    public String userLinkType;
    public String userPort;
}
