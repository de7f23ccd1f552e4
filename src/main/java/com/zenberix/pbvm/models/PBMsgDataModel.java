package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of a chat message that carries an emoji, an image or a titled card.
 */
public class PBMsgDataModel extends BaseDataModel {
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
    @SerializedName("title")
    public String title;
}
