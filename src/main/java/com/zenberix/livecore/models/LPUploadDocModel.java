/*
 * Gson model of an upload result: file id, extension, name, width, height and url, each read from
 * its SerializedName key.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded picture as doc/upload returns it.
 */
public class LPUploadDocModel extends LPDataModel {

    @SerializedName("fid")
    public int fileId;

    @SerializedName("fext")
    public String fext;

    @SerializedName("name")
    public String name;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("url")
    public String url;
}
