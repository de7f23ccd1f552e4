/*
 * Holds chat messages for a RecyclerView list and maps each message type to a view type. Binding
 * is passed to the base class's onBindViewHolderProxy. The adapter keeps its own copy of the list,
 * replaced as a whole by setLiveMessageList. It is created with a FragmentActivity context so that
 * the inherited mChatViewModel is set. That model is fetched from the activity scope and linked to
 * the activity's LiveRoomViewModel, so it is shared with other users of that activity.
 */
package com.baijiahulian.live.ui.flow.module.discuss.chat

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.valravia.android.zenberix.common.discuss.chat.FlowChatAdapter
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IMessageModel

/**
 * 新版聊天室列表适配器
 */
class FlowChatLiveMessageAdapter(mContext: Context) : FlowChatAdapter<IMessageModel>(mContext) {

    private val messageModelList: MutableList<IMessageModel?> = mutableListOf()

    init {
        // With any other context, mChatViewModel is left unassigned by this adapter.
        if (mContext is FragmentActivity) {
            // 由于ViewModel一般生命周期与Activity绑定，所以我们通过Activity获取到这个ViewModel
            val liveRoomViewModel = ViewModelProviders.of(mContext).get(LiveRoomViewModel::class.java)
            //新建ViewModel
            mChatViewModel = ViewModelProviders.of(mContext).get(FlowChatLiveViewModel::class.java)

            (mChatViewModel as? FlowChatLiveViewModel)?.apply {
                setClassRoomViewModel(liveRoomViewModel)
            }
        }
    }

    /**
     * A null argument keeps the current contents, and a non-null one replaces them. No notify call
     * is made here, so the RecyclerView redraws only when it is notified elsewhere.
     */
    override fun setLiveMessageList(messages: List<IMessageModel?>?) {
        messages?.let {
            messageModelList.clear()
            messageModelList.addAll(it)
        }
    }

    override fun getItemCount(): Int {
        return messageModelList.size
    }

    /**
     * For example, an Image message gives 2. A null entry has no messageType and falls to the else
     * branch, giving 0.
     */
    override fun getItemViewType(position: Int): Int {
        val messageModel = messageModelList.get(position)
        return when (messageModel?.messageType) {
            LPConstants.MessageType.Emoji,
            LPConstants.MessageType.EmojiWithName -> {
                //自定义表情消息
                1
            }
            LPConstants.MessageType.Image -> {
                //图片消息
                2
            }
            LPConstants.MessageType.Notification -> {
                //通知消息
                3
            }
            LPConstants.MessageType.DenyMessage -> {
                //禁止聊天
                4
            }
            LPConstants.MessageType.RoomTipMessage -> {
                //欢迎语
                5
            }
            else -> {
                //默认文字消息
                0
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val messageModel = messageModelList.get(position)

        // Null entries skip binding, so the recycled holder keeps whatever it showed before.
        messageModel?.apply {
            onBindViewHolderProxy(holder, messageModel)
        }

    }
}
