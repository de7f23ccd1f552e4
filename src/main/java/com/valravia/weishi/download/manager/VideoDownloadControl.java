/*
 * Declares one contract that covers both live download work and stored course records. The task
 * side queues, pauses, resumes, deletes and lists DownloadTask objects. The storage side saves,
 * queries and removes VideoDownLoadModel rows by user, series or course. release and
 * getNetworkType cover teardown and connectivity.
 */
package com.valravia.weishi.download.manager;

import com.valravia.plugins.download.DownloadTask;
import com.valravia.weishi.model.VideoDownLoadModel;

import java.util.List;

public interface VideoDownloadControl {
    /**
     * 此方法为单一任务下载
     * */
    void add(DownloadTask task);

    /**
     * 此方法为多任务下载
     * */
    void add(List<DownloadTask> list);

    boolean isAllPause();

    void startOrPause(DownloadTask downloadTask);

    void delete(List<DownloadTask> deleteDownloadTasks);

    void pauseAll();

    void startAll();

    void deleteAll();

    void save(VideoDownLoadModel videoDownLoadModel);

    List<VideoDownLoadModel> getAllCourse(String userNumber);

    VideoDownLoadModel getSeriesCourse(String seriesId);
    /**
     * 获取所有下载任务
     * **/
    List<DownloadTask> getAllTask();

    VideoDownLoadModel getCourseByTaskId(String  videoId);

    void release();

    void deleteCourseFormVideoDownloadDao(VideoDownLoadModel video);

    void deleteCourseFormVideoDownloadDaoById(long seriesId);

    int getNetworkType();
}
