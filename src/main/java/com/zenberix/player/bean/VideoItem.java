/*
 * Gson fills these fields from the keys named in the SerializedName annotations. Keys missing from
 * the response leave a field at 0, false or null, so a response without "ad" gives a null ad. Each
 * type in the definition list that matches one of the five PlayInfo keys has a PlayItem there. A
 * type outside those five has no field and is not kept.
 */
package com.zenberix.player.bean;

import com.google.gson.annotations.SerializedName;
import com.zenberix.wzzbvideoplayer.bean.PlayItem;

import java.util.List;

/**
 * Play info of a video as the server sends it: definitions with their CDN lines, the sections,
 * head/tail videos, image ads and the watermark.
 */
public class VideoItem {
    @SerializedName("video_id")
    public long videoId;
    @SerializedName("guid")
    public String guid;
    @SerializedName("video_info")
    public SectionItem videoInfo;
    /**
     * Uses the same SectionItem type as videoInfo, so a single video and each section of a list
     * carry the same id, title and partner fields.
     */
    @SerializedName("section_list")
    public SectionItem[] sectionList;
    @SerializedName("play_info")
    public PlayInfo playInfo;
    @SerializedName("video_watermark")
    public WaterMark waterMark;
    @SerializedName("start_video")
    public String startVideo;
    @SerializedName("end_video")
    public String endVideo;
    @SerializedName("report_interval")
    public int reportInterval;
    @SerializedName("ad")
    public Ad ad;
    @SerializedName("definition")
    public List<DefinitionItem> definition;
    @SerializedName("playback_default_definition")
    public String playbackDefDefinition;

    /**
     * A definition the video has: its type ("low", "high", "superHD", "720p", "1080p") and name.
     */
    public static class DefinitionItem {
        @SerializedName("type")
        public String type;
        @SerializedName("name")
        public String name;
    }

    public static class PlayInfo {
        @SerializedName("low")
        public PlayItem low;
        @SerializedName("high")
        public PlayItem high;
        @SerializedName("superHD")
        public PlayItem superHD;
        /**
         * Java names cannot start with a digit, so the "720p" and "1080p" keys map to fields with
         * a leading underscore.
         */
        @SerializedName("720p")
        public PlayItem _720p;
        @SerializedName("1080p")
        public PlayItem _1080p;
    }

    public static class WaterMark {
        @SerializedName("url")
        public String url;
        @SerializedName("pos")
        public String pos;
    }

    /**
     * Image ads shown before (start) and after (end) the video.
     */
    public static class Ad {
        /**
         * Either array is null when its key is absent, and it may also be empty, so check both
         * before indexing.
         */
        @SerializedName("start")
        public AdItem[] start;
        @SerializedName("end")
        public AdItem[] end;
    }

    /**
     * Holds one image ad with its image, its jump target, its display and skip settings, all read
     * as sent.
     */
    public static class AdItem {
        @SerializedName("ad_id")
        public long adId;
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("duration")
        public long duration;
        @SerializedName("show_timer")
        public int showTimer;
        @SerializedName("skip_ad")
        public int skipAd;
        @SerializedName("skip_ad_seconds")
        public long skipAdSeconds;
    }
}
