/*
 * Gson mapping of a data message: a message type plus a content block with a source's location
 * box, ssrc and type. Keys absent from the JSON leave floats at 0 and strings null.
 */
package com.zenberix.livecore.wrapper.model;

import com.google.gson.annotations.SerializedName;

public class LPXStreamDataMessageModel {

    public static class LPXStreamDataMessageContentModel {

        @SerializedName("loc_h")
        public float locH;
        @SerializedName("loc_w")
        public float locW;
        @SerializedName("loc_x")
        public float locX;
        @SerializedName("loc_y")
        public float locY;
        @SerializedName("sourceSsrc")
        public String sourceSSrc;
        @SerializedName("sourceType")
        public String sourceType;
    }

    @SerializedName("content")
    public LPXStreamDataMessageContentModel content;
    @SerializedName("messageType")
    public String messageType;
}
