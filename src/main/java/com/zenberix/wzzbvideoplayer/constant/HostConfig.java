/*
 * Base URLs and request paths for the player's web API. Each host array holds three hosts in the
 * same order (test, beta, then the https production host), so one index picks the matching host in
 * every array. The path constants are relative paths that begin with a slash.
 */
package com.zenberix.wzzbvideoplayer.constant;

public class HostConfig {

    public static final String[] HOSTS_WEB = {"http://test-api.vendor.example", "http://beta2-api.vendor.example", "https://api.vendor.example"};
    public static final String[] HOSTS_WEB_DCDN = {"http://test-api-dcdn.vendor.example", "http://beta2-api-dcdn.vendor.example","https://api-dcdn.vendor.example"};
    public static final String[] HOSTS_FAST_WEB = {"http://test-fast-api.vendor.example", "http://beta-fast-api.vendor.example","https://fast-api.vendor.example"};


    public static final String GET_PLAY_URL = "/web/video/getPlayUrl";
    private static final String GET_PLAY_OLD_URL = "/vod/video/getPlayUrl";
    public static final String GET_PLAYBACK_INFO = "/web/playback/getPlaybackInfo";
    public static final String GET_PLAYBACK_INFO_V2 = "/web/playback/getPlaybackInfoV2";
    public static final String GET_PLAY_URL_BY_SESSION = "/openapi/video/getLiveSessionInfoV2";
    public static final String GET_LOW_FLOW = "/openapi/data/lowflow";
    public static final String GET_DOWNLOAD_INFO = "/web/playback/getDownloadInfoV2";
}
