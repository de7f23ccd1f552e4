/*
 * Defines the view and presenter sides of the iframe web dialog: the view reports the iframe's
 * size, and the presenter supplies public params and shows the exit.
 */
package com.dralania.liveback.ui.webdialog;

import com.dralania.liveback.ui.base.BasePresenter;
import com.dralania.liveback.ui.base.BaseView;

/**
 * Pairs the iframe web dialog with its presenter.
 */
public interface PopWebDialogContract {
    interface View extends BaseView<Presenter> {
        int getIFrameWidth();

        int getIFrameHeight();
    }

    interface Presenter extends BasePresenter {
        String getPublicParams();

        void showExit();
    }
}
