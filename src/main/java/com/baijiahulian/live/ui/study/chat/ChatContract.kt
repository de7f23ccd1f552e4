/*
 * MVP contract for the chat message list. The view takes adapter-style notices to insert, delete
 * or change one row, or to refresh everything. The presenter serves message data and the current
 * user, answers whether the user may send, and forwards input and image actions.
 */
package com.baijiahulian.live.ui.study.chat

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.models.imodels.IUserModel

import java.util.ArrayList

interface ChatContract {
    interface View : BaseView<Presenter> {

        /**
         * Position is the row index in the presenter's message list.
         */
        fun notifyItemInserted(position: Int)

        fun notifyDeleteMessage(deleteIndex: Int)

        fun notifyDeleteMessageTrigger(deleteIndex: Int)

        fun notifyItemChange(position: Int)

        fun notifyDataChanged()

    }

    interface Presenter : BasePresenter {

        fun getCount(): Int

        /**
         * Position ranges from 0 to getCount() - 1.
         */
        fun getMessage(position: Int): IMessageModel

        fun getMessageList(): List<IMessageModel>

        fun showBigPic(url: String)

        fun getCurrentUserId(): String

        fun getCurrentUser(): IUserModel?

        fun getMessagePool(): ArrayList<IMessageModel>

        fun isParentRoom(): Boolean

        /**
         * Switching the filter asks the view for a full refresh rather than per-row notices.
         */
        fun showOnlyTeacherMsg(onlyTeacher: Boolean)

        fun getClientType(): LiveSDKWithUI.LPClientType

        /**
         * True when a room-wide ban applies to the current user.
         */
        fun isAllForbidden(): Boolean

        /**
         * True when the current user alone has been banned.
         */
        fun isForbiddenByTeacher(): Boolean

        fun showMessageInput()

        fun showEmojiInput()

        fun sendImageMessage(imagePath: String)
    }
}
