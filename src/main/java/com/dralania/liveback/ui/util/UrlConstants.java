/*
 * Builds full endpoint URLs by joining a host with a fixed path. The host depends on the SDK's
 * deploy type: Test, Beta, or any other value, which is treated as production. The base site, the
 * openapi host, the api host and the dot host each have their own host method. Only getBaseUrl
 * follows LiveBackUiSDK.isUseHttps and reads the deploy type through getLPDeployType(). The other
 * three always use https and read the deployType field directly.
 */
package com.dralania.liveback.ui.util;

import com.dralania.liveback.ui.LiveBackUiSDK;

public class UrlConstants {

    // 请求进入回放服务器的api地址
    private static final String FETCH_ENTER_LIVE_BACK_PARAM = "/common-service/live-service/app-playback-entry";
    /**
     * Both token-resolving paths are served from the openapi host returned by getGoodBaseUrl.
     */
    private static final String FETCH_ENTER_GOOD_LIVE_BACK_PARAM = "/video/resolvePlayToken";
    private static final String RESOLVE_DOWNLOAD_TOKEN_PARAM = "/video/resolveDownloadToken";

    // 获取回放地址
    private static final String GET_DOWNLOAD_INFO = "/web/playback/getDownloadInfo";
    private static final String RESOLVE_ROOM_ID = "/openapi/room/getRoomVideoType";

    // 打点相关
    private static final String SAVE_MARK_POINT = "/dot/setDotInfo";
    /**
     * The trailing "?" lets getDotInfo append the key=value pairs from parseGetParams directly.
     */
    private static final String FETCH_DOT_INFO = "/dot/getDotInfo?";

    public static String getFetchEnterLiveBackParamUrl() {
        return getBaseUrl() + FETCH_ENTER_LIVE_BACK_PARAM;
    }

    public static String getFetchEnterGoodLiveBackParamUrl() {
        return getGoodBaseUrl() + FETCH_ENTER_GOOD_LIVE_BACK_PARAM;
    }

    public static String getResolveDownLoadTokenUrl() {
        return getGoodBaseUrl() + RESOLVE_DOWNLOAD_TOKEN_PARAM;
    }

    public static String getDownloadInfoUrl() {
        return getWZPBBaseUrl() + GET_DOWNLOAD_INFO;
    }

    public static String getResolveRoomId() {
        return getWZPBBaseUrl() + RESOLVE_ROOM_ID;
    }

    public static String getSaveMarkPointUrl() {
        return getDotInfoUrl() + SAVE_MARK_POINT;
    }

    public static String getFetchDotInfoUrl() {
        return getDotInfoUrl() + FETCH_DOT_INFO;
    }

    public static String getBaseUrl() {
        String url = "";
        String http = LiveBackUiSDK.isUseHttps() ? "https" : "http";

        switch (LiveBackUiSDK.getLPDeployType()) {
            case Test:
                url = http + "://test.tutorsite.example";
                break;
            case Beta:
                url = http + "://beta.tutorsite.example";
                break;
            default:
                url = http + "://www.tutorsite.example";
                break;
        }
        return url;

    }

    public static String getGoodBaseUrl() {
        String url = "";
        String http = "https";

        switch (LiveBackUiSDK.deployType) {
            case Test:
                url = http + "://test-openapi.livecloud.example";
                break;
            case Beta:
                url = http + "://beta-openapi.livecloud.example";
                break;
            default:
                url = http + "://openapi.livecloud.example";
                break;

        }
        return url;
    }

    /**
     * Host for download info and room video type. Like the openapi host, it always uses https and
     * switches only on deployType.
     */
    public static String getWZPBBaseUrl() {
        String url = "";
        String http = "https";

        switch (LiveBackUiSDK.deployType) {
            case Test:
                url = http + "://test-api.livecloud.example";
                break;
            case Beta:
                url = http + "://beta-api.livecloud.example";
                break;
            default:
                url = http + "://api.livecloud.example";
                break;
        }
        return url;
    }

    public static String getDotInfoUrl() {
        String url = "";
        String http = "https";

        switch (LiveBackUiSDK.deployType) {
            case Test:
                url = http + "://test-dot.livecloud.example";
                break;
            case Beta:
                url = http + "://beta-dot.livecloud.example";
                break;
            default:
                url = http + "://dot.livecloud.example";
                break;
        }
        return url;
    }

}
