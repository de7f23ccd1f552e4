package com.zenberix.player.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The play-url response: code 0 with the video item, or an error code and message.
 */
public class VideoData {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public VideoItem data;
}
