/*
 * Holds the values a playback room is opened with, as public mutable fields: user and room
 * identifiers, course and session details, display switches for emoji, share, mark, label and the
 * top catalog, and offline cache data. It has no behavior of its own. The only field with an
 * initial value is startTime, which starts at -1.
 */
package com.zenberix.pbvm.models;

public class CustomParams {

    public int groupId;

    public String userNumber;

    public boolean isOffline;

    /** 大房间号（回放特有） */
    public String bigRoomNumber;

    /** 子房间号（回放特有） */
    public String subRoomNumber;


    public String appGroupId;
    /** room number */
    public String entityNumber;

    public String entityType;

    public String partnerId;

    public String videoId;
    public String signal;

    public String lessonId;

    public String courseNumber;
    /**
     * 主动缓存中的缓存下载时间
     * 单位:分钟
     */
    public int duration;

    public int courseType;//1-正式课；2-公开课；4-录播课/点播课
    public String sessionId;
    public String sessionTitle;
    public boolean isVideoClass;
    public boolean isFreeCourse;
    public boolean canMarkPoint;
    public String title;
    public String summary;
    public String playBackVersion;
    public String cdn;

    public boolean isShowEmoji;
    public boolean isShowShare;

    public boolean isShowMark;
    public boolean isShowLabel;
    public boolean isShowTopCatalog;


    /*
     * 缓存参数
     * */
    public String[] snapshotIndex;
    public String snapshotPrefix;
    public String tag;
    /**
     * 开始播放时间，-1 表示未设置
     */
    public int startTime = -1;

}
