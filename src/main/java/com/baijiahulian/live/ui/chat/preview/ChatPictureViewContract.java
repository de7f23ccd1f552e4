package com.baijiahulian.live.ui.chat.preview;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * Full-screen view of a chat picture; a long press offers to save it.
 */
public interface ChatPictureViewContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void showSaveDialog(byte[] bmpArray);
    }
}
