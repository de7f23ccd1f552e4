/*
 * MVP contract for choosing video clarity: the presenter takes a clarity value and the view takes
 * the presenter.
 */
package com.zenberix.playback.clarity;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class ClarityContract {
	public interface Presenter extends BasePresenter {
		void changeClarity(int clarity);
	}

	public interface View extends BaseView<Presenter> {}
}
