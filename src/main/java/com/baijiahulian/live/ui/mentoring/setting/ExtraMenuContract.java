/*
 * Pairs a presenter type and a view type for the extra settings menu, adding no methods beyond
 * their base interfaces.
 */
package com.baijiahulian.live.ui.mentoring.setting;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public class ExtraMenuContract {
    interface Presenter extends BasePresenter {
    }

    public interface View extends BaseView<Presenter> {
    }
}
