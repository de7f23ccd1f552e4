/*
 * Builds request URLs for room endpoints from the SDK's current deploy type. getBaseUrl picks one
 * of three hosts and a scheme set by the static useHttps flag. The other two URLs index
 * LPConstants.HOSTS_WEB by the deploy type's numeric type, so useHttps does not affect them.
 */
package com.baijiahulian.live.ui.utils;

import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

public class UrlConstants {
    private static final String GET_GROUP_MAP = "web/room/getGroupIdMap";
    private static final String RESOLVE_ROOM_ID = "openapi/room/getRoomVideoType";
    private static final String FETCH_ENTER_ROOM_PARAM = "/live/resolveLiveToken";
    /**
     * Read by every later getBaseUrl call, so useHttps(false) switches all of them to plain http.
     */
    private static boolean useHttps = true;

    public static void useHttps(boolean useHttps) {
        UrlConstants.useHttps = useHttps;
    }

    public static String getBaseUrl() {
        switch (LiveSDK.getDeployType()) {
            case Test:
                return (useHttps ? "https://" : "http://") + "test-openapi.live-platform.example";
            case Beta:
                return (useHttps ? "https://" : "http://") + "beta2-openapi.live-platform.example";
            // Any deploy type other than Test and Beta gets the production host.
            default:
                return (useHttps ? "https://" : "http://") + "openapi.live-platform.example";
        }
    }

    public static String getFetchEnterRoomParamUrl() {
        return getBaseUrl() + FETCH_ENTER_ROOM_PARAM;
    }

    public static String getResolveRoomIdUrl() {
        return LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()] + RESOLVE_ROOM_ID;
    }

    public static String getGroupMapUrl() {
        return LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()] + GET_GROUP_MAP;
    }
}
