/*
 * Builds stream names and RTMP, HTTP and RTP URLs by formatting a domain, port, application name
 * and stream id. It also extracts a tag from a pull or push address. All methods are static and
 * keep no state.
 */
package com.zenberix.livecore.wrapper.util;

import android.text.TextUtils;

/**
 * 拼流拉流url模板
 */

public class LPMediaUtil {

    //tcp-rmtp端口
    public static final int LP_MEDIA_TCP_PORT = 1935;
    //tcp-rmtp端口-new
    public static final int LP_MEDIA_NEW_TCP_PORT = 80;

    //tcp-rmtp应用名称
    public static final String LP_CLIENT = "mgclient";

    /**
     * The sequence is zero-padded to three digits and followed by the fixed serverId, so ("ch",
     * "a", 7) gives "ch-a0071".
     */
    public static String getStreamName(String channelId, String channelAlias, int seq) {
        long serverId = 1;
        return String.format("%s-%s%03d%d", channelId, channelAlias, seq, serverId);
    }

    //rtmp://host:port/mgclient/streamid
    public static String getTcpPublishUrl(String publishDomain, String streamId) {
        return String.format("rtmp://%s:%d/%s/%s", publishDomain,LP_MEDIA_TCP_PORT, LP_CLIENT, streamId);
    }

    //rtmp://host:port/mgclient/streamid
    public static String getTcpPlayUrl(String playDomain, String streamId) {
        return String.format("rtmp://%s:%d/%s/%s", playDomain,LP_MEDIA_TCP_PORT, LP_CLIENT, streamId);
    }

    //http://host:port/mgclient/streamid
    public static String getXStreamTcpPlayUrl(String playDomain, String streamId) {
        // Uses the HTTP scheme with port 80, unlike the two RTMP builders, which use 1935.
        return String.format("http://%s:%d/%s/%s", playDomain,LP_MEDIA_NEW_TCP_PORT, LP_CLIENT, streamId);
    }
    //rtp://host:12345
    public static String getUdpPlayUrl(String playDomain, int port) {
        // The RTP URL has no application path, and the port comes from the caller.
        return String.format("rtp://%s:%d", playDomain,port);
    }

    /**
     * 以 pull 或 push 开头时, 返回前缀之后到第一个 "-" 之前的部分, 否则返回空串
     */
    public static String getCDNTag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("pull")||url.startsWith("push")) {
            // The tag starts after the four-letter prefix and ends before the first "-", so
            // "pullxyz-01" gives "xyz".
            return url.substring(4, url.indexOf("-"));
        }

        return "";
    }

}
