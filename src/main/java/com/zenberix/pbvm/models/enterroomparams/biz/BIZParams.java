/*
 * Serializable set of business options for a course page: cover, titles, course and session ids,
 * course type, duration and display switches. The emoji, mark, label, AirPlay and service-phone
 * switches start true; the free-course, catalog, share and mark-point flags start false.
 */
package com.zenberix.pbvm.models.enterroomparams.biz;

import java.io.Serializable;

public class BIZParams implements Serializable{
    public String cover;
    public String session;
    public String appGroupId;
    public String summary;
    public String title;
    public String type;
    public String userNumber;
    public String lessonId;
    public String courseNumber;
    public int duration;
    public int courseType;
    public String sessionTitle;
    public boolean isFreeCourse;
    public boolean isShowTopCatalog;//是否显示目录
    public boolean isShowShare;//分享
    public boolean canMarkPoint;//是否能标注课程点
    public String playBackVersion; // 回放版本（"" 非审图模式；"1"-审图模式）
    //论坛
    public boolean isShowEmoji = true;//是否显示表情
    //提问  记录  标注
    public boolean isShowMark = true;
    //标签
    public boolean isShowLabel = true;
    public boolean isShowAirPlay = true;//是否显示airplay
    //电话打点
    public boolean isSupportCallServicePhone=true;

}
