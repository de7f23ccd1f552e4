package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Where the AV engine pushes and pulls media for one room: CDN domains (TCP), the UDP up/down
 * link servers and the link types in use.
 */
public class LPMediaServerInfoModel {
    public long roomId;
    public TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains;
    public LPConstants.LPLinkType downLinkType;
    public LPConstants.LPLinkType upLinkType;
    public ArrayList<LPIpAddress> downLinkServerList;
    public ArrayList<LPIpAddress> upLinkServerList;
}
