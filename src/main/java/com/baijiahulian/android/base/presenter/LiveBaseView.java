/*
 * Lets a view receive its live presenter, which must implement LiveBasePresenter.
 */
package com.baijiahulian.android.base.presenter;

public interface LiveBaseView<T extends LiveBasePresenter> {
    public void setLivePresenter(T presenter);
}
