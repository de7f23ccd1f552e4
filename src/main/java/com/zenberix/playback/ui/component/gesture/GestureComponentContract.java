package com.zenberix.playback.ui.component.gesture;

import com.zenberix.playback.ui.activity.mvp.BasePresenter;
import com.zenberix.playback.ui.activity.mvp.BaseView;

/**
 * Pairs the gesture view with its presenter.
 */
public class GestureComponentContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
    }
}
