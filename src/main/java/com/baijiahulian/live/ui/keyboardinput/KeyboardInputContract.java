package com.baijiahulian.live.ui.keyboardinput;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

/**
 * Keyboard input dialog: the text typed for an input type is handed to the presenter.
 */
public interface KeyboardInputContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void saveInput(String msg, LPConstants.InputType type);
    }
}
