/*
 * Wraps one shared Downloader as a lazily built singleton and registers itself as that
 * downloader's only shown OnLoadListener. Each downloader callback is turned into a
 * DownloadEventType posted on the default EventBus. Start, stop, failure, completion and state
 * changes also send a "downloadStatusChanged" JSON message through RNMessageUtil, with a numeric
 * downloadType code. On completion the task's JSON payload is written to the VideoDownLoadModel
 * greenDAO table, and episodes of one series are merged into a single row. A connectivity
 * broadcast receiver keeps the current network type. release() undoes the registration and clears
 * the singleton so the next getInstance builds a fresh one.
 */
package com.valravia.weishi.download.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valravia.plugins.download.DownloadTask;
import com.valravia.plugins.download.Downloader;
import com.valravia.plugins.download.enums.DownloadFailedType;
import com.valravia.plugins.download.interfaces.OnLoadListener;
import com.valravia.plugins.download.util.DownloadConfig;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.download.DownloadEventType;
import com.valravia.weishi.greendao.dao.VideoDownLoadModelDao;
import com.valravia.weishi.greendao.manager.BaseGreenDaoManager;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.model.VideoDownloadItemModel;
import com.valravia.weishi.rn.RNMessageUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.utils.LPJsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 视频下载管理，主要用于视频下载
 */
public class WSVideoDownloadManager extends BaseGreenDaoManager implements VideoDownloadControl, OnLoadListener {

    private static final String Tag = WSVideoDownloadManager.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile WSVideoDownloadManager manager;
    private Downloader downloader;
    private Application application;

    /**
     * Order matters here: downloader must exist before deleteAll() runs, and application must be
     * set before registerNetworkReceiver() uses it.
     */
    private WSVideoDownloadManager(Application application, int maxCount) {
        super(application.getApplicationContext());
        this.application = application;
        DownloadConfig config = new DownloadConfig();
        config.setMaxThreadCount(maxCount)
                .setLog(true)

                /**
                 * 下载文件夹是否和视频一致
                 */
                .setCreateFile(true)
                .setUser(AppConstants.userId)

                /**
                 *  流量控制
                 */
                .setFlowDownload(true);
        downloader = Downloader.getInstance(application, config);
        // From here on every download event is delivered to the OnLoadListener methods of this
        // class.
        downloader.registerListener(this);
        downloadStatus = new HashMap();
        // deleteAll only forwards to the downloader, so each new manager issues it once before any
        // task can be added through add().
        deleteAll();
        registerNetworkReceiver();
    }

    /**
     * application and maxCount are used only on the call that creates the instance; later calls
     * return the existing manager and ignore both arguments until release() clears it.
     */
    public static WSVideoDownloadManager getInstance(Application application, int maxCount) {
        if (manager == null) {
            synchronized (WSVideoDownloadManager.class) {
                if (manager == null) {
                    manager = new WSVideoDownloadManager(application, maxCount);
                }
            }
        }
        return manager;
    }

    /**
     * Only InsufficientStorage and CreateFileError get their own messages; every other failure
     * type, including unknown codes, falls through to the network-error message.
     */
    private String getFailedString(int error) {
        DownloadFailedType type = DownloadFailedType.getFailedType(error);
        String error_msg = "";
        switch (type) {
            case InsufficientStorage:
                error_msg = "存储空间不足, 请先清理";
                break;
            case CreateFileError:
                error_msg = "创建文件失败";
                break;
            default:
                error_msg = "网络出现异常";
                break;
        }
        return error_msg;
    }

    //记录下载状态
    private Map<String, Integer> downloadStatus;

    /**
     * Plain int codes stored in mCurrentNetworkType and returned by getNetworkType.
     */
    public interface NetworkType {
        int NOT_NETWORK = 0;
        int WIFI = 1;
        int MOBILE = 2;
    }

    /**
     * Starts at 0 (NOT_NETWORK) and keeps that value until the receiver first runs.
     */
    private int                                                   mCurrentNetworkType;
    @Override
    public int getNetworkType() {
        return mCurrentNetworkType;
    }
    private BroadcastReceiver                                     mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);

            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A null or unavailable active network means NOT_NETWORK; Wi-Fi means WIFI; any other
            // connected type, not only cellular, is reported as MOBILE.
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    mCurrentNetworkType = NetworkType.WIFI;
                } else {
                    mCurrentNetworkType = NetworkType.MOBILE;
                }
            } else {
                mCurrentNetworkType = NetworkType.NOT_NETWORK;
            }
        }
    };

    private void registerNetworkReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the Application context, so the receiver lives as long as the process or
        // until release() unregisters it.
        application.registerReceiver(mConnectionReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (mConnectionReceiver != null && application != null) {
            application.unregisterReceiver(mConnectionReceiver);
        }
    }

    /**
     * The receiver is unregistered before application is nulled because unregisterNetworkReceiver
     * needs application. Nulling manager makes the next getInstance call construct a new manager
     * and downloader.
     */
    @Override
    public void release() {
        unregisterNetworkReceiver();
        manager.downloader.release();
        manager.downloader = null;
        application = null;
        manager = null;
    }

    /**
     * 此方法为单一任务下载
     * */
    @Override
    public void add(DownloadTask task) {
        downloader.add(task);
    }

    /**
     * 此方法为多任务下载
     * */
    @Override
    public void add(List<DownloadTask> list) {
        downloader.add(list);
    }

    /**
     * 所有任务是否为等待或暂停状态
     * */
    @Override
    public boolean isAllPause() {
        // Returns false at the first task whose state is neither 1 nor 2; an empty task list
        // yields true.
        List<DownloadTask> list = downloader.getAllTask();
        for (DownloadTask model : list
        ) {
            if (model.state != 1 && model.state != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * 开始或者停止下载
     * @param task
     */
    @Override
    public void startOrPause(DownloadTask task) {
        downloader.startOrPause(task);
    }

    /**
     * 删除下载任务
     * @param deleteDownloadTasks
     */
    @Override
    public void delete(List<DownloadTask> deleteDownloadTasks) {
        // A null or empty list is a no-op; otherwise tasks are handed to the downloader one at a
        // time in list order.
        if (deleteDownloadTasks == null || deleteDownloadTasks.size() < 1) {
            return;
        }
        for (DownloadTask task : deleteDownloadTasks
        ) {
            downloader.delete(task);
        }
    }

    /**
     * 全部暂停
     */
    @Override
    public void pauseAll() {
        downloader.pauseAll();
    }

    /**
     * 全部开始
     */
    @Override
    public void startAll() {
        downloader.startAll();
    }

    /**
     * 全部删除
     */
    @Override
    public void deleteAll() {
        downloader.deleteAll();
    }

    /**
     * 保存下载任务到本地数据库
     * **/
    @Override
    public void save(VideoDownLoadModel videoDownLoadModel) {
        if (videoDownLoadModel == null) {
            return;
        }
        // Exceptions are logged and swallowed, so callers such as saveTask cannot tell a failed
        // write from a successful one.
        try {
            mDaoSession.getVideoDownLoadModelDao().save(videoDownLoadModel);
        } catch (Exception e) {
            Log.i(Tag, e.getMessage());
        }
    }

    /**
     *  查询所有的已下载课程
     *
     * */
    @Override
    public List<VideoDownLoadModel> getAllCourse(String userNumber) {
        try {
            // Returns every stored row whose UserNumber equals the argument, or null if the query
            // throws, so callers must handle both null and an empty list.
            return mDaoSession.getVideoDownLoadModelDao().queryBuilder().where(VideoDownLoadModelDao.Properties.UserNumber.eq(userNumber)).list();
        } catch (Exception e) {
            Log.e(Tag, e.getMessage());
        }
        return null;

    }

    /**
     * 查询某个系列课的下载课程
     *
     * */
    @Override
    public VideoDownLoadModel getSeriesCourse(String seriesId) {
        try {
            // Filters to courseType 2 rows for the series. unique() throws when more than one row
            // matches; that is caught here, so null means no match, duplicate matches or a failed
            // query.
            return mDaoSession.getVideoDownLoadModelDao().queryBuilder().where(VideoDownLoadModelDao.Properties.CourseType.eq(2)).where(VideoDownLoadModelDao.Properties.SeriesId.eq(seriesId)).unique();
        } catch (Exception e) {
            Log.e(Tag, e.getMessage());
        }
        return null;
    }


    /**
     * 获取任务队列中所有任务
     * @return
     */
    @Override
    public List<DownloadTask> getAllTask() {
        // Returns null when downloader is null.
        if (null != downloader) {
            return downloader.getAllTask();
        }
        return null;
    }

    /**
     * 从数据库中查询下载任务
     *
     * @return
     */
    @Override
    public VideoDownLoadModel getCourseByTaskId(String videoId) {
        try {
            // Looks the row up by its CourseId column, which holds the value passed in as videoId.
            return mDaoSession.getVideoDownLoadModelDao().queryBuilder().where(VideoDownLoadModelDao.Properties.CourseId.eq(videoId)).unique();
        } catch (Exception e) {
            Log.e(Tag, e.getMessage());
        }
        return null;
    }


    @Override
    public void onAddTask(DownloadTask downloadTask) {
        Log.i(Tag, "onAddTask:" + downloadTask.taskId);
        // The add event carries no taskId, so subscribers must re-read the task list to see what
        // was added.
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.DOWN_LOAD_ADD_TASK);
        EventBus.getDefault().post(eventType);
    }

    @Override
    public void onStart(String taskId) {
        Log.i(Tag, "onStart:" + taskId);
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.START);
        eventType.add("taskId", taskId);
        EventBus.getDefault().post(eventType);

        // downloadType codes sent to the React Native side in this class: 1 started, 2 complete, 3
        // stopped, 4 failed.
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", taskId);
        map.put("downloadType", 1);
        JSONObject json = new JSONObject(map);
        new RNMessageUtil().sendEvent("downloadStatusChanged",json.toString());
    }

    @Override
    public void onFailed(String taskId, int type, String detail) {
        Log.i(Tag, "onFailed:" + taskId);
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.FAIL);
        eventType.add("taskId", taskId);
        eventType.add("code", String.valueOf(type));
        // The raw failure type goes out as "code", and its user message comes from
        // getFailedString.
        eventType.add("info", getFailedString(type));
        EventBus.getDefault().post(eventType);

        Map<String, Object> map = new HashMap<>();
        map.put("courseId", taskId);
        map.put("downloadType", 4);
        JSONObject json = new JSONObject(map);
        new RNMessageUtil().sendEvent("downloadStatusChanged",json.toString());
    }

    @Override
    public void onRetry(String taskId, int errorCode) {

    }

    @Override
    public void onStop(String taskId) {
        Log.i(Tag, "onStop:" + taskId);
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.PAUSE);
        eventType.add("taskId", taskId);
        EventBus.getDefault().post(eventType);

        Map<String, Object> map = new HashMap<>();
        map.put("courseId", taskId);
        map.put("downloadType", 3);
        JSONObject json = new JSONObject(map);
        new RNMessageUtil().sendEvent("downloadStatusChanged",json.toString());
    }

    @Override
    public void onComplete(DownloadTask downloadTask, long size, long speed) {
        // saveTask runs before the COMPLETE event and the RN message, so subscribers that query
        // the database on either signal already find the saved row.
        saveTask(downloadTask);
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.COMPLETE);
        EventBus.getDefault().post(eventType);
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", downloadTask.taskId);
        map.put("downloadType", 2);
        JSONObject json = new JSONObject(map);
        new RNMessageUtil().sendEvent("downloadStatusChanged",json.toString());
    }

    @Override
    public void onProgress(String taskId, long speed, long completeSize, long size) {
        Log.i(Tag, "onProgress:" + taskId);
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.PROGRESS);
        eventType.add("taskId", taskId);
        eventType.add("completeSize", String.valueOf(completeSize));
        eventType.add("totalSize", String.valueOf(size));
        eventType.add("speed", String.valueOf(speed));
        EventBus.getDefault().post(eventType);
    }

    @Override
    public void onError(String msg) {
        Log.i(Tag, "onError:" + msg);
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.ERROR);
        eventType.add("info", msg);
        EventBus.getDefault().post(eventType);

    }

    @Override
    public void onDelete(String taskId) {
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.DELETE);
        eventType.add("taskId", taskId);
        EventBus.getDefault().post(eventType);
        // Deleted tasks are recorded with status 5 in downloadStatus.
        downloadStatus.put(taskId, 5);
    }

    @Override
    public void onStateChange(String taskId, int status) {
        DownloadEventType eventType = new DownloadEventType(DownloadEventType.STATE_CHANGE);
        eventType.add("taskId", taskId);
        eventType.add("state", String.valueOf(status));
        EventBus.getDefault().post(eventType);

        Map<String, Object> map = new HashMap<>();
        map.put("courseId", taskId);
        // Any state other than 0 is reported as stopped; for example status 0 gives downloadType 1
        // and status 2 gives downloadType 3.
        map.put("downloadType", status == 0 ? 1 : 3);
        JSONObject json = new JSONObject(map);
        new RNMessageUtil().sendEvent("downloadStatusChanged",json.toString());

    }

    /**
     * @brief 把下载的视频保存到课程列表中
     * */

    private void saveTask(DownloadTask downloadTask) {
        // The two parse calls sit outside the try blocks, so a malformed payload throws out of
        // onComplete instead of reaching onError.
        VideoDownLoadModel videoDownLoadModel = LPJsonUtils.parseString(downloadTask.object, VideoDownLoadModel.class);
        VideoDownloadItemModel itemModel = LPJsonUtils.parseString(videoDownLoadModel.content, VideoDownloadItemModel.class);
        // Assumes both the parsed courseItems list and the task's taskItems list have at least one
        // entry; only the first of each is used.
        itemModel.courseItems.get(0).filePath = downloadTask.taskItems.get(0).path;
        // courseType 2 is a series, merged into one row per seriesId; 1 is a single course stored
        // as its own row; any other type is not saved at all.
        if (videoDownLoadModel.courseType == 2) {
            //系列课处理
            try {
                //先从本地数据库取下载的系列课程
                VideoDownLoadModel seriesCourse = getSeriesCourse(videoDownLoadModel.seriesId);
                if (seriesCourse == null) {
                    videoDownLoadModel.content = LPJsonUtils.toString(itemModel);
                    save(videoDownLoadModel);
                } else {
                    VideoDownloadItemModel videoDownloadItemModel = LPJsonUtils.parseString(seriesCourse.content, VideoDownloadItemModel.class);
                    // Appends the new episode to the stored series content. For example, a series
                    // row holding two items becomes three items and is saved back as the same row.
                    videoDownloadItemModel.courseItems.add(itemModel.courseItems.get(0));
                    seriesCourse.content = LPJsonUtils.toString(videoDownloadItemModel);
                    save(seriesCourse);
                }
                DownloadEventType eventType = new DownloadEventType(DownloadEventType.COMPLETE);
                EventBus.getDefault().post(eventType);
            } catch (Exception e) {
                // Any failure while merging or saving is reported as an ERROR event, not rethrown.
                onError(e.toString());
            }
        } else if (videoDownLoadModel.courseType == 1) {
            //公开课处理
            try {
                videoDownLoadModel.content = LPJsonUtils.toString(itemModel);
                save(videoDownLoadModel);
                DownloadEventType eventType = new DownloadEventType(DownloadEventType.COMPLETE);
                EventBus.getDefault().post(eventType);
            } catch (Exception e) {
                onError(e.toString());
            }
        }
    }

    /**
     * 从下载数据库中删除该课程
     *
     * */
    @Override
    public void deleteCourseFormVideoDownloadDao(VideoDownLoadModel video) {
        // The row's own DAO: the session looks the DAO up by the object's class, and a row the download
        // screen saved comes back as a DownloadCourseItemModel, which has none (DaoException).
        mDaoSession.getVideoDownLoadModelDao().delete(video);
    }
    /**
     * 删除这个用户下面这个课程下载数据库
     *
     * */
    @Override
    public void deleteCourseFormVideoDownloadDaoById(long seriesId) {
       // Matches on SeriesId alone, with no courseType filter and no try block, so if unique()
       // throws because several rows match, the exception reaches the caller.
       VideoDownLoadModel video = mDaoSession.getVideoDownLoadModelDao().queryBuilder().where(VideoDownLoadModelDao.Properties.SeriesId.eq(seriesId)).unique();
       if (video != null) {
           mDaoSession.getVideoDownLoadModelDao().delete(video);
       }
    }


}
