/*
 * Defines how the avatar chat list's view and presenter talk to each other. The presenter exposes
 * the current user, the message list, the raw message pool and a switch that shows only teacher
 * messages. The view receives position-based insert, change and delete notices, full refreshes and
 * requests to enlarge a picture.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.models.imodels.IUserModel

interface AvatarChatContract {
    interface View : BaseView<Presenter> {
        fun notifyItemInserted(position: Int)

        fun notifyItemChange(position: Int)

        fun notifyDeleteMessage(deleteIndex: Int)

        fun notifyDeleteMessageTrigger(deleteIndex: Int)

        fun notifyDataChanged()

        fun showBigPic(url: String)
    }

    interface Presenter : BasePresenter {

        val currentUserId: String

        val currentUser: IUserModel

        fun getMessageList(): List<IMessageModel>

        val messagePool: MutableList<IMessageModel>

        fun isParentRoom() : Boolean

        fun onlyShowTeacherMsg(onlyShowTeacherMsg : Boolean)

        fun showBigPic(url: String)
    }
}
