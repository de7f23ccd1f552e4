package com.dralania.liveback.ui.base;

/**
 * The view side of a liveback presenter.
 */
public interface BaseView<T extends BasePresenter> {
    void setPresenter(T presenter);
}
