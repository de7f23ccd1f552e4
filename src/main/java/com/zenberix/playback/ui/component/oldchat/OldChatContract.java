/*
 * Declares the two roles for the old chat: a presenter that binds or drops a ChatVM and serves
 * messages by position, and a view that accepts single-position or whole-list refreshes.
 */
package com.zenberix.playback.ui.component.oldchat;

import com.zenberix.playback.ui.activity.mvp.BaseView;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.playback.ui.activity.mvp.BasePresenter;

public class OldChatContract {

    interface Presenter extends BasePresenter {
        void disConnect();

        void load(ChatVM chatVM);

        IPBMsgModel getMessage(int position);

        int getCount();
    }

    interface View extends BaseView<Presenter> {
        void notifyDataChanged(int position);

        void notifyDataChanged();
    }
}
