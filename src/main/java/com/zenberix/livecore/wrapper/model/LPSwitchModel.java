package com.zenberix.livecore.wrapper.model;

/**
 * Where a user's stream is pulled from while switching: the CDN key (TCP) or the downlink server
 * index (UDP); -1 when that link is not in use.
 */
public class LPSwitchModel {
    public int tcpIndex;
    public int udpIndex;
}
