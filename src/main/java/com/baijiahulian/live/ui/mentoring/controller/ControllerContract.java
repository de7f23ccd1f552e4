/*
 * Sets the MVP contract for the live-room control bar, implemented by ControllerPresenter and
 * ControllerFragment. The fragment turns button taps into Presenter calls and asks it for
 * recording, class-start, room and mark-dot settings. The Presenter side calls back into the View
 * to refresh the title, the announcement badge and the camera icon, and to start the mark-dot
 * cooldown after a successful mark.
 */
package com.baijiahulian.live.ui.mentoring.controller;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

interface ControllerContract {

    interface Presenter extends BasePresenter {

        void navigateToAnnouncement();

        void navigateToSetting();

        void takeScreenShot();

        void mark();

        void exit();

        boolean getCloudRecordStatus();

        boolean getIsClassStarted();

        void repeatDotAction();

        LiveSDKWithUI.LPRoomParam getLiveRoomParam();

        String getCurrentRoomId();

        void changeCameraStatus(boolean status);

        /**
         * 刷新房间
         */
        void refreshRoom();

        /**
         * 控制隐藏和显示打点区域
         */
        boolean isGoneMarkDot();
    }

    interface View extends BaseView<Presenter> {
        void showClassTitle();

        void markDotSuccess();

        void dismissAnnouncementNotice();

        void notifyNewAnnouncement(IAnnouncementModel model);

        void closeCamera();

        void openCamera();
    }
}
