/*
 * Adapts a live room's chat to the IChatViewModel interface used by the flow chat view. It
 * subscribes to the room chat's Rx streams, passes each event on to listener lambdas that the view
 * installs, and sends the current user's own text and emoji messages to the tracker.
 * setClassRoomViewModel has to run before addDisposables, because the room is reached through that
 * reference and addDisposables returns early without it. Message lists are rebuilt on demand from
 * the chat's pool, either whole or filtered. Forbid-chat callbacks update two LiveData flags and
 * their volatile mirrors, show toasts and add notices to the pool; registerForbidListener turns
 * those flags into ForbiddenStatus names.
 */
package com.baijiahulian.live.ui.flow.module.discuss.chat

import android.content.Context
import android.text.TextUtils
import android.view.GestureDetector
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.baijiahulian.live.ui.flow.module.discuss.DispenseLiveHelper
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix.common.discuss.ForbiddenStatus
import com.valravia.android.zenberix.common.discuss.chat.FlowChatAdapter
import com.valravia.android.zenberix.common.discuss.chat.FlowChatType
import com.valravia.android.zenberix.common.discuss.chat.IChatViewModel
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPMessageModel
import com.zenberix.livecore.models.LPMessageUserModel
import com.zenberix.livecore.models.LPQuickStatsUpdateModel
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 聊天室视图转接类
 *
 * 实现IChatViewModel接口，负责消息的统计上报，并返回消息列表
 */
class FlowChatLiveViewModel : ViewModel(), IChatViewModel<IMessageModel>,
    LiveRoomViewModel.OnChatStateListener {
    /**
     * A reused buffer that is cleared and refilled on each quick-stats update. The same instance
     * is handed to the listener, so a listener that keeps it will see the contents change on the
     * next update.
     */
    private val mQuickReplyList: MutableList<String> = mutableListOf()
    private var mClassRoomViewModel: LiveRoomViewModel? = null
    private var mNotifyDataChange: (() -> Unit)? = null
    /**
     * Holds every subscription made by addDisposables, so that unSubscribe can dispose of them all
     * and then empty the list.
     */
    private val disposables: ArrayList<Disposable> = ArrayList()
    /**
     * Called on the main thread with the message content, the index of the newest message
     * (messageCount - 1) and whether the sender is a teacher or assistant.
     */
    internal var mReceiveMessage: ((message: String, messageCount: Int, isTeacher: Boolean) -> Unit)? = null
    private var mDeleteMessage: ((index: Int) -> Unit)? = null
    private var mDeleteMessageTrigger: ((index: Int) -> Unit)? = null
    private var mQuickStatsUpdate: ((tags: List<String>) -> Unit)? = null
    private var messageNotifyListener: (() -> Unit)? = null

    var mForbidAll = MutableLiveData(false) // 是否被全员禁言
    var mForbidByTeacher = MutableLiveData(false) // 是否被老师单独禁言
    /**
     * These mirrors are written synchronously inside onForbidChat, while the LiveData flags change
     * later through postValue. Deduplication and the cross-checks between the two kinds of forbid
     * read these mirrors.
     */
    @Volatile
    private var mForbidAllLatest = false
    @Volatile
    private var mForbidByTeacherLatest = false

    val dispenseHelper = DispenseLiveHelper()

    /**
     * A snapshot of the whole chat pool, rebuilt only by getLiveMessageList(false).
     * reportMessageByIndex resolves delete indices against this list, so those indices refer to
     * the pool as it was at the last unfiltered rebuild.
     */
    private var messageList: MutableList<IMessageModel?> = mutableListOf()
    /**
     * Holds only the messages from teachers, assistants and the current user. It is rebuilt on
     * each filtered request.
     */
    private var filterMessageList: MutableList<IMessageModel?> = mutableListOf()
    override fun getFlowChatType(): FlowChatType {
        return FlowChatType.FLOW_LIVE
    }

    /**
     * Without a live room this returns without subscribing. Existing subscriptions are disposed of
     * first, so calling it again does not deliver each event twice.
     */
    override fun addDisposables() {
        val liveRoom = mClassRoomViewModel?.liveRoom ?: return
        liveRoom.chatVM?.apply {
            if (disposables.isNotEmpty()) {
                unSubscribe()
            }
            //当messageList变化后通知界面更新
            // Only the first change, the history loaded at login, is taken: the view scrolls to
            // the bottom on it. Later messages arrive through observableOfReceiveMessage, which
            // leaves the list where the user scrolled it.
            observableOfNotifyDataChange
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mNotifyDataChange?.invoke()
                }.apply {
                    disposables.add(this)
                }
            //接收消息
            observableOfReceiveMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<IMessageModel?>() {
                    override fun call(model: IMessageModel?) {
                        // Null models are dropped before the listener and the tracker see them.
                        model ?: return
                        mReceiveMessage?.invoke(
                            model.content ?: "",
                            this@apply.messageCount - 1,
                            dispenseHelper.isTeacherOrAssistant(model)
                        )
                        // Messages flagged as echo are not reported here. The current user's own
                        // text is reported from observableOfReceiveSelfTextMessage below, and
                        // reportMessage itself ignores messages from other users.
                        if (model !is LPMessageModel || !model.isEcho) {
                            reportMessage(model, false, false)
                        }
                    }

                }).apply {
                    disposables.add(this)
                }
            //发送的文本信息
            observableOfReceiveSelfTextMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<IMessageModel?>() {
                    override fun call(model: IMessageModel?) {
                        // A null model is not reported: reportMessage returns on the type switch,
                        // because a null model has no message type.
                        reportMessage(model, false, false)
                    }
                }).apply {
                    disposables.add(this)
                }
            //删除消息
            observableOfDeleteMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Int?>() {
                    override fun call(index: Int?) {
                        mDeleteMessage?.invoke(index!!)
                        // The deleted message is looked up in the messageList snapshot and
                        // reported with isDelete set.
                        reportMessageByIndex(index, false, true)
                    }
                }).apply {
                    disposables.add(this)
                }
            //触发删除消息
            observableOfDeleteMessageTrigger
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPErrorPrintSubscriber<Int?>() {
                    override fun call(index: Int?) {
                        mDeleteMessageTrigger?.invoke(index!!)
                        // A triggered delete is reported with isTrigger set and isDelete cleared.
                        reportMessageByIndex(index, true, false)
                    }
                }).apply {
                    disposables.add(this)
                }

            //快捷回复统计更新
            observableOfQuickStatsUpdate.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : LPBackPressureBufferedSubscriber<LPQuickStatsUpdateModel?>() {
                    override fun call(lpQuickStatsUpdateModel: LPQuickStatsUpdateModel?) {
                        transformQuickList(lpQuickStatsUpdateModel)
                    }
                }).apply {
                    disposables.add(this)
                }
        }
    }

    /**
     * Reports a message only when the sender's number equals the room's userNumber. Text maps to
     * id type 2, and both emoji kinds map to 1; any other type returns without a report. For
     * example, the user's own Emoji is reported with idType "1".
     */
    fun reportMessage(model: IMessageModel?, isTrigger: Boolean, isDelete: Boolean) {
        val userNumber = mClassRoomViewModel?.userNumber
        val number: String? = model?.from?.number
        // TextUtils.equals treats two nulls as equal, so a null userNumber matches a sender with
        // no number.
        if (!TextUtils.equals(userNumber, number)) {
            return
        }
        val idType = when (model?.messageType) {
            LPConstants.MessageType.Text -> 2L
            LPConstants.MessageType.Emoji -> 1L
            LPConstants.MessageType.EmojiWithName -> 1L
            else -> return
        }
        Tracker4Flow.reportMessage(model?.content ?: "", idType.toString(),
            isTrigger,
            isDelete)

    }

    override fun provideFlowChatAdapter(
        context: Context,
        gestureDetector: GestureDetector
    ): FlowChatAdapter<IMessageModel> {
        return FlowChatLiveMessageAdapter(context)
    }

    /**
     * The list is rebuilt from the chat pool on every call, and the result goes straight to the
     * adapter.
     */
    override fun setMessageList(
        flowChatAdapter: FlowChatAdapter<IMessageModel>?,
        isChatFilter: Boolean
    ) {
        flowChatAdapter?.setLiveMessageList(getLiveMessageList(isChatFilter))
    }

    /**
     * A null index, a negative index, or one at or past the snapshot size is ignored. For example,
     * index 5 against 5 entries does nothing.
     */
    private fun reportMessageByIndex(index: Int?, isTrigger: Boolean, isDelete: Boolean) {
        if ((index ?: return) >= 0 && index < messageList.size) {
            reportMessage(messageList[index], isTrigger, isDelete)
        }
    }

    /**
     * The handler is called once straight away, so the listener gets the current state before any
     * change. After that, each flag's observer gives priority to the flag that changed.
     */
    override fun registerForbidListener(owner: LifecycleOwner, forbidListener: ((String) -> Unit)?) {
        handleForbiddenStatus(forbidListener, true)

        mForbidAll.observe(
            owner,
            androidx.lifecycle.Observer { handleForbiddenStatus(forbidListener, true) })
        mForbidByTeacher.observe(
            owner,
            androidx.lifecycle.Observer { handleForbiddenStatus(forbidListener, false) })
    }

    /**
     * allOrTeacher chooses which flag wins when both are set. With both true, a change to
     * mForbidAll yields FORBIDDEN_ALL and a change to mForbidByTeacher yields FORBIDDEN_SELF. With
     * neither set, the result is FORBIDDEN_NONE.
     */
    private fun handleForbiddenStatus(
        forbidListener: ((String) -> Unit)?,
        allOrTeacher: Boolean
    ) {
        val forbidByAll = mForbidAll.value
        val forbidByTeacher = mForbidByTeacher.value

        if (allOrTeacher) { // true -> 优先观察全局，false->优先观察老师
            if (forbidByAll == true) {
                forbidListener?.invoke(ForbiddenStatus.FORBIDDEN_ALL.name)
            } else if (forbidByTeacher == true) {
                forbidListener?.invoke(ForbiddenStatus.FORBIDDEN_SELF.name)
            } else {
                forbidListener?.invoke(ForbiddenStatus.FORBIDDEN_NONE.name)
            }
        } else {
            if (forbidByTeacher == true) {
                forbidListener?.invoke(ForbiddenStatus.FORBIDDEN_SELF.name)
            } else if (forbidByAll == true) {
                forbidListener?.invoke(ForbiddenStatus.FORBIDDEN_ALL.name)
            } else {
                forbidListener?.invoke(ForbiddenStatus.FORBIDDEN_NONE.name)
            }
        }
    }

    /**
     * A null model, rank or tag list leaves the buffer empty, and the listener then receives an
     * empty list.
     */
    private fun transformQuickList(model: LPQuickStatsUpdateModel?) {
        mQuickReplyList.clear()
        model?.rank?.tags?.let {
            for (i in it) {
                mQuickReplyList.add(i)
            }
        }
        mQuickStatsUpdate?.invoke(mQuickReplyList)
    }

    /**
     * The filter keeps messages whose sender type is Teacher or Assistant, or whose sender number
     * equals the current user's number. getMessage(i) is called up to three times for each index.
     */
    private fun getLiveMessageList(isChatFilter: Boolean): MutableList<IMessageModel?> {
        if (isChatFilter) {
            val count = mClassRoomViewModel?.liveRoom?.chatVM?.messageCount
            filterMessageList.clear()
            // A null count means there is no room or chat, and the empty list is returned.
            if (count != null) {
                for (i in 0 until count) {
                    val userType = mClassRoomViewModel?.liveRoom?.chatVM?.getMessage(i)?.from?.type
                    val fromNumber =
                        mClassRoomViewModel?.liveRoom?.chatVM?.getMessage(i)?.from?.number
                    val currentNumber: String? =
                        mClassRoomViewModel?.liveRoom?.currentUser?.number
                    val userNumber = TextUtils.equals(fromNumber, currentNumber)
                    if (userType == LPConstants.LPUserType.Teacher || userType == LPConstants.LPUserType.Assistant || userNumber
                    ) {
                        filterMessageList.add(mClassRoomViewModel?.liveRoom?.chatVM?.getMessage(i))
                    }
                }
            }
            return filterMessageList
        } else {
            // This rebuild also refreshes the snapshot that reportMessageByIndex and
            // sendClazzRoomTip rely on.
            messageList.clear()
            val count = mClassRoomViewModel?.liveRoom?.chatVM?.messageCount
            if (count != null) {
                for (i in 0 until count) {
                    messageList.add(mClassRoomViewModel?.liveRoom?.chatVM?.getMessage(i))
                }
            }
            return messageList
        }
    }

    /**
     * Adds a RoomTipMessage to the chat pool.
     */
    private fun addResultMsg(msg: String) {
        addResultMsg(msg, LPConstants.MessageType.RoomTipMessage)
    }

    override fun getShortcutReply(): MutableList<String>? {
        return mClassRoomViewModel?.liveRoom?.shortcutReply?.toMutableList()
    }

    /**
     * With no room, the user is not forbidden. Teachers and assistants are never forbidden. Anyone
     * else is forbidden when either the room-wide or the personal forbid status is set.
     */
    private fun isForbidden(): Boolean {
        val liveRoom = mClassRoomViewModel?.liveRoom
        liveRoom ?: return false
        if (liveRoom.currentUser.type == LPConstants.LPUserType.Teacher ||
            liveRoom.currentUser.type == LPConstants.LPUserType.Assistant ||
            !(liveRoom.forbidStatus || liveRoom.selfForbidStatus)
        ) {
            return false
        }
        return true
    }

    /**
     * The emoji list is requested only when the bridge has a map and that map is empty. A null map
     * returns without a request.
     */
    private fun getEmojiList() {
        val emojiMap = mClassRoomViewModel?.mClassRoomBridge?.emojiMap ?: return
        if (emojiMap.isEmpty()) {
            mClassRoomViewModel?.mClassRoomBridge?.getEmojiList()
        }
    }

    /**
     * The callback receives the forbid state first. Emojis are loaded only when sending is
     * allowed.
     */
    override fun showSendMessage(callback: ((forbidden: Boolean) -> Unit)?) {
        val forbidden = isForbidden()
        callback?.invoke(forbidden)
        if (!forbidden) {
            getEmojiList()
        }
    }

    override fun sendMessage(msg: String?) {
        mClassRoomViewModel?.liveRoom?.chatVM?.sendMessage(msg)
    }

    /**
     * Only tiny-team rooms show the tip, and it appears once per room id. A boolean preference
     * keyed by getSubRoomNumber remembers that it was shown, and the tip also needs a non-null
     * subClazzTeamName.
     */
    override fun sendClazzRoomTip(callback: ((count: Int) -> Unit)?) {
        val context =
            mClassRoomViewModel?.getContext() ?: return
        val roomParam = mClassRoomViewModel?.getRoomParam() ?: return
        if (roomParam.isTinyTeam) {
            val tip = SharedPreferencesUtil.getInstance()
                .getBoolean(context, getSubRoomNumber(), false)
            if (!tip && roomParam.subClazzTeamName != null) {
                addResultMsg(
                    String.format(
                        context.getString(R.string.chat_clazz_room_tip_message),
                        roomParam.subClazzTeamName
                    )
                )
                // The count passed to the callback is the full pool size after the tip has been
                // added.
                callback?.invoke(getLiveMessageList(false).size)
                SharedPreferencesUtil.getInstance().putData(
                    context,
                    getSubRoomNumber(),
                    true
                )
            }
        }
    }

    /**
     * Falls back to "0" when the room id is missing or reading it throws. Every room in that state
     * then shares the same preference key.
     */
    private fun getSubRoomNumber(): String {
        var roomIds: Long = 0
        try {
            roomIds = mClassRoomViewModel?.liveRoom?.enterRoomConfig?.roomInfo?.roomId ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return roomIds.toString()
    }

    fun getCurrentUser(): IUserModel? {
        return mClassRoomViewModel?.liveRoom?.currentUser
    }

    /**
     * Returns an empty string rather than null when there is no room or user.
     */
    override fun getCurrentUserNumber(): String {
        return mClassRoomViewModel?.liveRoom?.currentUser?.number ?: ""
    }

    override fun getCurrentUserName(): String {
        return mClassRoomViewModel?.liveRoom?.currentUser?.name ?: ""
    }

    override fun isParentRoom(): Boolean {
        return mClassRoomViewModel?.liveRoom?.isParentRoom ?: false
    }

    override fun setNotifyDataChange(listener: (() -> Unit)?) {
        mNotifyDataChange = listener
    }

    override fun setOnReceiveMessage(listener: ((message: String, messageCount: Int, isTeacher: Boolean) -> Unit)?) {
        mReceiveMessage = listener
    }

    override fun setOnDeleteMessage(listener: ((index: Int) -> Unit)?) {
        mDeleteMessage = listener
    }

    override fun setOnDeleteMessageTrigger(listener: ((index: Int) -> Unit)?) {
        mDeleteMessageTrigger = listener
    }

    override fun setQuickStatsUpdate(listener: ((tags: List<String>) -> Unit)?) {
        mQuickStatsUpdate = listener
    }

    /**
     * Disposes of each stored subscription and then empties the list, so a later addDisposables
     * starts fresh.
     */
    override fun unSubscribe() {
        disposables.forEach {
            RxUtils.unSubscribe(it)
        }
        disposables.clear()
    }

    /**
     * Also registers this object as the chat-state listener, which is how onForbidChat calls
     * arrive.
     */
    fun setClassRoomViewModel(classRoomViewModel: LiveRoomViewModel?) {
        mClassRoomViewModel = classRoomViewModel
        classRoomViewModel?.setOnChatStateListener(this)
    }

    /**
     * isForbidAllChat selects which flag the event updates, room-wide or personal. isForbidden
     * gives that flag's new value.
     */
    override fun onForbidChat(isForbidden: Boolean, isForbidAllChat: Boolean) {
        LiveLog.record(
            TAG,
            "LiveRoomViewModel onForbidChat is=$isForbidden,isForbidAllChat=$isForbidAllChat"
        )
        val activityContext = mClassRoomViewModel?.mClassRoomBridge?.getActivityContext()
        if (isForbidAllChat) { // 全局禁言
            // Repeated notifications with an unchanged value are ignored. The check reads the last
            // requested value, because postValue applies later on the main thread.
            if (mForbidAllLatest == isForbidden) return
            mForbidAllLatest = isForbidden
            mForbidAll.postValue(isForbidden)

            // When a forbid turns on, the toast is always shown. The chat notice is added only if
            // the other kind of forbid is not already active, so a user muted both ways gets one
            // notice.
            if (isForbidden) {
                activityContext?.apply {
                    toastCenter(R.string.flow_forbidden_all)
                }
                if (!mForbidByTeacherLatest) addNotificationMsg(
                    activityContext,
                    R.string.flow_forbidden_msg_all
                )
            } else {
                // Lifting the room-wide forbid while the personal forbid still holds returns
                // before any toast or notice, because the user is still muted.
                if (mForbidByTeacherLatest) return
                activityContext?.apply {
                    toastCenter(R.string.flow_forbidden_all_off)

                }
                addNotificationMsg(activityContext, R.string.flow_forbidden_msg_all_off)
            }
        } else { // 单独禁言
            if (mForbidByTeacherLatest == isForbidden) return
            mForbidByTeacherLatest = isForbidden
            mForbidByTeacher.postValue(isForbidden)

            if (isForbidden) {
                activityContext?.apply {
                    toastCenter(R.string.flow_forbidden_self)
                }
                if (!mForbidAllLatest) addNotificationMsg(
                    activityContext,
                    R.string.flow_forbidden_msg_self
                )
            } else {
                // Lifting the personal forbid while the room-wide forbid is active returns
                // silently, for the same reason as the room-wide case.
                if (mForbidAllLatest) return
                else if (!mForbidAllLatest) {
                    activityContext?.apply {
                        toastCenter(R.string.flow_forbidden_self_off)

                    }
                    addNotificationMsg(activityContext, R.string.flow_forbidden_msg_self_off)
                }
            }
        }
    }

    /**
     * Without an activity context the notice is added with empty content. The notify listener runs
     * after the message is in the pool.
     */
    private fun addNotificationMsg(activityContext: Context?, msgRes: Int) {
        val msg = activityContext?.getString(msgRes) ?: ""
        addResultMsg(msg, LPConstants.MessageType.Notification)
        messageNotifyListener?.invoke()
    }

    fun setMessageNotifyListener(listener: (() -> Unit)?) {
        messageNotifyListener = listener
    }

    /**
     * Builds a local message attributed to the current user, with the sender type fixed to
     * Student. It is added to the chat's messagePool rather than passed to sendMessage, and the
     * pool is a no-op when the room or chat is missing.
     */
    fun addResultMsg(msg: String?, msgType: LPConstants.MessageType) {
        val messageModel = LPMessageModel()
        val fromUser = LPMessageUserModel()
        fromUser.name = mClassRoomViewModel?.liveRoom?.currentUser?.name ?: ""
        fromUser.type = LPConstants.LPUserType.Student
        fromUser.number = mClassRoomViewModel?.liveRoom?.currentUser?.number
        messageModel.content = msg ?: ""
        messageModel.type = msgType
        messageModel.from = fromUser
        mClassRoomViewModel?.liveRoom?.chatVM?.messagePool?.add(messageModel)
    }

    companion object {
        /**
         * Log tag used by LiveLog.record in onForbidChat.
         */
        const val TAG = "FlowChatLiveViewModel"
    }
}
