package com.zenberix.playback.ui.activity.mvp;

/**
 * A playback component's view; its presenter hands itself over on creation.
 */
public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
