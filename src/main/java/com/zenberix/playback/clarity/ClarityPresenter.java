/*
 * Presenter for the clarity dialog. It keeps the view and, after setRouter, the router cast to
 * IComponent; destroy drops both references.
 */
package com.zenberix.playback.clarity;

import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.playback.ui.listener.IComponent;

public class ClarityPresenter implements ClarityContract.Presenter {
	private ClarityContract.View view;
	private IComponent routerListener;

	public ClarityPresenter(ClarityContract.View view) {
		this.view = view;
	}

	@Override
	public void subscribe() {

	}

	@Override
	public void unSubscribe() {

	}

	@Override
	public void setRouter(BaseRouter router) {
		// The cast throws ClassCastException if the router is not an IComponent.
		this.routerListener = (IComponent)router;
	}

	@Override
	public void destroy() {
		routerListener = null;
		view = null;
	}

	@Override
	public void changeClarity(int mode) {
	}
}
