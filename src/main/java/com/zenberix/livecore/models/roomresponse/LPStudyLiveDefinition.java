package com.zenberix.livecore.models.roomresponse;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Video settings of the partner for study rooms (the newer definition list).
 */
public class LPStudyLiveDefinition {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("bitrate")
    public int bitrate;
    @SerializedName("max_fps")
    public int max_fps;
    @SerializedName("spatial_layers")
    public int spatialLayers;
    @SerializedName("xstream_configs")
    public JsonElement xstreamConfigs;
}
