/*
 * Adapts a playback ChatVM to the shared flow chat interface. It relays new messages, list
 * refreshes and quick-stats tags from the VM to listeners, and builds the message list handed to
 * the chat adapter. initChatVM must come before addDisposables, which does nothing while chatVM is
 * null. The listener setters can be called at any point, because each subscription reads its
 * listener field when it fires, on the Android main thread through observeOn. The sending,
 * deleting, room-tip and forbid methods have empty bodies, and getShortcutReply returns null.
 */
package com.zenberix.playback.flow.discuss.chat

import android.content.Context
import android.view.GestureDetector

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.valravia.android.zenberix.common.discuss.chat.FlowChatAdapter
import com.valravia.android.zenberix.common.discuss.chat.FlowChatType
import com.valravia.android.zenberix.common.discuss.chat.IChatViewModel
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.zenberix.livecore.context.LPConstants
import com.zenberix.pbvm.chat.ChatVM
import com.zenberix.pbvm.models.IPBMsgModel
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.playback.flow.discuss.DispensePlaybackHelper
import com.zenberix.playback.ui.listener.PlayerStatusGetter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FlowChatPlaybackViewModel : ViewModel(), IChatViewModel<IPBMsgModel> {

    private val disposables: MutableList<Disposable> = mutableListOf()
    private var mQuickStatsUpdate: ((List<String>) -> Unit)? = null
    private var mNotifyDataChange: (() -> Unit)? = null
    /**
     * Receives the message text, the index of the newest message, and whether the sender is a
     * teacher or assistant. It is public, so it can also be assigned directly instead of through
     * setOnReceiveMessage.
     */
    var mReceiveMessage: ((String, Int, Boolean) -> Unit)? = null
    private var chatVM: ChatVM? = null
    private var statusGetter: PlayerStatusGetter? = null

    /**
     * Reused buffers that are cleared and refilled on every getPlaybackMessageList call; the
     * method returns the buffer itself.
     */
    private val filterMessageList = mutableListOf<IPBMsgModel?>()
    private val messageList = mutableListOf<IPBMsgModel?>()
    val dispenseHelper = DispensePlaybackHelper()

    fun initChatVM(vm: ChatVM?, getter: PlayerStatusGetter?) {
        chatVM = vm
        statusGetter = getter
    }

    /**
     * Disposes earlier subscriptions before adding three new ones, so repeated calls do not fire
     * every callback twice.
     */
    override fun addDisposables() {
        chatVM?.let { vm ->
            if (disposables.isNotEmpty())
                unSubscribe()
            disposables.add(vm.observableOfNotifyDataChange
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<IPBMsgModel>() {
                        override fun call(ipbMsgModels: IPBMsgModel?) {
                            // The index is messageCount - 1 clamped at zero: 5 messages give 4,
                            // and an empty VM gives 0. A null content is passed as an empty
                            // string.
                            ipbMsgModels?.let { model ->
                                mReceiveMessage?.invoke(model.content.orEmpty(), (vm.messageCount - 1).coerceAtLeast(0),
                                        dispenseHelper.isTeacherOrAssistant(model))
                            }
                        }
                    }))
            disposables.add(vm.observableOfNotifyListDataChange
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPErrorPrintSubscriber<List<IPBMsgModel>>() {
                        override fun call(ipbMsgModels: List<IPBMsgModel>?) {
                            // Only signals that the list changed; the received list is not passed
                            // on.
                            mNotifyDataChange?.invoke()
                        }
                    }))
            disposables.add(vm.observableOfQuickStatsUpdate
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : LPBackPressureBufferedSubscriber<PBQuickStatsUpdateModel>() {
                        override fun call(updateModel: PBQuickStatsUpdateModel?) {
                            transformQuickList(updateModel)
                        }
                    }))

        }
    }

    override fun showSendMessage(callback: ((Boolean) -> Unit)?) {
    }

    override fun getShortcutReply(): MutableList<String>? {
        return null
    }

    override fun getFlowChatType(): FlowChatType {
        return FlowChatType.FLOW_PLAYBACK
    }

    override fun sendClazzRoomTip(callback: ((Int) -> Unit)?) {
    }

    override fun provideFlowChatAdapter(context: Context, gestureDetector: GestureDetector): FlowChatAdapter<IPBMsgModel> {
        return FlowPlaybackMessageAdapter(context)
    }

    override fun sendMessage(msg: String?) {
    }

    override fun setOnDeleteMessage(listener: ((Int) -> Unit)?) {
    }

    override fun setOnDeleteMessageTrigger(listener: ((Int) -> Unit)?) {
    }

    private val mQuickReplyList = mutableListOf<String>()

    /**
     * Refills the same list in place and passes that same instance to the listener every time, so
     * a listener that keeps the reference sees it change on the next update. A null model, rank or
     * tags yields an empty list.
     */
    private fun transformQuickList(updateModel: PBQuickStatsUpdateModel?) {
        mQuickReplyList.clear()
        updateModel?.rank?.tags?.forEach { tag ->
            mQuickReplyList.add(tag)
        }
        mQuickStatsUpdate?.invoke(mQuickReplyList)
    }

    override fun setMessageList(flowChatAdapter: FlowChatAdapter<IPBMsgModel>?, isChatFilter: Boolean) {
        // filterNotNull drops null entries returned by getMessage and copies them into a new list,
        // so the adapter does not share the internal buffer.
        flowChatAdapter?.setPlaybackMessageList(getPlaybackMessageList(isChatFilter).filterNotNull().toMutableList())
    }

    private fun getPlaybackMessageList(filterTeacher: Boolean): MutableList<IPBMsgModel?> {
        // Filtered mode keeps messages from a teacher or assistant, plus any message whose sender
        // number equals the current user's number. For example, of a teacher's message, student
        // A's message and the viewer's own message, only A's is dropped. Without a chatVM, the
        // cleared buffer is returned empty.
        if (filterTeacher) {
            val index = chatVM?.messageCount
            filterMessageList.clear()
            index?.let { mIndex ->
                for (i in 0 until mIndex) {
                    val userType = chatVM?.getMessage(i)?.from?.type
                    val flag = chatVM?.getMessage(i)?.from?.number == getCurrentUserNumber()
                    if (userType == LPConstants.LPUserType.Teacher || userType == LPConstants.LPUserType.Assistant || flag) {
                        filterMessageList.add(chatVM?.getMessage(i))
                    }
                }
            }
            return filterMessageList
        } else {
            // Unfiltered mode copies every message from index 0 until messageCount.
            messageList.clear()
            val index = chatVM?.messageCount
            index?.let { mIndex ->
                for (i in 0 until mIndex) {
                    messageList.add(chatVM?.getMessage(i))
                }
            }
            return messageList
        }
    }

    override fun getCurrentUserNumber(): String = statusGetter?.getCustomInfo()?.userNumber ?: ""

    override fun isParentRoom(): Boolean {
        // A missing status getter or missing custom info gives an empty session id, which returns
        // true. Only the session ids "1" and "2" return false.
        val mSessionId = statusGetter?.getCustomInfo()?.sessionId ?: ""
        return mSessionId != "2"
                && mSessionId != "1"
    }

    override fun getCurrentUserName(): String = statusGetter?.getCustomInfo()?.userNumber ?: ""

    override fun registerForbidListener(owner: LifecycleOwner, forbidListener: ((String) -> Unit)?) {
    }

    override fun setNotifyDataChange(listener: (() -> Unit)?) {
        this.mNotifyDataChange = listener
    }

    override fun setOnReceiveMessage(listener: ((String, Int, Boolean) -> Unit)?) {
        this.mReceiveMessage = listener
    }

    override fun setQuickStatsUpdate(listener: ((List<String>) -> Unit)?) {
        this.mQuickStatsUpdate = listener
    }

    /**
     * Disposes each subscription and empties the list, so addDisposables can subscribe again
     * afterwards.
     */
    override fun unSubscribe() {
        disposables.forEach { disposable ->
            RxUtils.unSubscribe(disposable)
        }
        disposables.clear()
    }
}
