/*
 * Static pass-throughs that keep callers away from LPMediaUtil directly: each method forwards its
 * arguments unchanged and returns the template's result. Stream names come from a room id, user id
 * and index. TCP publish and play URLs come from a domain and stream name, and UDP URLs from an ip
 * and port.
 */
package com.zenberix.livecore.wrapper.url;

import com.zenberix.livecore.wrapper.util.LPMediaUtil;

/**
 * Stream names and push/pull URLs of the AV_SDK player and recorder (templates in LPMediaUtil).
 */
public class UrlBuilder {

    public static String buildStreamName(String roomId, String userId, int index) {
        return LPMediaUtil.getStreamName(roomId, userId, index);
    }

    public static String buildPublishUrl(String pushDomain, String streamName) {
        return LPMediaUtil.getTcpPublishUrl(pushDomain, streamName);
    }

    public static String buildTcpUrl(String pullDomain, String streamName) {
        return LPMediaUtil.getTcpPlayUrl(pullDomain, streamName);
    }

    public static String buildUdpUrl(String ip, int port) {
        return LPMediaUtil.getUdpPlayUrl(ip, port);
    }

    /**
     * This calls the same getUdpPlayUrl as buildUdpUrl, so both give the same string for the same
     * ip and port.
     */
    public static String buildUpLinkUrl(String ip, int port) {
        return LPMediaUtil.getUdpPlayUrl(ip, port);
    }
}
