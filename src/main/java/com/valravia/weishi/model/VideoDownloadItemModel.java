/*
 * Describes a downloadable item that is either a series or a single course, with series-level
 * fields and a list of per-course entries.
 */
package com.valravia.weishi.model;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadItemModel {
    public boolean isSeriesCourse;
    public boolean havePermission;
    public String purchaseId;
    public String seriesName; //课程名称
    public String seriesPlanCourseCnt; //课程总数
    public String seriesCacheCount; // 可缓存课程总数
    public String seriesExpirationTime;
    public String seriesCoverUrl;
    /**
     * Starts as an empty ArrayList, so callers can add entries without a null check.
     */
    public List<CourseItem> courseItems = new ArrayList<>();

    /**
     * One course entry, holding the course id and name, its size, expiry and cover, encryption
     * flags, the local file path and a selection flag.
     */
    public static class CourseItem {
        public String courseId;
        public String courseName;
        public String pathSuffix;
        public int size;
        public String courseCoverUrl;
        public String expirationTime;
        public boolean isEncrypted;
        public boolean isNewEncrypted;       // 新加密协议
        public int pureVideo; //是否纯音频
        public boolean havePermission; // true支持下载，false不支持下载
        public int videoType;
        public String purchaseId;
        public String filePath; //本地缓存保存的路径
        public boolean isSelect;
    }
}
