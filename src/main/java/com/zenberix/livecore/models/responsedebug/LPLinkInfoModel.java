package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

/**
 * Link debug data; the snake_case field names mirror the JSON keys, and the setters fill them
 * before output.
 */
public class LPLinkInfoModel extends LPResRoomModel {

    @SerializedName("uplink_stream_name")
    public String uplink_stream_name;   //连麦使用的推流名称
    @SerializedName("block_count")
    public int block_count;
    @SerializedName("link_type")
    public String link_type;

    public void setLink_type(String linkType){
        this.link_type = linkType;
    }

    public void setBlock_count(int blockCount){
        this.block_count = blockCount;
    }

    public void setUplink_stream_name(String uplinkStreamName){
        this.uplink_stream_name = uplinkStreamName;
    }


}
