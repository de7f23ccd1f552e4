/*
 * Presenter for the downloaded-courses screen: it turns stored download records from
 * VideoDownloadControl into selectable list items and back, and fetches expiration times from the
 * web server. Records are loaded with every isSelect flag cleared, in reverse of the store's
 * order. Deletion rebuilds a record from each item and hands it to the control. Server results go
 * straight to the view's success or failure callback, and destroy drops both the view and the
 * control.
 */
package com.valravia.weishi.download.havedownload;

import android.content.Context;

import com.valravia.weishi.download.manager.VideoDownloadControl;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.valravia.weishi.model.ExpirationModel;
import com.valravia.weishi.model.VideoDownLoadModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.HttpCallbackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HaveDownloadPresenter implements HaveDownloadContract.Presenter {

    private HaveDownloadContract.View view;
    private VideoDownloadControl videoDownloadControl;

    /**
     * Registers itself with the view through setPresenter before storing the control, so the view
     * holds this presenter as soon as it is built.
     */
    HaveDownloadPresenter(HaveDownloadContract.View view, VideoDownloadControl videoDownloadControl) {
        this.view = view;
        this.view.setPresenter(this);
        this.videoDownloadControl = videoDownloadControl;
    }

    @Override
    public List<DownloadCourseItemModel> getAllOfflineCourse(String userId) {
        // 从数据库中查找所有保存的离线课程,拼接进列表并倒序返回

        List<DownloadCourseItemModel> dlCaches = new ArrayList<>();
        List<VideoDownLoadModel> videoDownLoadModels = videoDownloadControl.getAllCourse(userId);
        for (int i = 0; i < videoDownLoadModels.size(); i++) {
            // Copies the six stored fields into a new item and starts it unselected, so the
            // adapter's delete mode begins with nothing selected.
            DownloadCourseItemModel videoCache = new DownloadCourseItemModel();
            //将从数据库中获取的VideoDownLoadModel转化成DownloadCourseItemModel
            videoCache.isSelect = false;
            videoCache.content = videoDownLoadModels.get(i).content;
            videoCache.courseType = videoDownLoadModels.get(i).courseType;
            videoCache.id = videoDownLoadModels.get(i).id;
            videoCache.userNumber = videoDownLoadModels.get(i).userNumber;
            videoCache.courseId = videoDownLoadModels.get(i).courseId;
            videoCache.seriesId = videoDownLoadModels.get(i).seriesId;
            //拼接入数组
            dlCaches.add(videoCache);
        }
        // Reversing puts the record returned last by getAllCourse first; for example, A, B, C
        // becomes C, B, A.
        Collections.reverse(dlCaches);
        return dlCaches;
    }

    @Override
    public void deleteCourseFromDao(List<DownloadCourseItemModel> dlDownloadCourse) {
        // A null list is accepted and deletes nothing, because the loop condition checks it before
        // each step.
        for (int i = 0; dlDownloadCourse != null && i < dlDownloadCourse.size(); i++) {
            VideoDownLoadModel videoDownLoadModel = new VideoDownLoadModel();
            //将DownloadCourseItemModel转化成VideoDownLoadModel
            videoDownLoadModel.content = dlDownloadCourse.get(i).content;
            videoDownLoadModel.courseType = dlDownloadCourse.get(i).courseType;
            videoDownLoadModel.id = dlDownloadCourse.get(i).id;
            videoDownLoadModel.userNumber = dlDownloadCourse.get(i).userNumber;
            videoDownLoadModel.courseId = dlDownloadCourse.get(i).courseId;
            videoDownLoadModel.seriesId = dlDownloadCourse.get(i).seriesId;
            videoDownloadControl.deleteCourseFormVideoDownloadDao(videoDownLoadModel);
        }
    }


    @Override
    public void requestExpirationTime(Context context, String courseId, int courseMode) {

        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> param = new HashMap<>();

        // The session cookie is sent as a Cookie header, and courseMode is passed as its decimal
        // string.
        headers.put("Cookie", CookieUtil.getCookie(context));

        param.put("courseId", courseId);
        param.put("courseMode", String.valueOf(courseMode));

        // Both outcomes are forwarded to the view unchanged, with the HTTP response code and
        // message on failure.
        WebServer.getInstance().getExpirationTime(headers, param, new HttpCallbackListener<ExpirationModel>() {
            @Override
            public void onSuccess(ExpirationModel expirationMode) {
                view.requestExpirationTimeSuccess(expirationMode);
            }

            @Override
            public void onFailed(int responseCode, String msg) {
                view.requestExpirationTimeFailed(responseCode, msg);
            }
        });
    }

    private void compareExpirationTime(ExpirationModel expirationMode) {
    }


    @Override
    public void save(VideoDownLoadModel downLoadModel) {
        // The null check makes this a no-op once destroy has cleared the control.
        if (videoDownloadControl != null)
            videoDownloadControl.save(downLoadModel);
    }

    @Override
    public void destroy() {
        view = null;
        videoDownloadControl = null;
    }
}
