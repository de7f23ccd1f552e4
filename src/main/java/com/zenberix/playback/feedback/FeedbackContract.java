/*
 * Pairs the feedback dialog with its presenter. The presenter submits the form and reports back
 * through onSubmitSuccess or onSubmitFailed. It reads room and user details through
 * getStatusGetter, and it forwards keyboard requests and click reports.
 */
package com.zenberix.playback.feedback;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;

public class FeedbackContract {
    public interface View extends BaseView<FeedbackContract.Presenter> {
        void onSubmitSuccess();

        /**
         * code and msg come from the network failure callback and are passed through unchanged.
         */
        void onSubmitFailed(long code, String msg);

        /**
         * Source of the room, partner and user details that go into the submission.
         */
        PlayerStatusGetter getStatusGetter();

        void onShowLoading();

        void onDismissLoading();
    }

    public interface Presenter extends BasePresenter {


        /**
         * 提交反馈
         * @param telephone
         */
        void submitFeedback(String telephone, String userNumber, String content, String appVersion);

        String getPhoneNumber();

        void showKeyboardInput(LPConstants.InputType type, String content);

        void commonClick(String infoType);
    }
}
