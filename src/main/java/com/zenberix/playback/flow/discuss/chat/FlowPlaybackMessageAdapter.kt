/*
 * Adapts playback chat messages for a RecyclerView. A private list holds the current messages, and
 * the item count, view types and binding all read from it. Each bound message is passed to the
 * base class's onBindViewHolderProxy. When the adapter is built with a FragmentActivity, it also
 * sets the inherited mChatViewModel to that activity's FlowChatPlaybackViewModel.
 */
package com.zenberix.playback.flow.discuss.chat

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.valravia.android.zenberix.common.discuss.chat.FlowChatAdapter
import com.zenberix.livecore.context.LPConstants
import com.zenberix.pbvm.models.IPBMsgModel

class FlowPlaybackMessageAdapter(mContext: Context) : FlowChatAdapter<IPBMsgModel>(mContext) {


    /**
     * The only source of rows for this adapter; setPlaybackMessageList replaces its contents.
     */
    private val messageModelList: MutableList<IPBMsgModel> = mutableListOf()

    init {
        // Any other kind of Context leaves this block without assigning the view model.
        if (mContext is FragmentActivity){
            // The view model is scoped to the activity, so other users of the same activity and
            // class share one instance.
            mChatViewModel = ViewModelProviders.of(mContext).get(FlowChatPlaybackViewModel::class.java)
        }
    }

    override fun setPlaybackMessageList(messages: MutableList<IPBMsgModel>?) {
        // A null argument keeps the current messages, and a non-null one replaces them in the same
        // order. No notify call is made here.
        messages?.let {
            messageModelList.clear()
            messageModelList.addAll(it)
        }
    }

    override fun getItemCount(): Int {
        return messageModelList.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = messageModelList[position]
        // Text maps to 0, both emoji types share 1, Image maps to 2 and Notification to 3. Any
        // other type, including a null messageType, maps to 6. For example, an Image message
        // yields 2.
        return when(item?.messageType){
            LPConstants.MessageType.Text ->{
                0
            }
            LPConstants.MessageType.Emoji,
            LPConstants.MessageType.EmojiWithName ->{
                1
            }

            LPConstants.MessageType.Image ->{
                2
            }

            LPConstants.MessageType.Notification ->{
                3
            }
            else ->{
                6
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null entry at this position is not bound.
        messageModelList[position]?.let {
            onBindViewHolderProxy(holder, it)
        }
    }



}
