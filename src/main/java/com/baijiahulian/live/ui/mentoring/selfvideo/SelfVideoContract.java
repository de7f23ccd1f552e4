/*
 * Sets the MVP contract for the user's own video panel. The Presenter opens and closes the camera
 * on an LPRecorderView, shows the adapter and self video, handles hands-up requests and their
 * cancelling, and reports camera and hands-up events. The View shows or hides the avatar and
 * recorder view, shows the name and audio status, and reports volume changes.
 */
package com.baijiahulian.live.ui.mentoring.selfvideo;

import android.content.Context;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

public interface SelfVideoContract {

    interface Presenter extends BasePresenter {

        boolean isOpenCamera();

        void openCamera(LPRecorderView recorderView);

        void closeCamera();


        void showAdapter();

        void showSelfVideo();

        void onLifeCycleResume();

        LPRecorderView getRecorderView();

        /**
         * 举手
         */
        void requestHandsUp();

        /**
         * 取消举手
         */
        void requestHandsUpCancel();

        /**
         * 摄像头打开时长上报
         */
        void onCameraOpenTimeReport(String event, String time);

        /**
         * 摄像头事件上报
         */
        void onCameraEventReport(String event, int time);

        /**
         * 举手点击事件上报
         */
        void handsUpClickReport(String event);
    }

    interface View extends BaseView<Presenter> {
        void showAvatar(String url);

        void hideAvatar();

        void showName(String name);

        void hideRecorderView();

        void showSelfView();

        /**
         * isAll and isAudioOpen are passed as the two flags for the audio status message.
         */
        void showAudioStatusMsg(boolean isAll, boolean isAudioOpen);

        void notifyAudioOpen();

        void notifyAudioClose();

        /**
         * Exposes the view's Context to the presenter.
         */
        Context getContext();

        void notifySelfVolumeChange(int volume);
    }

}
