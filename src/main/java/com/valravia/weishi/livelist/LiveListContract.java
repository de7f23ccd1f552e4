/*
 * Defines the contract between the live-list screen and its presenter. The view receives success
 * or failure callbacks for download-info and play-history requests. The presenter offers download,
 * download-state, network-type and play-history operations.
 */
package com.valravia.weishi.livelist;

import android.content.Context;

import com.valravia.weishi.base.BasePresenter;
import com.valravia.weishi.base.BaseView;
import com.valravia.weishi.model.DownloadCourseInfo;

public class LiveListContract {
    /**
     * The screen implements this, and a presenter links itself in through setPresenter, which
     * comes from BaseView.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 获取下载课程信息成功
         */
        void getDownloadInfoSuccess(DownloadCourseInfo courseInfo);

        /**
         * 获取下载课程信息失败
         */
        void getDownloadInfoFailed(int errorCode, String errorMsg);

        /**
         * 设立播放历史记录成功
         */
        void asyncPlayHistorySuccess();

        /**
         * 设立播放历史记录失败
         */
        void asyncPlayHistoryFailed(int errorCode, String errorMsg);

    }

    /**
     * destroy comes from BasePresenter, and after it the implementation stops calling back into
     * the view.
     */
    interface Presenter extends BasePresenter {

        /**
         * 获取课程信息和视频下载地址
         *
         * @param purchaseId 商品id
         * @param courseId   课程id
         */
        void getDownloadInfo(Context context, String purchaseId, String courseId, String filePath);

        /**
         * RN调用获取所有课程的下载状态
         *
         * @return JSON
         */
        String getAllDownloadState();

        /**
         * 获取网络类型
         */
        int getNetWorkType();

        /**
         * 设置课程的播放历史记录
         */
        void asyncPlayHistory(String courseId, String currentPlayPosition, String cookie);
    }
}
