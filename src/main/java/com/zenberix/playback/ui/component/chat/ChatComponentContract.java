/*
 * Pairs the chat panel with its presenter. The presenter owns the message source and subscriptions
 * and answers count and message lookups. The view receives refresh, quick-stats and knowledge-list
 * callbacks. View has package access, so only types in this package can implement it.
 */
package com.zenberix.playback.ui.component.chat;

import com.zenberix.playback.ui.activity.mvp.BaseView;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.playback.model.KnowLedgeModel;
import com.zenberix.playback.ui.activity.mvp.BasePresenter;

public class ChatComponentContract {

    public interface Presenter extends BasePresenter {

        void load(ChatVM chatVM);

        IPBMsgModel getMessage(int position);

        void setScrolling(boolean scrolling);

        void showOnlyTeacherMsg(boolean isSeeTeacher);

        void disConnect();

        int getCount();

        boolean getIsSeeTeacher();

        void getKnowLedgeList(String mRoomId, String misToken, String mSessionId);

    }

    interface View extends BaseView<Presenter> {

        void notifyItemInserted(int position);

        void notifyDataChanged();

        void setQuickStats(PBQuickStatsUpdateModel pbQuickStatsUpdateModel);

        void setKnowLedgeModel(KnowLedgeModel knowLedgeModel);
    }
}
