package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.context.LPConstants;

/**
 * One stream the AV_SDK player plays: engine stream id, media type, where it comes from (link
 * type, address, publish index) and its lag/switch counters.
 */
public class LPAVMediaModel {
    public int streamId;
    public LPConstants.LPMediaType mediaType;
    public LPConstants.LPLinkType userLinkType;
    public String userIpAddr;
    public int userPort;
    public int userPublishIndex;
    public int streamBlockCount;
    public int streamSwitchCount;
}
