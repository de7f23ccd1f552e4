/*
 * Pairs the settings panel view with a presenter that handles the share, projection-screen,
 * feedback and dismiss actions, and hands the view its presenter through the base view contract.
 */
package com.zenberix.playback.setting;

import android.os.Bundle;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class SettingContract {

    interface Presenter extends BasePresenter {

        public void shareOption();

        public void showProjectionScreenDialog(Bundle bundle);

        public void feedbackOption();

        public void onDismiss();
    }

    public interface View extends BaseView<Presenter> {
    }
}
