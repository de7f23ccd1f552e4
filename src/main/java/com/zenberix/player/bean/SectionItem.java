package com.zenberix.player.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A video's own info, and one section of a video list.
 */
public class SectionItem implements Serializable {
    @SerializedName("video_id")
    public long videoId;
    @SerializedName("title")
    public String title;
    @SerializedName("partner_id")
    public long partnerId;
}
