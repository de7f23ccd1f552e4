/*
 * Gson fills these nested classes from the JSON. A VideoInfo holds play_info keyed by resolution,
 * each resolution holds a cdn_list of enc_url entries, and the signal file's url sits under
 * signal.all.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Playback info of a class video in the definition-keyed form.
 */
public class GTOldVideoInfo {

    public static class VideoInfo {
        @SerializedName("video_id")
        public String videoId;
        @SerializedName("room_id")
        public String roomId;
        @SerializedName("group_id")
        public String groupId;
        @SerializedName("session_id")
        public int sessionId;
        @SerializedName("play_info")
        public PBPlayInfo playInfo;
        /**
         * This Signal is the nested class below, which holds only the signal file url, not the
         * replay engine's Signal.
         */
        @SerializedName("signal")
        public Signal signal;
        @SerializedName("snapshot_prefix")
        public String snapshotPrefix;
        @SerializedName("player_index")
        public String[] playerIndex;
        @SerializedName("video_info")
        public PartnerInfo videoInfo;
    }

    /**
     * A resolution missing from the JSON leaves its field null.
     */
    public static class PBPlayInfo {
        @SerializedName("160p")
        public PBPlayInfoItem playInfoItem160p;
        @SerializedName("480p")
        public PBPlayInfoItem playInfoItem480p;
        @SerializedName("540p")
        public PBPlayInfoItem playInfoItem540p;
        @SerializedName("720p")
        public PBPlayInfoItem playInfoItem720p;
        @SerializedName("1080p")
        public PBPlayInfoItem playInfoItem1080p;
    }

    public static class PBPlayInfoItem {
        @SerializedName("cdn_list")
        public PlaybackVideo[] playbackVideos;
    }

    public static class PlaybackVideo {
        /**
         * Only enc_url is mapped; Gson skips any other keys of a cdn entry.
         */
        @SerializedName("enc_url")
        public String encUrl;
    }

    public static class Signal {
        @SerializedName("all")
        public SignalFile allSignal;
    }

    public static class SignalFile {
        @SerializedName("url")
        public String url;
    }

    /**
     * Only partner_id is read from video_info.
     */
    public static class PartnerInfo {
        @SerializedName("partner_id")
        public String partnerId;
    }
}
