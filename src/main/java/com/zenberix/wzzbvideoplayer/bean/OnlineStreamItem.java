/*
 * One stream entry per definition, read by Gson.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

/**
 * One definition of a live session's stream.
 */
public class OnlineStreamItem {
    /**
     * VideoDefinition has no serialized names, so Gson matches constant names such as HD; numbers
     * or other text give null.
     */
    @SerializedName("definition")
    public VideoDefinition definition;
    @SerializedName("play_url")
    public String playUrl;
    @SerializedName("extra")
    public JsonObject extra;
}
