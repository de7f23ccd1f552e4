package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Runtime debug snapshot: version, audio/video state, CDN domains, room and uplink servers, user
 * IP and device.
 */
public class LPRuntimeInfoModel extends LPResRoomModel {


    @SerializedName("version_code")
    public String versionCode;
    @SerializedName("audio_on")
    public boolean audio_on;
    @SerializedName("video_on")
    public boolean video_on;
    /**
     * The TreeMap keeps CDN entries sorted by key; Gson turns the JSON object keys into Integer.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains;
    /**
     * This key is camelCase, unlike its snake_case neighbours; renaming it changes what readers of
     * the output must look up.
     */
    @SerializedName("roomInfo")
    public RoomInfo roomInfo;
    @SerializedName("room_server")
    public LPIpAddress roomServer;
    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;
    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;
    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("device")
    public Device device;

    public void setDevice(Device device){
        this.device = device;
    }

    public void setVersionCode(String versionCode){
        this.versionCode = versionCode;
    }

    public void setAudio_on(boolean audio_on){
        this.audio_on = audio_on;
    }

    public void setVideo_on(boolean video_on){
        this.video_on = video_on;
    }

    public void setCdnDomains(TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnList){
        this.cdnDomains = cdnList;
    }

    public void setRoomInfo(RoomInfo roomInfo){
        this.roomInfo = roomInfo;
    }

    public void setRoomServerProxyList(ArrayList<LPIpAddress> list){
        this.roomServerProxyList = list;
    }

    public void setRoomServer(LPIpAddress server){
        this.roomServer = server;
    }

    public void setUserIp(String userIp){
        this.userIp = userIp;
    }

    public void setUplinkServerList(ArrayList<LPIpAddress> uplinkServerList){
        this.uplinkServerList = uplinkServerList;
    }

    static public class RoomInfo {
        @SerializedName("partner_config")
        public PartnerConfig partnerConfig;
        /**
         * The room data goes under the key "class_data", not under its field name.
         */
        @SerializedName("class_data")
        public LPRoomInfo roomInfo;

        public void setRoomInfo(LPRoomInfo roomInfo){
            this.roomInfo = roomInfo;
        }

        public void setPartnerConfig(PartnerConfig partnerConfig){
            this.partnerConfig = partnerConfig;
        }

    }

    static public class PartnerConfig {
        @SerializedName("customer_support_message")
        public String customerDefaultExceptionMessage;
        /**
         * The short keys "av" and "ms" are the JSON names; the field names are longer.
         */
        @SerializedName("av")
        public LPEnterRoomNative.LPAVConfig avConfig;
        @SerializedName("ms")
        public LPEnterRoomNative.LPServerMS ms;

        public void setAvConfig(LPEnterRoomNative.LPAVConfig avConfig){
            this.avConfig = avConfig;
        }

        public void setCustomerDefaultExceptionMessage(String message){
            this.customerDefaultExceptionMessage = message;
        }

        public void setMs(LPEnterRoomNative.LPServerMS ms){
            this.ms = ms;
        }
    }

    /**
     * systemMode maps to the key "model" and systemName to "name"; only systemVersion keeps its
     * own name.
     */
    static public class Device {
        @SerializedName("model")
        String systemMode;
        @SerializedName("name")
        String systemName;
        @SerializedName("systemVersion")
        String systemVersion;

        public void setSystemMode(String systemMode){
            this.systemMode = systemMode;
        }

        public void setSystemName(String systemName){
            this.systemName = systemName;
        }

        public void setSystemVersion(String systemVersion){
            this.systemVersion = systemVersion;
        }
    }

}
