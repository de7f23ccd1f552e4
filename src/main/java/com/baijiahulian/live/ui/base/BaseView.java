package com.baijiahulian.live.ui.base;

/**
 * View of a live room presenter of type T.
 */
public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
