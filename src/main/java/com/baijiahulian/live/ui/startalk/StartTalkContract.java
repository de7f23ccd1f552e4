/*
 * Pairs the view and presenter of the speak-aloud screen (开口说). The presenter checks the
 * microphone permission, attaches or detaches audio, and starts or stops publishing. The view is
 * handed audio bytes, lag percentages and permission failures.
 */
package com.baijiahulian.live.ui.startalk;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * 开口说
 */
public interface StartTalkContract {

    interface View extends BaseView<Presenter> {
        void openStartTalk(boolean isNeedPublish, String audioProfile);

        void inputByteBuffer(byte[] bytes);

        void permissionFailed();

        void onPlayLag(int percent);
    }

    interface Presenter extends BasePresenter {
        boolean checkMicPermission();

        void mediaPublish();

        void attachAudio(boolean needPublish, String audioProfile);

        void detachAudio();

        void mediaStopPublish();

        void onClickReport(String id);
    }
}
