/*
 * Gson fills only play_info, with one PlayItem per definition key.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A video's play info: its definitions, each with CDN lines.
 */
public class VideoItem {
    @SerializedName("play_info")
    public PlayInfo playInfo;

    /**
     * JSON keys map to differently named fields: low to SD, high to HD, superHD to SHD. Any key
     * that is missing stays null.
     */
    public static class PlayInfo {
        @SerializedName("low")
        public PlayItem SD;
        @SerializedName("high")
        public PlayItem HD;
        @SerializedName("superHD")
        public PlayItem SHD;
        @SerializedName("720p")
        public PlayItem _720P;
        @SerializedName("1080p")
        public PlayItem _1080P;
        @SerializedName("audio")
        public PlayItem audio;
    }
}
