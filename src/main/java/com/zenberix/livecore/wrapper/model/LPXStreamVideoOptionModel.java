/*
 * Gson mapping of a video source's placement: a float box, an integer loc_z, and location and type
 * strings.
 */
package com.zenberix.livecore.wrapper.model;

import com.google.gson.annotations.SerializedName;

public class LPXStreamVideoOptionModel {

    @SerializedName("loc_h")
    public float locH;
    @SerializedName("loc_w")
    public float locW;
    @SerializedName("loc_x")
    public float locX;
    @SerializedName("loc_y")
    public float locY;
    @SerializedName("loc_z")
    public int locZ;
    @SerializedName("sourceLocation")
    public String sourceLocation;
    @SerializedName("sourceType")
    public String sourceType;
}
