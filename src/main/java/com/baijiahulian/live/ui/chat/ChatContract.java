/*
 * Declares how the chat panel and its presenter talk. The presenter reads the room's message pool
 * and forbid state and tells the view to refresh, insert or delete rows by position. The view
 * calls back for list contents, user and room data, and actions such as opening the input,
 * enlarging an image or sending a quick reply. Quick replies come back through onQuickSendSuss or
 * onQuickSendFailed.
 */
package com.baijiahulian.live.ui.chat;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.imodels.IUserModel;

import java.util.List;

/**
 * Chat panel of the standard room.
 */
public interface ChatContract {

    interface View extends BaseView<Presenter> {
        void notifyDataChanged();

        void notifyItemChange(int position);

        void notifyItemInserted(int position);

        void notifyDeleteMessage(int position);

        void notifyDeleteMessageTrigger(int position);

        void clearScreen();

        void unClearScreen();

        void showEmptyNotice();

        void dismissEmptyNotice();

        void quickStatsUpdate(LPQuickStatsUpdateModel quickStatsUpdateModel);

        /**
         * ChatPresenter fills these from its isAllForbidden and isForbiddenByTeacher, which are
         * both false for teachers and assistants.
         */
        void showChatForbid(Boolean isAllForbidden, boolean isForbidSelfByTeacher);

        void onQuickSendSuss(List<String> quickSendList);

        void quickSendSuccess();

        void onQuickSendFailed();

        void sendClazzRoomTip();

        void onlySeeTeacher(boolean onlySeeTeacher);
    }

    interface Presenter extends BasePresenter {
        List<IMessageModel> getMessageList();

        /** Messages of the teacher and assistants only. */
        List<IMessageModel> getFilterMessageList();

        List<IMessageModel> getMessagePool();

        IUserModel getCurrentUser();

        LiveSDKWithUI.LPClientType getClientType();

        LiveSDKWithUI.LPRoomParam getRoomParam();

        String getSubRoomNumber();

        boolean isParentRoom();

        boolean isAllForbidden();

        boolean isForbiddenByTeacher();

        void isClearScreen();

        void showMessageInput();

        void showBigPic(int position, boolean isFilter);

        void quickReplyOption(boolean isOn);

        void getQuickSendMsgs();

        void sendMsg(String msg);
    }
}
