/*
 * Links a job id, video and signal paths and a size to course data.
 */
package com.valravia.weishi.model;

public class OfflineCourseInfoModel {

    public String jobId;
    public String videoPath;
    public String signalPath;
    public int size;

    public DownloadCourseInfo.Course courseData;
}
