package com.baijiahulian.android.base.presenter;

/**
 * 传入 model + view ，其中 view 必须设置主导器，两者交互只能通过此主导器。
 * 当 view 的生命周期结束时，控制器应该销毁。
 */
public interface BasePresenter {
	/**
	 * Call this once the owning view's lifecycle ends, so the presenter releases its model work.
	 */
	void destroy();
}
