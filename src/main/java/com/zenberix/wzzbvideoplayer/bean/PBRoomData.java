/*
 * Gson reads this play info. play_info reuses VideoItem.PlayInfo, so its definitions carry the
 * low, high, superHD, 720p, 1080p and audio keys.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A playback room's play info: the video's definitions, its group, snapshots and signal file.
 */
public class PBRoomData {
    /**
     * Numeric here, while GTOldVideoInfo keeps video_id as a string.
     */
    @SerializedName("video_id")
    public long videoId;
    /**
     * group_id lands in a field named group.
     */
    @SerializedName("group_id")
    public int group;
    @SerializedName("play_info")
    public VideoItem.PlayInfo playInfo;
    @SerializedName("snapshot_index")
    public String[] snapshotIndex;
    @SerializedName("snapshot_prefix")
    public String snapshotPrefix;
    @SerializedName("signal")
    public Signal signal;

    public static class Signal {
        @SerializedName("all")
        public SignalFile all;
    }

    public static class SignalFile {
        @SerializedName("name")
        public String name;
        @SerializedName("url")
        public String url;
    }
}
