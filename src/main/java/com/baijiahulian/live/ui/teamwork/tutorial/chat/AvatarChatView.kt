/*
 * Chat panel for the live room: a RecyclerView of messages, a toggle that collapses or expands the
 * list with a scale animation, and two new-message tips. A presenter, built in onLiveRoomInit or
 * passed to setPresenter, holds the message list; its callbacks make the view reload or refresh
 * the adapter, then scroll to the newest message or show a tip. The toggle's selected state means
 * collapsed: the weak tip appears while collapsed, the strong tip when expanded but scrolled up.
 * Mute events from the teacher become local notification messages added to the presenter's pool.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.chat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.base.BaseView
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPMessageModel
import com.zenberix.livecore.models.LPMessageUserModel
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AvatarChatView : BaseView, AvatarChatContract.View {
    private lateinit var messageRecyclerView: RecyclerView
    private lateinit var messageSwitchView: ImageView
    private lateinit var newMessageWeakTip: TextView
    private lateinit var newMessageStrongTip: TextView
    private lateinit var messageAdapter: AvatarMessageAdapter
    private var mPresenter: AvatarChatContract.Presenter? = null
    private var alphaAnimator: ObjectAnimator? = null
    /**
     * When true, the adapter's list is a filtered copy, so deletions rebuild it from the presenter
     * instead of only refreshing.
     */
    private var isOnlyShowTeacherMessage = false
    /**
     * Whole-room and personal mute flags are tracked separately so forbiddenByTeacher can pick
     * which notice, if any, to post.
     */
    private var isForbidAll = false
    private var isForbidSelf = false
    private val alphaHander = Handler(Looper.getMainLooper())

    /**
     * Receives the image URL from showBigPic; with no listener set, the request is dropped.
     */
    var showBigPicListener: ((resultUrl: String) -> Unit)? = null

    /**
     * Cancels any running alpha animation first, then fades the list from full opacity down to 0.2
     * over 300 ms.
     */
    private val alphaRunnable = object : Runnable {
        override fun run() {
            releaseAlphaAnimator()
            alphaAnimator = ObjectAnimator.ofFloat(messageRecyclerView, "Alpha", 1.0f, 0.2f)
            alphaAnimator?.setDuration(300)?.start()
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun getLayoutId(): Int {
        return R.layout.layout_avatar_live_room_chat
    }

    override fun initViews() {
        clipChildren = false
        messageRecyclerView = findViewById(R.id.avatar_live_room_chat_recycler)
        messageSwitchView = findViewById(R.id.avatar_live_room_chat_switch)
        newMessageWeakTip = findViewById(R.id.avatar_live_room_chat_new_message_weak_tip)
        newMessageStrongTip = findViewById(R.id.avatar_live_room_chat_new_message_strong_tip)
        // messageAdapter is lateinit, so onLiveRoomInit or setPresenter called before initViews
        // would throw.
        messageAdapter = AvatarMessageAdapter(context)
        initListeners()
        initDatas()
    }

    override fun onLiveRoomInit() {
        // Needs liveRoom to be set by now; the !! throws otherwise. The presenter is subscribed
        // first and then given to the adapter.
        mPresenter = AvatarChatPresenter(this, liveRoom!!)
        mPresenter?.subscribe()
        messageAdapter.setPresenter(mPresenter)
    }

    private fun initListeners() {
        messageSwitchView.setOnClickListener {
            // Selected means the list is collapsed, so this branch expands it, jumps to the newest
            // message and clears the weak tip. The flag flips at the end for either branch.
            if (messageSwitchView.isSelected) {
                hideOrShowRecyclerView(true)
                messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
                if (newMessageWeakTip.visibility == View.VISIBLE) {
                    // The reported value records whether unread messages were waiting, so it is
                    // read before the weak tip is hidden.
                    chatViewHideOrShowReport("展开(有新消息)")
                } else {
                    chatViewHideOrShowReport("展开(无新消息)")
                }
                newMessageWeakTip.visibility = View.GONE
            } else {
                hideOrShowRecyclerView(false)
                // A collapsed list cannot be scrolled, so the strong tip no longer applies.
                newMessageStrongTip.visibility = View.GONE
                chatViewHideOrShowReport("收起")
            }
            messageSwitchView.isSelected = !messageSwitchView.isSelected
        }

        newMessageStrongTip.setOnClickListener {
            messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
            newMessageStrongTip.visibility = View.GONE
        }
    }

    private fun chatViewHideOrShowReport(actionValue: String) {
        // Nothing is reported without a hubble manager; any other manager type makes the cast
        // throw.
        liveRoom?.hubbleManager?.let {
            (it as GTLPHubbleManager).teamworkReport(
                "enter_live_room",
                "enter_live_room_click_im_hide_or_show",
                "-",
                actionValue,
                "6182011583293440"
            )
        }
    }

    private fun initDatas() {
        messageRecyclerView.adapter = messageAdapter
        val layoutManager = LinearLayoutWrapManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        // Short lists sit at the bottom of the panel, next to the toggle, rather than at the top.
        layoutManager.stackFromEnd = true  // 要显示在最下面，如果想要超出可以滚动则需要设置
        messageRecyclerView.layoutManager = layoutManager
        messageRecyclerView.addItemDecoration(ChatMessageItemDecoration())
        // Returns false so touches are never consumed here and scrolling still works.
        messageRecyclerView.setOnTouchListener { _, _ -> false }
        messageRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once the list cannot scroll further down, the user has reached the newest
                // message and the strong tip is cleared.
                if (!messageRecyclerView.canScrollVertically(1)) {
                    newMessageStrongTip.visibility = View.GONE
                }
            }
        })
    }

    /**
     * 隐藏或显示聊天界面
     */
    private fun hideOrShowRecyclerView(isShow: Boolean) {
        // Pivot at the bottom-right corner, so the list grows out of and shrinks into that corner.
        messageRecyclerView.pivotX = messageRecyclerView.width.toFloat()
        messageRecyclerView.pivotY = messageRecyclerView.height.toFloat()
        val animatorSet = AnimatorSet()
        if (isShow) {
            // Overshoots to 1.2 before settling at 1.0. Visibility is never changed: a collapsed
            // list simply stays at scale 0.
            animatorSet.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(messageRecyclerView, "ScaleX", 0.0f, 1.2f, 1.0f),
                ObjectAnimator.ofFloat(messageRecyclerView, "ScaleY", 0.0f, 1.2f, 1.0f)
            )
        } else {
            animatorSet.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(messageRecyclerView, "ScaleX", 1.0f, 1.2f, 0.0f),
                ObjectAnimator.ofFloat(messageRecyclerView, "ScaleY", 1.0f, 1.2f, 0.0f)
            )
        }
        animatorSet.start()
    }

    override fun notifyDataChanged() {
        // Runs the reload on the main thread, whatever thread the presenter calls from.
        Observable.just(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LPErrorPrintSubscriber<Int>() {
                override fun call(t: Int?) {
                    // Throws if no presenter has been set.
                    messageAdapter.initMessageList(mPresenter?.getMessageList()!!)
                    messageAdapter.notifyDataSetChanged()
                    // While collapsed, only the weak tip is shown; when expanded, the list follows
                    // the newest message.
                    if (messageSwitchView.isSelected) {
                        newMessageWeakTip.visibility = View.VISIBLE
                    } else if (messageAdapter.itemCount > 0) {
                        messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
                    }
                }

            })
    }

    /**
     * 恢复消息列表透明度，isStartNow 时 5 秒后淡出消息列表
     */
    private fun startAlphaRunnable(isStartNow: Boolean) {
        alphaHander.removeCallbacks(alphaRunnable)
        if (messageRecyclerView.alpha != 1.0f) {
            releaseAlphaAnimator()
            alphaAnimator = ObjectAnimator.ofFloat(messageRecyclerView, "Alpha", 0.2f, 1.0f)
            alphaAnimator?.setDuration(300)?.start()
        }
        if (isStartNow) {
            alphaHander.postDelayed(alphaRunnable, 5 * 1000)
        }
    }

    override fun notifyItemChange(position: Int) {
        // The whole adapter is refreshed; position is not used.
        messageAdapter.notifyDataSetChanged()
    }

    override fun notifyItemInserted(position: Int) {
        messageAdapter.notifyDataSetChanged()
        // 聊天列表收起时显示弱提示
        if (messageSwitchView.isSelected) {
            newMessageWeakTip.visibility = View.VISIBLE
        } else {
            // 列表未滑到最底部时显示强提示，否则滚动到新消息
            if (messageRecyclerView.canScrollVertically(1)) {
                newMessageStrongTip.visibility = View.VISIBLE
            } else {
                messageRecyclerView.smoothScrollToPosition(position)
            }
        }
    }

    override fun notifyDeleteMessage(deleteIndex: Int) {
        // With the teacher filter on, the filtered list must be rebuilt from the presenter before
        // refreshing. A negative index means nothing was removed, so nothing is redrawn.
        if (isOnlyShowTeacherMessage) {
            messageAdapter.initMessageList(mPresenter?.getMessageList()!!)
            messageAdapter.notifyDataSetChanged()
            messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
        } else {
            if (deleteIndex >= 0) {
                messageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun notifyDeleteMessageTrigger(deleteIndex: Int) {
        // Same handling as notifyDeleteMessage: rebuild under the filter, otherwise refresh only
        // for a non-negative index.
        if (isOnlyShowTeacherMessage) {
            messageAdapter.initMessageList(mPresenter?.getMessageList()!!)
            messageAdapter.notifyDataSetChanged()
            messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
        } else {
            if (deleteIndex >= 0) {
                messageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun showBigPic(url: String) {
        showBigPicListener?.invoke(url)
    }

    override fun setPresenter(mPresenter: AvatarChatContract.Presenter?) {
        // Replaces any presenter made in onLiveRoomInit without unsubscribing it.
        this.mPresenter = mPresenter
        messageAdapter.setPresenter(mPresenter)
    }

    override fun release() {
        // Stops presenter updates, drops any pending fade and cancels the running alpha animation.
        mPresenter?.unSubscribe()
        alphaHander.removeCallbacks(alphaRunnable)
        releaseAlphaAnimator()
    }

    private fun releaseAlphaAnimator() {
        // Listeners are removed as well, so a cancelled animator leaves nothing attached before
        // the reference is cleared.
        alphaAnimator?.cancel()
        alphaAnimator?.removeAllListeners()
        alphaAnimator = null
    }

    fun onlyShowTeacherMessage(isShowTeacherMsg: Boolean) {
        this.isOnlyShowTeacherMessage = isShowTeacherMsg
        // The toast is shown even without a presenter; the filter and list reload run only once
        // one exists.
        showHintTv(isShowTeacherMsg)
        mPresenter?.let {
            mPresenter?.onlyShowTeacherMsg(isShowTeacherMsg)
            messageAdapter.initMessageList(it.getMessageList())
            messageAdapter.notifyDataSetChanged()
            messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
        }
    }

    private fun showHintTv(isChatFilter: Boolean) {
        if (isChatFilter) {
            showToast("仅看老师发言")
        } else {
            showToast("查看全部消息")
        }
    }

    private fun showToast(msg: String) {
        UIToastUtil.showToast(context, msg)
    }

    private fun packageResultMsg(msg: String, messageType: LPConstants.MessageType): IMessageModel {
        val messageModel = LPMessageModel()
        val user = LPMessageUserModel()
        // The name comes from the presenter's current user, or stays empty when there is none. The
        // sender is always typed as a student.
        user.name = if (mPresenter?.currentUser != null) mPresenter?.currentUser?.name else ""
        user.type = LPConstants.LPUserType.Student
        user.number = mPresenter?.currentUserId
        messageModel.content = msg
        messageModel.type = messageType
        messageModel.from = user
        return messageModel
    }

    fun sendResultMsg(msg: String?) {
        mPresenter?.let {
            // Only happens when a presenter exists, otherwise the call does nothing; a null msg
            // throws. The message goes into the presenter's pool, then the adapter list is rebuilt
            // from it.
            it.messagePool.add(packageResultMsg(msg!!, LPConstants.MessageType.Notification))
            messageAdapter.initMessageList(it.getMessageList())
            messageAdapter.notifyDataSetChanged()
            messageRecyclerView.smoothScrollToPosition(messageAdapter.itemCount)
        }
    }

    fun forbiddenByTeacher(isOn: Boolean, isForbidAllChat: Boolean) {
        if (isOn) {
            // Example: a whole-room mute sets isForbidAll and posts the room notice only if the
            // user is not already muted personally. A personal mute posts its own notice and sets
            // isForbidSelf, so the check below stays quiet.
            if (isForbidAllChat) {
                // 全员禁言
                isForbidAll = true
            } else {
                // 特定禁言
                sendResultMsg("老师弹了个粉笔头对你说：认真听讲！别聊天！")
                isForbidSelf = true
            }
            // Runs after either kind of mute, but the personal branch has just set isForbidSelf,
            // so only the whole-room case passes here.
            if (isForbidAll && !isForbidSelf) {
                sendResultMsg("老师已开启全员禁言，认真听讲吧~")
            }
        } else {
            if (isForbidAllChat) {
                // 全员解除禁言
                isForbidAll = false
                // Lifting the room mute says nothing to a user who is still muted personally.
                if (!isForbidSelf) {
                    sendResultMsg("老师已解除全员禁言啦~")
                }
            } else {
                // 特定禁言解除
                isForbidSelf = false
                // Lifting a personal mute announces it only when no room-wide mute still applies.
                if (!isForbidAll) {
                    sendResultMsg("老师解除了禁言，可以发言啦~")
                }
            }
        }
    }
}
