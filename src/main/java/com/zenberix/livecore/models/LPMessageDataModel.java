package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" part of a chat message: an emoji (key, url) or an image (url, size).
 */
public class LPMessageDataModel extends LPDataModel {
    @SerializedName("type")
    public String type;
    @SerializedName("key")
    public String key;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("from")
    public String from;
    @SerializedName("title")
    public String title;
}
