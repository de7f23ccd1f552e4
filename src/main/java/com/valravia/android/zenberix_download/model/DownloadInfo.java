package com.valravia.android.zenberix_download.model;

import java.io.Serializable;

/**
 * The download info of a lesson: its sessions before, in and after class, each with its videos
 * (one per cdn and size) and its signal package.
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long code;
    public String msg;
    public VideoInfo preClass;
    public VideoInfo inClass;
    public VideoInfo postClass;

    public static class VideoInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public long sessionId;
        public String roomId;
        public String videoId;
        public String partnerId;
        public String videoSignalUrl;
        public DLPlaybackVideos[] playbackVideos;
        public DLPlaybackPackage playbackPackage;
    }

    public static class DLPlaybackVideos implements Serializable {
        private static final long serialVersionUID = 1L;

        public String cdn;
        public String url;
        public long size;
        public int width;
    }

    public static class DLPlaybackPackage implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;
        public long size;
    }
}
