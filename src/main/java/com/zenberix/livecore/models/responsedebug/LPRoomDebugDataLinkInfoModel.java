package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;

import java.util.ArrayList;

/**
 * Debug record that places its link data under the JSON key "link_info".
 */
public class LPRoomDebugDataLinkInfoModel extends LPRoomDebugDataModel {
    @SerializedName("link_info")
    LinkInfo linkInfo;

    public void setLinkInfo(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    /**
     * LinkInfo also has a "link_info" field holding LPLinkInfoModel, so the output nests that key
     * twice.
     */
    static public class LinkInfo {

        @SerializedName("uplink_server_list")
        public ArrayList<LPIpAddress> uplinkServerList;
        @SerializedName("publish_server")
        public LPIpAddress publishServer;
        @SerializedName("publish_index")
        public int publishIndex;
        @SerializedName("link_type")
        public LPConstants.LPLinkType linkType;
        /**
         * userId and userRole have no getters and can only be set through setters, yet Gson still
         * reads and writes them.
         */
        @SerializedName("userId")
        String userId;
        @SerializedName("uplink_stream_name")
        public String uplinkStreamName;
        @SerializedName("userRole")
        LPConstants.LPUserType userRole;
        /**
         * Stream statistics go under "buffer"; Gson leaves this null when the key is absent.
         */
        @SerializedName("buffer")
        public StreamInfo buffer;
        @SerializedName("link_info")
        public LPLinkInfoModel linkInfo;
        /**
         * Both flags are false when their keys are absent.
         */
        @SerializedName("audio_on")
        public boolean audioOn;
        @SerializedName("video_on")
        public boolean videoOn;

        public void setLinkInfo(LPLinkInfoModel linkInfo){
            this.linkInfo = linkInfo;
        }

        public void setAudioOn(boolean audioOn){
            this.audioOn = audioOn;
        }

        public void setVideoOn(boolean videoOn){
            this.videoOn = videoOn;
        }


        public void setLinkType(LPConstants.LPLinkType linkType){
            this.linkType = linkType;
        }

        public void setUplinkServerList(ArrayList<LPIpAddress> uplinkServerList){
            this.uplinkServerList = uplinkServerList;
        }

        public void setPublishServer(LPIpAddress publishServer){
            this.publishServer = publishServer;
        }

        public void setPublishIndex(int index){
            this.publishIndex = index;
        }

        public void setUserId(String userId){
            this.userId = userId;
        }

        public void setUplinkStreamName(String streamName){
            this.uplinkStreamName = streamName;
        }

        public void setUserRole(LPConstants.LPUserType userType){
            this.userRole = userType;
        }

    }

    static public class StreamInfo {
        public int videoLossRate; //视频的丢包率
        public int audioLossRate; //音频的丢包率
        public int videoBytesPerSecond; //视频每秒的码率
        public int audioBytesPerSecond; //音频每秒的码率
        public double bufferTimeMax;
        public double videoBufferLength;
        public double audioBufferLength;
        public String connectIp;
        public int connectStatus;
        public String tcpOrUdp;
    }
}
