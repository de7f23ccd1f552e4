/*
 * Requests a course's download info from the web server and reports the outcome to the view. On
 * success it also builds a DownloadTask and queues it on VideoDownloadControl. The task carries a
 * JSON VideoDownLoadModel whose content field is itself a JSON VideoDownloadItemModel, describing
 * either a series course or a single course. File size and suffix come from the highest definition
 * available. getAllDownloadState merges the stored courses (type 2) and the queued tasks (type 1)
 * into one JSON list for the React Native side. destroy nulls the view, and every network callback
 * checks it first.
 */
package com.valravia.weishi.livelist;

import android.content.Context;

import com.valravia.plugins.download.DownloadTask;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.download.manager.VideoDownloadControl;
import com.valravia.weishi.download.nowdownload.DownloadLoaderImpl;
import com.valravia.weishi.model.DLState;
import com.valravia.weishi.model.DownloadCourseInfo;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveListPresenter implements LiveListContract.Presenter {

    /**
     * Null after destroy, and each callback tests it before use, so late replies reach no view.
     */
    private LiveListContract.View view;

    /**
     * Must be non-null for getAllDownloadState and getNetWorkType, which call it directly;
     * getDownloadInfo only skips queuing when it is null.
     */
    private VideoDownloadControl videoDownloadControl;

    LiveListPresenter(LiveListContract.View view, VideoDownloadControl videoDownloadControl) {
        this.view = view;
        this.videoDownloadControl = videoDownloadControl;
        // Completes the two-way link, so the view must be non-null when constructed.
        view.setPresenter(this);
    }

    @Override
    public void getDownloadInfo(Context context, String purchaseId, String courseId, final String filePath) {
        // Final so the callback can pass this same Cookie header map on to the DownloadLoaderImpl
        // built in createDownloadTask.
        final Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        header.put("Cookie", CookieUtil.getCookie(context));
        params.put("courseId", courseId);
        params.put("purchaseId", purchaseId);
        WebServer.getInstance().videoDownload(header, params, new HttpCallbackListener<DownloadCourseInfo>() {
            @Override
            public void onSuccess(DownloadCourseInfo downloadInfo) {
                // A response with a null or empty video list becomes failure code -1000, so no
                // task is ever built without a video to choose from.
                if (downloadInfo.downloadInfo.playbackVideos == null ||
                        downloadInfo.downloadInfo.playbackVideos.length <= 0) {
                    if (view != null) {
                        view.getDownloadInfoFailed(-1000, "课程信息为空");
                    }
                    return;
                }
                // The view hears of success before queuing, so it still gets the info when
                // videoDownloadControl is null.
                if (view != null) {
                    view.getDownloadInfoSuccess(downloadInfo);
                }
                if (videoDownloadControl != null) {
                    videoDownloadControl.add(createDownloadTask(header, downloadInfo, filePath));
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.getDownloadInfoFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Builds the task from the response. Example: a course with a seriesCourse gets courseType 2
     * and seriesId set to the series id. A course without one gets courseType 1 and seriesId "".
     * Either way exactly one CourseItem is added, and only the series case also fills the series
     * fields on the item model.
     */
    public DownloadTask createDownloadTask(Map<String, String> header,
                                           DownloadCourseInfo downloadInfo, String filePath) {

        // Series status depends only on seriesCourse being present, and it drives isSeriesCourse,
        // courseType and seriesId.
        boolean isSeries = downloadInfo.course.seriesCourse != null;

        VideoDownloadItemModel courseItemModel = new VideoDownloadItemModel();

        if (isSeries) {
            courseItemModel.seriesName = downloadInfo.course.seriesCourse.name;
            courseItemModel.seriesCoverUrl = downloadInfo.course.seriesCourse.coverUrl;
            courseItemModel.seriesExpirationTime = downloadInfo.course.seriesCourse.expirationTime;
            courseItemModel.havePermission = downloadInfo.course.seriesCourse.havePermission;
            courseItemModel.seriesCacheCount = downloadInfo.course.seriesCourse.currentCourseCnt; // 已缓存
            courseItemModel.seriesPlanCourseCnt = downloadInfo.course.seriesCourse.planCourseCnt; // 总数

            VideoDownloadItemModel.CourseItem courseItem = new VideoDownloadItemModel.CourseItem();
            courseItem.courseCoverUrl = downloadInfo.course.coverUrl;
            courseItem.courseId = downloadInfo.course.id;
            courseItem.courseName = downloadInfo.course.name;
            courseItem.videoType = downloadInfo.course.entityType;
            courseItem.expirationTime = downloadInfo.course.expirationTime;
            courseItem.havePermission = downloadInfo.course.havePermission;
            // Suffix and size both come from the same definition priority, so they describe the
            // same video.
            courseItem.pathSuffix = getPathSuffix(getDownloadUrl(downloadInfo.downloadInfo.playbackVideos));
            courseItem.size = getDownloadSize(downloadInfo.downloadInfo.playbackVideos);
            courseItem.isNewEncrypted = true;
            courseItemModel.courseItems.add(courseItem);
        } else {
            // Same course item fields as the series branch, but no series-level fields are set on
            // the outer model.
            VideoDownloadItemModel.CourseItem courseItem = new VideoDownloadItemModel.CourseItem();
            courseItem.courseCoverUrl = downloadInfo.course.coverUrl;
            courseItem.courseId = downloadInfo.course.id;
            courseItem.courseName = downloadInfo.course.name;
            courseItem.videoType = downloadInfo.course.entityType;
            courseItem.expirationTime = downloadInfo.course.expirationTime;
            courseItem.havePermission = downloadInfo.course.havePermission;
            courseItem.size = getDownloadSize(downloadInfo.downloadInfo.playbackVideos);
            courseItem.pathSuffix = getPathSuffix(getDownloadUrl(downloadInfo.downloadInfo.playbackVideos));
            courseItem.isNewEncrypted = true;
            courseItemModel.courseItems.add(courseItem);
        }

        courseItemModel.isSeriesCourse = isSeries;

        VideoDownLoadModel model = new VideoDownLoadModel();
        // Nested JSON: getAllDownloadState parses this content string back into
        // VideoDownloadItemModel when courseType is 2.
        model.content = LPJsonUtils.toString(courseItemModel);
        model.userNumber = AppConstants.userId;
        // 2 marks a series and 1 a single course; getAllDownloadState branches on exactly 2.
        model.courseType = isSeries ? 2 : 1;
        model.seriesId = isSeries ? downloadInfo.course.seriesCourse.id : "";
        model.courseId = downloadInfo.course.id;

        DownloadTask task = new DownloadTask();
        // The course id doubles as the task id, which getAllDownloadState reports as courseId for
        // queued tasks.
        task.taskId = downloadInfo.course.id;
        task.title = downloadInfo.course.name;
        task.user = AppConstants.userId;
        task.object = LPJsonUtils.toString(model);
        // The loader gets the cookie header map, the course id and the target file path.
        task.taskItemLoader = new DownloadLoaderImpl(header, model.courseId, filePath);
        return task;
    }

    /**
     * 获取文件后缀名
     */
    private String getPathSuffix(String downloadUrl) {
        // Matches ".wz1" anywhere in the URL, not only at the end. For example "…/a.wz1?t=1" gives
        // "wz1", while "…/a.mp4" gives "".
        String suffix = "";
        if (downloadUrl.contains(".wz1")) {
            suffix = "wz1";
        }
        return suffix;
    }

    /**
     * 获取最高清晰度下载地址
     */
    private String getDownloadUrl(DownloadCourseInfo.PlaybackVideo[] playbackVideos) {
        // The outer loop runs over priority, so the best definition wins whatever the array order.
        // For example, videos [low, high] give the high URL. With no match, the last element's URL
        // is returned, or "" for an empty array. Each definition must be non-null for equals.
        String[] definition = new String[]{"D1080", "super", "high", "std", "low"};
        for (int i = 0; i < definition.length; i++) {
            for (DownloadCourseInfo.PlaybackVideo playbackVideo : playbackVideos) {
                if (playbackVideo.definition.equals(definition[i])) {
                    return playbackVideo.url;
                }
            }
        }
        return playbackVideos.length == 0 ? "" : playbackVideos[playbackVideos.length - 1].url;
    }

    /**
     * 获取最高清晰度文件大小
     */
    private int getDownloadSize(DownloadCourseInfo.PlaybackVideo[] playbackVideos) {
        // Keep this list identical to the one in getDownloadUrl so the size matches the chosen
        // URL.
        String[] definition = new String[]{"D1080", "super", "high", "std", "low"};
        for (int i = 0; i < definition.length; i++) {
            for (DownloadCourseInfo.PlaybackVideo playbackVideo : playbackVideos) {
                if (playbackVideo.definition.equals(definition[i])) {
                    return playbackVideo.size;
                }
            }
        }
        // Same fallback as getDownloadUrl: the last video's size, or 0 when there are none.
        return playbackVideos.length == 0 ? 0 : playbackVideos[playbackVideos.length - 1].size;

    }

    /**
     * RN调用获取所有课程的下载状态
     */
    @Override
    public String getAllDownloadState() {
        // Both lists may be null, and a null list is simply skipped by the loop conditions.
        List<VideoDownLoadModel> downLoadModels = videoDownloadControl.getAllCourse(AppConstants.userId);
        List<DownloadTask> courseItems = videoDownloadControl.getAllTask();
        List<DLState> dlStates = new ArrayList<>();
        for (int i = 0; downLoadModels != null && i < downLoadModels.size(); i++) {
            // A series model expands into one state per course item in its parsed content, while
            // any other courseType gives one state from the model's courseId.
            if (downLoadModels.get(i).courseType == 2) {
                VideoDownloadItemModel itemModel = LPJsonUtils.parseString(downLoadModels.get(i).content, VideoDownloadItemModel.class);
                for (VideoDownloadItemModel.CourseItem courseItem : itemModel.courseItems) {
                    DLState dlState = new DLState();
                    dlState.courseId = courseItem.courseId;
                    dlState.downloadType = 2;
                    dlStates.add(dlState);
                }
            } else {
                DLState dlState = new DLState();
                dlState.courseId = downLoadModels.get(i).courseId;
                dlState.downloadType = 2;
                dlStates.add(dlState);
            }
        }
        // Tasks are appended without merging, so a course id found in both lists yields two
        // entries, one with each type.
        for (int i = 0; courseItems != null && i < courseItems.size(); i++) {
            DLState dlState = new DLState();
            dlState.courseId = courseItems.get(i).taskId;
            dlState.downloadType = 1;
            dlStates.add(dlState);
        }
        // A JSON array of DLState objects, each holding a courseId and a downloadType.
        return LPJsonUtils.toString(dlStates);
    }

    @Override
    public int getNetWorkType() {
        return videoDownloadControl.getNetworkType();
    }

    @Override
    public void asyncPlayHistory(String courseId, String currentPlayPosition, String cookie) {
        // The position is sent under the key "x" next to courseId, and the cookie is used as
        // passed in, not read from CookieUtil.
        HashMap<String, String> params = new HashMap();
        params.put("courseId", courseId);
        params.put("x", currentPlayPosition);
        WebServer.getInstance().setPlayHistory(cookie, params, new HttpCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (view != null) {
                    view.asyncPlayHistorySuccess();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.asyncPlayHistoryFailed(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Only the view is released, and videoDownloadControl is kept, so the state and network
        // queries keep working.
        view = null;
    }
}
