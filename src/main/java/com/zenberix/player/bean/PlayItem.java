package com.zenberix.player.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One definition of a video: its size and its CDN lines.
 */
public class PlayItem {
    @SerializedName("size")
    public long size;
    @SerializedName("cdn_list")
    public CDNInfo[] cdnList;
}
