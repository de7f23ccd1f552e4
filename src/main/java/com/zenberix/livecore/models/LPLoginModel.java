/*
 * Gson target for a login response: room and chat server addresses with their proxy lists, CDN
 * domains, uplink and downlink server lists, active users and media tokens.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;

import java.util.ArrayList;
import java.util.TreeMap;

public class LPLoginModel extends LPDataModel {

    @SerializedName("room_server")
    public LPIpAddress roomServer;

    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;

    @SerializedName("proxy_chat_server_list")
    public ArrayList<LPIpAddress> chatServerProxyList;


    @SerializedName("chat_server")
    public LPIpAddress chatServer;

    /**
     * A TreeMap, so iterating the CDN entries follows ascending integer keys.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;

    @SerializedName("user_ip")
    public String userIp;

    /**
     * Push and pull domains for one CDN entry.
     */
    public static class LPNetworkCDN {
        public String push;
        public String pull;
    }

    /**
     * timestamp and message_type have no SerializedName, so Gson reads them from keys spelled as
     * the field names.
     */
    public long timestamp;

    public String message_type;

    //网络策略配置
    public static class LPNetworkConfig extends LPDataModel{

        @SerializedName("base")
        public int base;

        @SerializedName("uplink_type")
        public LPConstants.LPLinkType uplinkType;

        @SerializedName("downlink_type")
        public LPConstants.LPLinkType downlinkType;


    }

    /**
     * The user id arrives under the id key.
     */
    @SerializedName("id")
    public long userId;

    @SerializedName("base")
    public int base;

    @SerializedName("active_user_list")
    public LPResRoomActiveUserListModel activeUser;

    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;

    @SerializedName("downlink_server_list")
    public ArrayList<LPIpAddress> downlinkServerList;

    @SerializedName("trtc_config")
    public LPEnterRoomNative.LPTRTCConfig trtcConfig;

    @SerializedName("xstream_token")
    public String xStreamToken;

    /**
     * App id and token pair, read from the app_id and token keys.
     */
    public static class LPTRTCConfig {
        @SerializedName("app_id")
        public String appId;
        @SerializedName("token")
        public String token;
    }
}
