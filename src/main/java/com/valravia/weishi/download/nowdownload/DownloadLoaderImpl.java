/*
 * Builds the download task list for one course. The constructor stores the request headers, a
 * "courseId" parameter and the base directory, and registers a fresh DownloadConfusionImpl for the
 * course. getData asks WebServer for the course's download info. On success it hands a list of
 * TaskItems to setData; on failure it hands the error message instead. Every file goes under
 * filePath/download/userId/courseId/.
 */
package com.valravia.weishi.download.nowdownload;

import android.text.TextUtils;

import com.valravia.plugins.download.ObserverConfusionManager;
import com.valravia.plugins.download.TaskItem;
import com.valravia.plugins.download.TaskItemLoader;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.model.DownloadCourseInfo;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.utils.HttpCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadLoaderImpl extends TaskItemLoader{

    private Map<String, String> header;
    private Map<String, String> params = new HashMap<>();
    private String courseId;
    private String filePath;

    public DownloadLoaderImpl(Map<String, String> header, final String courseId, String filePath) {
        this.courseId = courseId;
        this.filePath = filePath;
        params.put("courseId", courseId);
        this.header = header;
        // Each loader registers a new DownloadConfusionImpl under its courseId, so that object's
        // first-call flag starts set for this course.
        ObserverConfusionManager.getInstance().register(courseId, new DownloadConfusionImpl());
    }

    @Override
    public void getData() {
        WebServer.getInstance().videoDownload(header, params, new HttpCallbackListener<DownloadCourseInfo>() {
            @Override
            public void onSuccess(DownloadCourseInfo data) {
                List<TaskItem>  taskItemList = new ArrayList<>();
                // Any entityType other than 2 gets two tasks, a video and a gz package to unpack.
                // Type 2 gets only the video task.
                if (data.course.entityType != 2) {
                    TaskItem videoTaskItem = new TaskItem();
                    videoTaskItem.url = getDownloadUrl(data.downloadInfo.playbackVideos);
                    videoTaskItem.confusion = true; //是否开启混淆
                    // The name is courseId followed by userId plus the suffix. For example,
                    // filePath "/data", userId "u1", courseId "c9" and a ".wz1" url give
                    // /data/download/u1/c9/c9u1.wz1.
                    videoTaskItem.path = filePath + File.separator + "download" + File.separator + AppConstants.userId
                            + File.separator + courseId + File.separator + courseId + AppConstants.userId + obtainSuffix(videoTaskItem.url);
                    taskItemList.add(videoTaskItem);

                    TaskItem zipTaskItem = new TaskItem();
                    zipTaskItem.confusion = false;
                    zipTaskItem.isDeleteZip = true; //是否需要解压后替换
                    zipTaskItem.uncompression = true; //是否需要解压
                    zipTaskItem.url = data.downloadInfo.playbackPackage.url;
                    zipTaskItem.path = filePath + File.separator + "download" + File.separator + AppConstants.userId
                            + File.separator + courseId + File.separator + courseId + AppConstants.userId + "_tar.gz";

                    taskItemList.add(zipTaskItem);
                } else {
                    TaskItem videoTaskItem = new TaskItem();
                    videoTaskItem.confusion = true;
                    videoTaskItem.url = getDownloadUrl(data.downloadInfo.playbackVideos);
                    videoTaskItem.path = filePath + File.separator + "download" + File.separator + AppConstants.userId
                            + File.separator + courseId + File.separator + courseId + AppConstants.userId + obtainSuffix(videoTaskItem.url);
                    taskItemList.add(videoTaskItem);
                }
                // setData receives the list only after every item has its url and path filled in.
                setData(taskItemList);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Only the message reaches setData. The errorCode is dropped here.
                setData(msg);
            }

            // Picks the best available quality. The outer loop walks the preference list, so the
            // first listed quality that any video has wins, whatever the array order. Videos [std,
            // high] return the high url. If no definition matches, the last video's url is used,
            // and an empty array gives "".
            private String getDownloadUrl(DownloadCourseInfo.PlaybackVideo[] video) {
                String[] playbackQuality = new String[]{"D1080","super","high","std","low"};
                for (String aPlaybackQuality : playbackQuality) {
                    for (DownloadCourseInfo.PlaybackVideo aVideo : video) {
                        if (aVideo.definition.equals(aPlaybackQuality)) {
                            return aVideo.url;
                        }
                    }
                }
                if (video.length == 0) {
                    return "";
                } else {
                    return video[video.length - 1].url;
                }
            }
        });

    }

    /**
     * Returns ".wz1" when the url contains that text anywhere, not only at the end. Any other url,
     * and an empty or null one, gives "", so the file has no extension.
     */
    private String obtainSuffix(String url){
        if (TextUtils.isEmpty(url)){
            return "";
        }
        if (url.contains(".wz1")) {
            return ".wz1";
        } else {
            return "";
        }
    }
}
