/*
 * Pairs a view that receives its presenter with a presenter that saves typed text for a given
 * feedback input kind and can dismiss control.
 */
package com.zenberix.playback.feedback.keyboardinput;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

public class PBKeyboardInputContract {
    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {
        void saveInput(String name, LPConstants.InputType inputType);
        void dismissControl();
    }
}
