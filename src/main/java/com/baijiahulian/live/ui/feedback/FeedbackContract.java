/*
 * Pairs the feedback view and presenter. The view receives loading, success and failure callbacks.
 * It also has two default no-op hooks, one for taking text back from an input dialog and one for
 * showing a dialog fragment, so only views that need them override them.
 */
package com.baijiahulian.live.ui.feedback;

import androidx.fragment.app.Fragment;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

public class FeedbackContract {
    public interface View extends BaseView<Presenter> {
        void onShowLoading();
        void onDismissLoading();

        void onSubmitSuccess();
        void onSubmitFailed(long code, String msg);


        default void saveInput(String content, LPConstants.InputType type) {

        }
        default void showDialogFragment(Fragment dialogFragment) {

        }
    }

    public interface Presenter extends BasePresenter {
        void submitFeedback(String contact, String content);
        String getPhoneNumber();
        void commonClickReport(String infoType);
        void showInput(LPConstants.InputType type, String content);
    }
}
