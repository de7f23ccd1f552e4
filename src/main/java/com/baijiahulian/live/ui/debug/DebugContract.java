/*
 * MVP contract of the debug screen. The view shows the video codec in use, and the presenter adds
 * nothing beyond the base lifecycle and router.
 */
package com.baijiahulian.live.ui.debug;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.context.LPConstants;

public interface DebugContract {

    interface View extends BaseView<Presenter> {
        void showVideoCodec(LPConstants.LPVideoCodec videoCodec);
    }

    interface Presenter extends BasePresenter {
    }
}
