/*
 * Declares how the message input dialog and its presenter talk: the view hands over text or an
 * image path and hears back success or forbidden.
 */
package com.baijiahulian.live.ui.chat;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * Message input dialog of the standard room.
 */
public interface MessageSendContract {

    interface View extends BaseView<Presenter> {
        void showMessageSuccess();

        void showForbidden();
    }

    interface Presenter extends BasePresenter {
        void sendMessage(String message);

        void sendPicture(String path);
    }
}
