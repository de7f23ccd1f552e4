/*
 * Groups a course's descriptive data, optionally linked to its series, with its download data:
 * playback video variants, a playback package with md5 and size, and a pureVideo flag.
 */
package com.valravia.weishi.model;

public class DownloadCourseInfo {
    public Course course;

    public DownloadInfo downloadInfo;

    public static class SeriesCourse {
        public String id;
        public String name;
        public String planCourseCnt;
        public String currentCourseCnt; // 当前课程总数
        public String courseMode;
        public boolean havePermission; //是否支持下载
        public String lastLearnTime;
        public String expirationTime;
        public String coverUrl;
    }

    /**
     * Course counts and times are kept as strings, and a course points to its series through
     * seriesCourse.
     */
    public static class Course {
        public String name;
        public String id;
        public int courseType;
        public String liveStatus; //直播状态
        public int entityType; //课程单元类型
        public boolean havePermission; //是否支持下载
        public String lastLearnTime;
        public String expirationTime;
        public String coverUrl;
        public SeriesCourse seriesCourse;
    }
    /**
     * PlaybackVideo, PlaybackPackage and DownloadInfo are inner, non-static classes, so creating
     * one directly needs an enclosing DownloadCourseInfo instance.
     */
    public class PlaybackVideo {
        public String definition;
        public int duration;
        public String url;
        public int size;
        public String cdn;
        public int width;
        public int height;
    }

    public class PlaybackPackage {
        public String url;
        public String md5;
        public int size;
    }

    public class DownloadInfo {
        public PlaybackVideo[] playbackVideos;
        public PlaybackPackage playbackPackage;
        public int pureVideo; //是否是纯音频
    }
}
