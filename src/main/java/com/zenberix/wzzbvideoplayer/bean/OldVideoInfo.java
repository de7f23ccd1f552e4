/*
 * Gson maps each of the three top-level keys to the same VideoInfo shape; a key the JSON lacks
 * leaves that slot null.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Download info of a class: the in-class, pre-class and post-class videos.
 */
public class OldVideoInfo {
    @SerializedName("in_class")
    public VideoInfo inClass;
    @SerializedName("pre_class")
    public VideoInfo preClass;
    @SerializedName("post_class")
    public VideoInfo postClass;

    public static class VideoInfo {
        @SerializedName("video_id")
        public String videoId;
        @SerializedName("partner_id")
        public String partnerId;
        @SerializedName("room_id")
        public String roomId;
        @SerializedName("group_id")
        public String groupId;
        @SerializedName("session_id")
        public int sessionId;
        @SerializedName("pure_video")
        public int pureVideo;
        /**
         * Here the signal file is a flat url string, unlike the nested signal.all.url of the other
         * playback models.
         */
        @SerializedName("video_signal_url")
        public String videoSignalUrl;
        @SerializedName("playback_videos")
        public PlaybackVideos[] playbackVideos;
    }

    /**
     * Each entry pairs a file url with its size as a long.
     */
    public static class PlaybackVideos {
        @SerializedName("url")
        public String url;
        @SerializedName("size")
        public long size;
    }
}
