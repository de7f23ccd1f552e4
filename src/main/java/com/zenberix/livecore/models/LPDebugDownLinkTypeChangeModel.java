package com.zenberix.livecore.models;

public class LPDebugDownLinkTypeChangeModel extends LPDataModel {
    public java.util.List<Object> endTypes;
    public String linkType;
    public String userIdSuffix;
}
