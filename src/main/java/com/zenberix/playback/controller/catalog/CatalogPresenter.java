/*
 * Presenter for the catalog dialog. The constructor registers the presenter with the view,
 * setRouter stores the router as an IComponent, and the two contract calls forward to that router.
 */
package com.zenberix.playback.controller.catalog;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

public class CatalogPresenter implements CatalogContract.Presenter {

	private CatalogContract.View view;
	private IComponent router;

	public CatalogPresenter(CatalogContract.View view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public void subscribe() {
	}

	@Override
	public void unSubscribe() {

	}

	@Override
	public void setRouter(BaseRouter router) {
		this.router = (IComponent)router;
	}

	@Override
	public void destroy() {
		router = null;
		view = null;
	}

	/**
	 * Needs a router that is a ControllerComponent; the identifier and type are passed through
	 * unchanged.
	 */
	@Override
	public void doPlaySelect(String identifier, int type) {
		((ControllerComponent)router).doPlayGTSelect(identifier, type);
	}

	@Override
	public void onDismiss() {
		// When a router is set, this asks it to show the playback controller again, passing a
		// bundle from BundlePool.
		if(router != null){
			router.onComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SHOW_CONTROLLER, BundlePool.obtain());
		}
	}
}
