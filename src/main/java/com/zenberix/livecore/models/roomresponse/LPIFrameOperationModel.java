package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * An interactive page the teacher opens or closes (iframe_operation_*): its kind, who sent it,
 * the operation, its url and the JSON data appended to the url.
 */
public class LPIFrameOperationModel extends LPResRoomModel {

    @SerializedName("type")
    public String type;

    @SerializedName("from")
    public String from;

    @SerializedName("operation")
    public String operation;

    @SerializedName("iframeUrl")
    public String iframeUrl;

    @SerializedName("data")
    public String data;
}
