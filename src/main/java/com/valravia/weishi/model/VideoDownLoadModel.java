/*
 * Plain record of one stored course, with public fields plus a getter and setter for each of its
 * six columns. id is a boxed Long so a row can exist without one. daoSession is transient, so Java
 * serialization skips it; it is only written through __setDaoSession and never read in this class.
 */
package com.valravia.weishi.model;

import com.valravia.weishi.greendao.dao.DaoSession;

/**
 * One stored offline course (table "offline_video", see VideoDownLoadModelDao). content holds the
 * VideoDownloadItemModel as JSON; courseType 1 is a single course, 2 a series.
 */
public class VideoDownLoadModel {
    public Long id;
    public String seriesId;
    public String courseId;
    public String userNumber;
    public int courseType;
    public String content;

    private transient DaoSession daoSession;

    /**
     * Arguments follow the field order, so seriesId comes before courseId.
     */
    public VideoDownLoadModel(Long id, String seriesId, String courseId, String userNumber, int courseType,
                              String content) {
        this.id = id;
        this.seriesId = seriesId;
        this.courseId = courseId;
        this.userNumber = userNumber;
        this.courseType = courseType;
        this.content = content;
    }

    /**
     * Leaves every field at its default: null id and strings, courseType 0.
     */
    public VideoDownLoadModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSeriesId() {
        return this.seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUserNumber() {
        return this.userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public int getCourseType() {
        return this.courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
