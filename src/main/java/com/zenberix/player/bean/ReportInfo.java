/*
 * Plain holder of public string fields for one report: vid, user, class, lesson, play period and
 * device ID.
 */
package com.zenberix.player.bean;

public class ReportInfo {
    public String vid;
    /**
     * 日志信息中的用户
     */
    public String userNumber;
    /**
     * 课程号
     */
    public String classId;
    /**
     * 课次号
     */
    public String lessonId;
    /**
     * 播放时段
     */
    public String playIndex;
    /**
     * 设备 ID
     */
    public String deviceId;
}
