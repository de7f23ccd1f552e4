/*
 * Gson model for pseudo-live video data. The top level holds a signal string and video_info. That
 * section contains a cdn_list of CDN name and URL pairs plus a meta block with duration,
 * dimensions, size, type and definition.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PseudoLiveVideoInfo {

    @SerializedName("video_info")
    public PseudoVideoInfo videoInfo;
    public String signal;

    public static class PseudoVideoInfo {
        @SerializedName("cdn_list")
        public List<PseudoVideoInfoCDN> cdnList;
        public PseudoVideoInfoMeta meta;
    }

    public static class PseudoVideoInfoMeta {
        public int duration;
        public int width;
        public int height;
        public int size;
        public int type;
        public String definition;
    }

    public static class PseudoVideoInfoCDN {
        public String cdn;
        public String url;
    }
}
