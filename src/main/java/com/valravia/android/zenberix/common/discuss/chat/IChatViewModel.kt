/*
 * The contract a chat screen uses to reach its data, generic over the message type T that it
 * shares with FlowChatAdapter. It reports the chat mode and current user, sends messages, fills an
 * adapter's list with an optional filter, and reports events such as received, deleted or
 * forbidden messages through callbacks. The callback parameters are nullable, so callers may pass
 * null to clear a listener. registerForbidListener also takes a LifecycleOwner.
 */
package com.valravia.android.zenberix.common.discuss.chat

import android.content.Context
import android.view.GestureDetector

import androidx.lifecycle.LifecycleOwner

interface IChatViewModel<T> {

    fun getFlowChatType(): FlowChatType

    fun getCurrentUserName(): String

    fun getCurrentUserNumber(): String

    fun getShortcutReply(): MutableList<String>?

    fun isParentRoom(): Boolean

    fun provideFlowChatAdapter(context: Context, gestureDetector: GestureDetector): FlowChatAdapter<T>

    fun sendMessage(msg: String?)

    fun unSubscribe()

    fun addDisposables()

    fun showSendMessage(callback: ((Boolean) -> Unit)?)

    fun setMessageList(flowChatAdapter: FlowChatAdapter<T>?, isChatFilter: Boolean)

    fun setOnReceiveMessage(listener: ((String, Int, Boolean) -> Unit)?)

    fun setOnDeleteMessage(listener: ((Int) -> Unit)?)

    fun setOnDeleteMessageTrigger(listener: ((Int) -> Unit)?)

    fun setQuickStatsUpdate(listener: ((List<String>) -> Unit)?)

    fun registerForbidListener(owner: LifecycleOwner, forbidListener: ((String) -> Unit)?)

    fun setNotifyDataChange(listener: (() -> Unit)?)

    fun sendClazzRoomTip(callback: ((Int) -> Unit)?)
}
