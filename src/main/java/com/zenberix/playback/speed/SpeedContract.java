/*
 * Declares the speed dialog's presenter, which takes a new speed and hears that the dialog was
 * dismissed, and its empty view.
 */
package com.zenberix.playback.speed;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * Pairs the speed dialog with its presenter.
 */
public class SpeedContract {
    public interface Presenter extends BasePresenter {
        void changeSpeed(float speed);

        void onDismiss();
    }

    public interface View extends BaseView<Presenter> {
    }
}
