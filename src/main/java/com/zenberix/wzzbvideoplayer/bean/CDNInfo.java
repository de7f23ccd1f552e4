package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One CDN line of a definition.
 */
public class CDNInfo {
    @SerializedName("cdn")
    public String cdn;
    @SerializedName("url")
    public String url;
    @SerializedName("enc_url")
    public String enc_url;
}
