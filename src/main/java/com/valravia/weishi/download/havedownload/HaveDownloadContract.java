/*
 * Defines the two sides of the downloaded-courses screen. The presenter loads, deletes and saves
 * offline course records and asks the server for a course's expiration time. The view receives
 * that request's result, either as an ExpirationModel or as an error code with a message.
 */
package com.valravia.weishi.download.havedownload;

import android.content.Context;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;
import com.valravia.weishi.model.DownloadCourseItemModel;
import com.valravia.weishi.model.ExpirationModel;
import com.valravia.weishi.model.VideoDownLoadModel;

import java.util.List;

public class HaveDownloadContract {
    public interface Presenter extends BasePresenter {
        List<DownloadCourseItemModel> getAllOfflineCourse(String userId);

        void deleteCourseFromDao(List<DownloadCourseItemModel> dlDownloadCourse);

        void requestExpirationTime(Context context, String courseId, int courseMode);


        void save(VideoDownLoadModel downLoadModel);
    }

    public interface View extends BaseView<Presenter> {
        void requestExpirationTimeSuccess(ExpirationModel expirationModel);

        void requestExpirationTimeFailed(int code, String message);
    }
}
