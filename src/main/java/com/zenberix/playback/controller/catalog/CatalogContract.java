/*
 * MVP contract for the playback catalog: the presenter plays a chosen item and reacts to
 * dismissal, and the view takes the presenter.
 */
package com.zenberix.playback.controller.catalog;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class CatalogContract {
	interface Presenter extends BasePresenter {
		void doPlaySelect(String identifier, int type);
		void onDismiss();
	}

	public interface View extends BaseView<Presenter> {
	}
}
