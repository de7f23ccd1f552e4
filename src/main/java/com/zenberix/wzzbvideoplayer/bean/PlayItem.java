package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;

/**
 * One definition of a video with its CDN lines. The definition is set by the data source that
 * picks the item, not read from the server.
 */
public class PlayItem {
    @SerializedName("size")
    public long size;
    @SerializedName("cdn_list")
    public CDNInfo[] cdnList;
    public transient VideoDefinition definition;
}
