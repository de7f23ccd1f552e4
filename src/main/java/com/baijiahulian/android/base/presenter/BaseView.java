package com.baijiahulian.android.base.presenter;

/**
 * The presenter's type is a parameter, so setPresenter receives the concrete presenter without a
 * cast.
 */
public interface BaseView<T extends BasePresenter> {
	void setPresenter(T presenter);//设置主导器，该主导器是对 Model 的控制器
}
