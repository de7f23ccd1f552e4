/*
 * Bridges a React Native screen to the app's video download manager: it queues course downloads,
 * reports their states, pauses and resumes tasks, lists offline courses and deletes them. A
 * download starts with showLoading, which creates the shared loading dialog. Then getDownloadInfo
 * fetches the course's playback videos, and its callbacks dismiss that dialog. They also post a
 * downloadStatusChanged event and, when videos exist, hand the manager a DownloadTask built by
 * createDownloadTask. The query methods read the manager's stored courses and live tasks and
 * serialize the results to JSON strings for the RN side. Every path on disk is built as save
 * directory/download/userId/courseId.
 */
package com.valravia.weishi.rn.wsDownload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.utils.ToastUtil;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.plugins.download.DownloadTask;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.R;
import com.valravia.weishi.download.manager.WSVideoDownloadManager;
import com.valravia.weishi.download.nowdownload.DownloadLoaderImpl;
import com.valravia.weishi.model.DLState;
import com.valravia.weishi.model.DownloadCourseInfo;
import com.valravia.weishi.model.OfflineCourseInfoModel;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.rn.RNMessageUtil;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.FileOperationUtil;
import com.valravia.weishi.utils.HttpCallbackListener;
import com.valravia.weishi.utils.StorageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one shared download manager plus the dialog state for the activity it was created with;
 * the activity is used for toasts, dialogs and storage paths.
 */
class DownloadControl {
    private Application application;
    private Activity activity;
    /**
     * Replaced on every showLoading call; dismissLoading acts only on the most recently built
     * dialog.
     */
    private MaterialDialog loadingDialog;
    private TextView baseLoadingTv;
    /**
     * Obtained from the manager's getInstance in init, so all methods here share the same instance
     * and task list.
     */
    private WSVideoDownloadManager videoDownloadControl;

    DownloadControl(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
        init();
    }

    /**
     * Called from the constructor, so videoDownloadControl is set before any other method can run.
     */
    private void init() {
        videoDownloadControl = WSVideoDownloadManager.getInstance(application, 3);
    }

    int getNetWorkType() {
        return videoDownloadControl.getNetworkType();
    }

    /**
     * Posts to the main looper so the dialog is built and shown on the UI thread even when called
     * from a bridge thread; the dialog therefore exists only after the posted Runnable has run.
     */
    void showLoading(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Non-cancelable, so the dialog stays until dismissLoading is called from the
                // download-info callbacks.
                loadingDialog = new MaterialDialog.Builder(activity)
                        .customView(R.layout.dialog_base_loading_layout, true)
                        .cancelable(false)
                        .build();
                if (loadingDialog.getCustomView() != null) {
                    baseLoadingTv = loadingDialog.getCustomView().findViewById(R.id.loading_dialog_msg);
                    baseLoadingTv.setText(message);
                }

                // Showing a dialog on a destroyed or finishing activity would fail, so the dialog
                // is still built but left hidden in that case.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Sends the course id with the user's cookie to the server. Each outcome posts a
     * downloadStatusChanged event shaped {"courseId": id, "downloadType": n}: 0 on failure, 4 when
     * no playback videos come back, and 1 once the task is queued. Calls dismissLoading, which
     * dereferences loadingDialog, so showLoading must have run first.
     */
    void getDownloadInfo(Context context, final String courseId, final String filePath) {
        Map header = new HashMap<String, String>();
        Map body = new HashMap<String, String>();
        // The same header map is later passed into the task's loader, so the cookie captured here
        // is the one used for the actual file download.
        header.put("Cookie", CookieUtil.getCookie(context));
        body.put("courseId", courseId);
        WebServer.getInstance().videoDownload(header, body, new HttpCallbackListener<DownloadCourseInfo>() {
            @Override
            public void onSuccess(DownloadCourseInfo courseInfo) {
                // A null or empty playbackVideos array means nothing can be downloaded, so no task
                // is created and the RN side gets downloadType 4.
                if (null == courseInfo.downloadInfo.playbackVideos || courseInfo.downloadInfo.playbackVideos.length <= 0) {
                    dismissLoading();

                    UIToastUtil.showToast(activity, "课程信息为空");
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        dismissLoading();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("courseId", courseId);
                    map.put("downloadType", 4);
                    JSONObject jsonObject = new JSONObject(map);
                    new RNMessageUtil().sendEvent("downloadStatusChanged", jsonObject.toString());
                } else {
                    Toast toast = ToastUtil.makeCustomToast(activity
                            , "已经加入下载队列", Toast.LENGTH_SHORT);
                    toast.show();
                    // The queued event is sent before the task is added to the manager.
                    Map<String, Object> map = new HashMap<>();
                    map.put("courseId", courseId);
                    map.put("downloadType", 1);
                    JSONObject jsonObject = new JSONObject(map);
                    new RNMessageUtil().sendEvent("downloadStatusChanged", jsonObject.toString());

                    dismissLoading();

                    // Task id equals the course id, which is how pauseDownload, goOnDownload and
                    // getAllDownloadState later find this download.
                    if (videoDownloadControl != null) {
                        videoDownloadControl.add(createDownloadTask(header, courseInfo, filePath));
                    }
                }

            }

            @Override
            public void onFailed(int code, String msg) {

                UIToastUtil.showToast(activity, msg);
                dismissLoading();

                Map<String, Object> map = new HashMap<>();
                map.put("courseId", courseId);
                map.put("downloadType", 0);
                JSONObject jsonObject = new JSONObject(map);
                new RNMessageUtil().sendEvent("downloadStatusChanged", jsonObject.toString());
            }
        });


    }

    /**
     * Guarded by the activity's lifecycle state like showLoading.
     */
    private void dismissLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Packs the course metadata into a VideoDownloadItemModel, then into a VideoDownLoadModel, and
     * stores that JSON in the task's object field. A course with a non-null seriesCourse also gets
     * the series fields and courseType 2 with its series id. Other courses get courseType 1 and an
     * empty seriesId. Either way exactly one CourseItem is added, for the requested course.
     */
    private DownloadTask createDownloadTask(Map<String, String> headers, DownloadCourseInfo courseInfo, String filePath) {
        boolean isSeriesCourse = courseInfo.course.seriesCourse != null;
        VideoDownloadItemModel videoDownloadItemModel = new VideoDownloadItemModel();
        if (isSeriesCourse) {
            videoDownloadItemModel.seriesName = courseInfo.course.seriesCourse.name;
            videoDownloadItemModel.seriesCoverUrl = courseInfo.course.seriesCourse.coverUrl;
            videoDownloadItemModel.seriesExpirationTime = courseInfo.course.seriesCourse.expirationTime;
            videoDownloadItemModel.havePermission = courseInfo.course.seriesCourse.havePermission;
            videoDownloadItemModel.seriesCacheCount = courseInfo.course.seriesCourse.currentCourseCnt;
            videoDownloadItemModel.seriesPlanCourseCnt = courseInfo.course.seriesCourse.planCourseCnt;

            VideoDownloadItemModel.CourseItem courseItem = new VideoDownloadItemModel.CourseItem();
            courseItem.courseCoverUrl = courseInfo.course.coverUrl;
            courseItem.courseId = courseInfo.course.id;
            courseItem.courseName = courseInfo.course.name;
            courseItem.videoType = courseInfo.course.entityType;
            courseItem.expirationTime = courseInfo.course.expirationTime;
            courseItem.havePermission = courseInfo.course.havePermission;
            // 根据下载地址确定文件后缀
            courseItem.pathSuffix = getPathSuffix(getDownloadUrl(courseInfo.downloadInfo.playbackVideos));
            courseItem.size = getDownloadSize(courseInfo.downloadInfo.playbackVideos);
            // Both branches set the same per-course fields; only the series block above differs.
            courseItem.isNewEncrypted = true;
            videoDownloadItemModel.courseItems.add(courseItem);
        } else {
            VideoDownloadItemModel.CourseItem courseItem = new VideoDownloadItemModel.CourseItem();
            courseItem.courseCoverUrl = courseInfo.course.coverUrl;
            courseItem.courseId = courseInfo.course.id;
            courseItem.courseName = courseInfo.course.name;
            courseItem.videoType = courseInfo.course.entityType;
            courseItem.expirationTime = courseInfo.course.expirationTime;
            courseItem.havePermission = courseInfo.course.havePermission;
            courseItem.size = getDownloadSize(courseInfo.downloadInfo.playbackVideos);
            courseItem.pathSuffix = getPathSuffix(getDownloadUrl(courseInfo.downloadInfo.playbackVideos));
            courseItem.isNewEncrypted = true;
            videoDownloadItemModel.courseItems.add(courseItem);
        }

        videoDownloadItemModel.isSeriesCourse = isSeriesCourse;
        VideoDownLoadModel videoDownLoadModel = new VideoDownLoadModel();
        // Stored as a JSON string; getAllDownloadState, getAllOfflineCourse, deleteOfflineCourse
        // and isLocalFile all parse this content back with LPJsonUtils.parseString.
        videoDownLoadModel.content = LPJsonUtils.toString(videoDownloadItemModel);
        videoDownLoadModel.userNumber = AppConstants.userId;
        videoDownLoadModel.courseType = isSeriesCourse ? 2 : 1;
        videoDownLoadModel.seriesId = isSeriesCourse ? courseInfo.course.seriesCourse.id : "";
        videoDownLoadModel.courseId = courseInfo.course.id;

        DownloadTask task = new DownloadTask();
        task.taskId = courseInfo.course.id;
        task.title = courseInfo.course.name;
        task.user = AppConstants.userId;
        task.object = LPJsonUtils.toString(videoDownLoadModel);
        // The loader receives the cookie headers, the course id and the caller's target path.
        task.taskItemLoader = new DownloadLoaderImpl(headers, videoDownLoadModel.courseId, filePath);
        return task;
    }

    /**
     * Returns "wz1" when the chosen URL contains ".wz1" anywhere and "" otherwise. A null url
     * would throw here, because contains is called on it directly.
     */
    public String getPathSuffix(String url) {
        if (url.contains(".wz1")) {
            return "wz1";
        } else {
            return "";
        }
    }

    /**
     * Picks the URL of the best definition present, trying D1080, super, high, std, low in that
     * order. For example, videos [low, high] make the outer loop skip D1080 and super, then match
     * high and return its URL. If no definition matches, the last video's URL is used, and an
     * empty array gives "".
     */
    private String getDownloadUrl(DownloadCourseInfo.PlaybackVideo[] videos) {
        String[] defintions = {"D1080", "super", "high", "std", "low"};
        for (String definition : defintions) {
            for (DownloadCourseInfo.PlaybackVideo video : videos) {
                // Each video's definition must be non-null, since equals is called on it.
                if (video.definition.equals(definition)) {
                    return video.url;
                }
            }
        }

        if (videos.length == 0) {
            return "";
        } else {
            return videos[videos.length - 1].url;
        }
    }

    /**
     * Mirrors getDownloadUrl's preference order exactly, so the size it returns belongs to the
     * same video whose URL was chosen, including the last-element fallback and 0 for an empty
     * array.
     */
    private int getDownloadSize(DownloadCourseInfo.PlaybackVideo[] videos) {
        String[] defintions = {"D1080", "super", "high", "std", "low"};
        for (String definition : defintions) {
            for (DownloadCourseInfo.PlaybackVideo video : videos) {
                if (video.definition.equals(definition)) {
                    return video.size;
                }
            }
        }

        if (videos.length == 0) {
            return 0;
        } else {
            return videos[videos.length - 1].size;
        }
    }


    /**
     * Merges the current user's stored courses and the manager's live tasks into one JSON array of
     * DLState. Every stored course is reported as downloadType 2. A series record (courseType 2)
     * expands into one entry per CourseItem, so each course in a series is reported by its own id.
     */
    String getAllDownloadState() {
        List<VideoDownLoadModel> allCourse = videoDownloadControl.getAllCourse(AppConstants.userId);

        List<DownloadTask> allTask = videoDownloadControl.getAllTask();
        List<DLState> dlStateList = new ArrayList<>();

        // The null check inside the loop condition makes a null list behave like an empty one.
        for (int i = 0; allCourse != null && i < allCourse.size(); i++) {

            if (allCourse.get(i).courseType == 2) {
                VideoDownloadItemModel course = LPJsonUtils.parseString(allCourse.get(i).content, VideoDownloadItemModel.class);
                for (VideoDownloadItemModel.CourseItem item : course.courseItems) {
                    DLState dlState = new DLState();
                    dlState.courseId = item.courseId;
                    dlState.downloadType = 2;
                    dlStateList.add(dlState);
                }
            } else {
                DLState dlState = new DLState();
                dlState.courseId = allCourse.get(i).courseId;
                dlState.downloadType = 2;
                dlStateList.add(dlState);
            }
        }
        for (int i = 0; allTask != null && i < allTask.size(); i++) {
            DLState dlState = new DLState();
            dlState.courseId = allTask.get(i).taskId;

            // Task state 0 becomes downloadType 1, state 1 becomes 3, state 2 becomes 4, and any
            // other state also becomes 3.
            switch (allTask.get(i).state) {
                case 0:
                    dlState.downloadType = 1;
                    break;
                case 1:
                    dlState.downloadType = 3;
                    break;
                case 2:
                    dlState.downloadType = 4;
                    break;
                default:
                    dlState.downloadType = 3;
            }
            dlStateList.add(dlState);
        }

        return LPJsonUtils.toString(dlStateList);
    }


    /**
     * The argument is a JSON object string, such as {"courseId":"x"}, not a bare id. A missing
     * courseId key makes get return null and getAsString throw. Every task whose taskId matches is
     * passed to startOrPause.
     */
    void pauseDownload(String id) {
        JsonObject body = parseJson(id);
        String courseId = body.get("courseId").getAsString();
        List<DownloadTask> allTask = videoDownloadControl.getAllTask();
        for (int i = 0; allTask != null && i < allTask.size(); i++) {
            if (allTask.get(i).taskId.equals(courseId)) {
                videoDownloadControl.startOrPause(allTask.get(i));
            }
        }
    }


    /**
     * Throws if the text is not valid JSON or is not a JSON object.
     */
    private JsonObject parseJson(String json) {
        JsonParser parser = new JsonParser();
        return parser.parse(json).getAsJsonObject();
    }

    /**
     * Unlike pauseDownload, it takes a bare id and acts only on a matching task whose state is 1.
     * It stops at the first match, sends downloadType 1 to RN and returns true; otherwise it
     * returns false without sending anything.
     */
    public boolean goOnDownload(String id) {
        List<DownloadTask> allTask = videoDownloadControl.getAllTask();
        for (int i = 0; allTask != null && i < allTask.size(); i++) {
            if (allTask.get(i).taskId.equals(id) && allTask.get(i).state == 1) {
                videoDownloadControl.startOrPause(allTask.get(i));

                Map<String, Object> map = new HashMap<>();
                map.put("courseId", id);
                map.put("downloadType", 1);
                JSONObject jsonObject = new JSONObject(map);
                new RNMessageUtil().sendEvent("downloadStatusChanged", jsonObject.toString());
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one OfflineCourseInfoModel JSON string per downloaded course for the given user id. A
     * series record contributes one string per course item. Each string already is JSON, so the
     * list's toString joins them inside brackets into a JSON array.
     */
    public String getAllOfflineCourse(String param) {
        List<VideoDownLoadModel> allCourse = videoDownloadControl.getAllCourse(param);

        List<String> offlineCourseInfoModelList = new ArrayList<>();

        // Unlike getAllDownloadState, allCourse is not null-checked here, so the manager must
        // return a list.
        for (int i = 0; i < allCourse.size(); i++) {
            VideoDownloadItemModel videoDownloadItemModel = LPJsonUtils.parseString(allCourse.get(i).content, VideoDownloadItemModel.class);
            String signalPath = "";
            DownloadCourseInfo downloadCourseInfo = new DownloadCourseInfo();
            downloadCourseInfo.course = new DownloadCourseInfo.Course();
            downloadCourseInfo.course.seriesCourse = new DownloadCourseInfo.SeriesCourse();

            // Records whose courseType is neither 1 nor 2 produce no entry.
            if (allCourse.get(i).courseType == 1) { //单课程
                String videoPath;
                // For videoType 2 the stored filePath is used and signalPath stays "". Other types
                // use the per-course directory. For example, courseId "88" and userId "7" give
                // videoPath .../download/7/88/887 and signalPath .../download/7/88/.
                if (videoDownloadItemModel.courseItems.get(0).videoType == 2) {
                    videoPath = videoDownloadItemModel.courseItems.get(0).filePath;
                } else {
                    videoPath = StorageUtil.getSaveDirector(activity)
                            + File.separator + "download"
                            + File.separator + AppConstants.userId
                            + File.separator + videoDownloadItemModel.courseItems.get(0).courseId
                            + File.separator + videoDownloadItemModel.courseItems.get(0).courseId + AppConstants.userId;
                    signalPath = StorageUtil.getSaveDirector(activity)
                            + File.separator + "download"
                            + File.separator + AppConstants.userId
                            + File.separator + videoDownloadItemModel.courseItems.get(0).courseId + File.separator;
                }

                OfflineCourseInfoModel offlineCourseInfoModel = new OfflineCourseInfoModel();
                VideoDownloadItemModel.CourseItem courseItem = videoDownloadItemModel.courseItems.get(0);
                downloadCourseInfo.course.id = courseItem.courseId;  //课程Id
                downloadCourseInfo.course.name = courseItem.courseName;
                downloadCourseInfo.course.coverUrl = courseItem.courseCoverUrl;
                downloadCourseInfo.course.entityType = courseItem.videoType;
                downloadCourseInfo.course.expirationTime = courseItem.expirationTime;
                downloadCourseInfo.course.havePermission = courseItem.havePermission;
                // A single course is reported without series data, even though a seriesCourse
                // object was created above.
                downloadCourseInfo.course.seriesCourse = null;

                offlineCourseInfoModel.jobId = courseItem.courseId;
                offlineCourseInfoModel.videoPath = videoPath;    //课程路径
                offlineCourseInfoModel.signalPath = signalPath;
                offlineCourseInfoModel.size = videoDownloadItemModel.courseItems.get(0).size;
                offlineCourseInfoModel.courseData = downloadCourseInfo.course;
                String model = LPJsonUtils.toString(offlineCourseInfoModel);
                offlineCourseInfoModelList.add(model);

            } else if (allCourse.get(i).courseType == 2) { //系列课
                // The same downloadCourseInfo.course object is reused for every item, but each
                // item is serialized at the end of its iteration, so later changes do not affect
                // strings already added.
                for (int j = 0; j < videoDownloadItemModel.courseItems.size(); j++) {
                    VideoDownloadItemModel.CourseItem courseItem = videoDownloadItemModel.courseItems.get(j);   //系列下单课程信息
                    OfflineCourseInfoModel offlineCourseInfoModel = new OfflineCourseInfoModel();

                    String videoPath;
                    // signalPath is reset for each item, so a videoType 2 item does not inherit
                    // the previous item's directory.
                    signalPath = "";
                    if (courseItem.videoType == 2) {
                        videoPath = courseItem.filePath;
                    } else {
                        videoPath = StorageUtil.getSaveDirector(activity)
                                + File.separator + "download"
                                + File.separator + AppConstants.userId
                                + File.separator + courseItem.courseId
                                + File.separator + courseItem.courseId + AppConstants.userId;
                        signalPath = StorageUtil.getSaveDirector(activity)
                                + File.separator + "download"
                                + File.separator + AppConstants.userId
                                + File.separator + courseItem.courseId + File.separator;
                    }

                    downloadCourseInfo.course.id = courseItem.courseId;  //课程Id
                    downloadCourseInfo.course.name = courseItem.courseName;
                    downloadCourseInfo.course.coverUrl = courseItem.courseCoverUrl;
                    downloadCourseInfo.course.entityType = courseItem.videoType;
                    downloadCourseInfo.course.expirationTime = courseItem.expirationTime;
                    downloadCourseInfo.course.havePermission = courseItem.havePermission;

                    downloadCourseInfo.course.seriesCourse.id = allCourse.get(i).seriesId;   //系列Id
                    downloadCourseInfo.course.seriesCourse.name = videoDownloadItemModel.seriesName;
                    downloadCourseInfo.course.seriesCourse.coverUrl = videoDownloadItemModel.seriesCoverUrl;
                    // Series expiration and permission are taken from the current course item, not
                    // from stored series-level values.
                    downloadCourseInfo.course.seriesCourse.expirationTime = courseItem.expirationTime;
                    downloadCourseInfo.course.seriesCourse.havePermission = courseItem.havePermission;
                    downloadCourseInfo.course.seriesCourse.planCourseCnt = videoDownloadItemModel.seriesPlanCourseCnt;
                    downloadCourseInfo.course.seriesCourse.currentCourseCnt = videoDownloadItemModel.seriesCacheCount;
                    // courseMode is only ever set here, for series items.
                    downloadCourseInfo.course.seriesCourse.courseMode = "2";


                    offlineCourseInfoModel.jobId = courseItem.courseId;
                    offlineCourseInfoModel.videoPath = videoPath;
                    offlineCourseInfoModel.signalPath = signalPath;
                    offlineCourseInfoModel.size = courseItem.size;
                    offlineCourseInfoModel.courseData = downloadCourseInfo.course;
                    String model = LPJsonUtils.toString(offlineCourseInfoModel);
                    offlineCourseInfoModelList.add(model);

                }

            }

        }
        if (offlineCourseInfoModelList.size() > 0) {
            return offlineCourseInfoModelList.toString();
        } else {
            return "[]";
        }
    }

    /**
     * Looks up the stored record by task id and removes the directory of its first course item.
     * The database record is deleted only after that succeeds, so a failed file delete leaves the
     * record in place and returns false. For a series record, only the first item's directory is
     * removed here.
     */
    public boolean deleteOfflineCourse(String id) {

        VideoDownLoadModel videoDownLoadModel = videoDownloadControl.getCourseByTaskId(id);
        if (videoDownLoadModel == null) {
            // No record for the id gives a toast and false, and nothing is deleted.
            Toast.makeText(activity, "获取信息失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        VideoDownloadItemModel model = LPJsonUtils.parseString(videoDownLoadModel.content, VideoDownloadItemModel.class);
        StringBuilder pathBuilder = new StringBuilder(StorageUtil.getSaveDirector(activity)
                + File.separator + "download" + File.separator
                + AppConstants.userId + File.separator);
        pathBuilder.append(model.courseItems.get(0).courseId).append(File.separator);

        try {
            FileOperationUtil.deleteDirectory(pathBuilder.toString());
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        videoDownloadControl.deleteCourseFormVideoDownloadDao(videoDownLoadModel);
        return true;
    }

    /**
     * True only when a stored record exists and its first course item's filePath equals the given
     * path exactly; any missing record, item or path gives false. An empty courseItems list would
     * make get(0) throw rather than return false.
     */
    public boolean isLocalFile(String id, String filePath) {
        VideoDownLoadModel videoDownLoadModel = videoDownloadControl.getCourseByTaskId(id);
        if (videoDownLoadModel == null) {
            return false;
        }

        VideoDownloadItemModel model = LPJsonUtils.parseString(videoDownLoadModel.content, VideoDownloadItemModel.class);
        if (model == null || model.courseItems == null || model.courseItems.get(0) == null) {
            return false;
        }
        String videoPath = model.courseItems.get(0).filePath;

        if (videoPath != null && videoPath.equals(filePath)) {
            return true;
        } else {
            return false;
        }


    }
}
