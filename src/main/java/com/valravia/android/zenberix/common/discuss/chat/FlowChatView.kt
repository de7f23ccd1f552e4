package com.valravia.android.zenberix.common.discuss.chat

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix.common.discuss.FlowMessageSendFragment
import com.valravia.android.zenberix.common.discuss.ForbiddenStatus
import com.valravia.android.zenberix.common.discuss.QuickReplyPopup
import com.valravia.android.zenberix.common.discuss.listener.FlowMessageListener
import com.valravia.android.zenberix.common.discuss.utils.SendControlManager
import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix.common.support.rock.LiveInjectRockManager
import com.valravia.android.zenberix.common.support.tracker.DiscussType
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.R
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager
import com.valravia.android.zenberix_basesdk.util.NavigationBarUtil
import com.valravia.android.zenberix_basesdk.util.RecycleItemDecoration

/** 课堂讨论 */
class FlowChatView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleObserver {

    private val mChatTabFL: View //过滤聊天View
    private val mFlowChatRV: RecyclerView
    private val mFlowChatInputLL: View //回复区域 聊天输入框
    private val mFlowChatQuickReplyFL: View
    private val mFlowQuickReplyTV: TextView //快捷回复按钮
    private val mFlowChatEmptyLL: View
    private val mFlowChatForbidIV: View //禁言图标
    private val mFlowChatInputTV: TextView
    private val mMessageTipsLL: View
    private val mMessageTipsTV: TextView
    private val mFlowChatTabTV: TextView

    private var mAiTePosition: Int = -1
    private var mAiTeStr = ""
    private var mMaxVisPosition = -1
    /**
     * SNAP_TO_START places the targeted @ message at the top of the list instead of just bringing
     * it into view.
     */
    private val mSmoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }
    }

    private var mChatMessageAdapter: FlowChatAdapter<T>? = null
    private var mChatViewModel: IChatViewModel<T>? = null

    private var isChatFilter: Boolean = false //是否只看老师消息
    private var mFilterChatMessagePopup: FilterChatMessagePopup? = null
    private var forbiddenStatusName = ForbiddenStatus.FORBIDDEN_NONE.name //禁言状态
    private var mQuickReplyPopup: QuickReplyPopup? = null
    private val mQuickReplyList = ArrayList<String>()

    private var mFlowMessageSendFragment: FlowMessageSendFragment? = null //发送框Fragment
    private var messageListener: FlowMessageListener? = null // 发送回调
    private var lastContent: String? = null

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            mOnSingleTapUp?.invoke()
            // Returning the superclass result leaves the tap unconsumed, so the list and items
            // still handle it.
            return super.onSingleTapUp(e)
        }
    }
    private val gestureDetector = GestureDetector(context, gestureListener)
    private var mOnSingleTapUp: (() -> Unit)? = null


    companion object {
        const val NO_POSITION = -1
        const val DEFAULT_SMOOTH_COUNT = 50
        const val TAG = "FlowChatView"
    }

    init {
        // No styled attributes are read. The TypedArray is recycled right away.
        context.obtainStyledAttributes(attrs, R.styleable.FlowChatView).recycle()
        val chatLayout = LayoutInflater.from(context).inflate(R.layout.layout_flow_chat, this)

        mChatTabFL = chatLayout.findViewById(R.id.chat_tab_fl)
        mChatTabFL.setOnClickListener {
            // The dismiss handler calls Activity.isDestroyed, which exists only from API 17. Below
            // that the filter popup never opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                showTabSelect()
            }
        }

        mFlowChatRV = chatLayout.findViewById(R.id.flow_chat_rv)
        mFlowChatInputLL = chatLayout.findViewById(R.id.flow_chat_input_ll)
        mFlowChatQuickReplyFL = chatLayout.findViewById(R.id.flow_chat_quick_reply_fl)
        mFlowChatQuickReplyFL.setOnClickListener {
            showQuickReply()
        }

        mFlowQuickReplyTV = chatLayout.findViewById(R.id.flow_chat_quick_reply_tv)
        mFlowChatInputLL.setOnClickListener {
            showSendMessage()
        }
        mMessageTipsLL = chatLayout.findViewById(R.id.message_tips_ll)
        mMessageTipsLL.setOnClickListener { handleScrollMessage() }
        mMessageTipsTV = chatLayout.findViewById(R.id.message_tips_tv)
        mFlowChatEmptyLL = chatLayout.findViewById(R.id.flow_chat_empty_ll)
        mFlowChatForbidIV = chatLayout.findViewById(R.id.flow_chat_forbid_iv)
        mFlowChatInputTV = chatLayout.findViewById(R.id.flow_chat_input_tv)
        mFlowChatTabTV = chatLayout.findViewById(R.id.chat_tab_tv)
        setChatTabIcon(false)
        mFlowChatRV.addItemDecoration(RecycleItemDecoration(10.getDp(), 12.getDp(), 10.getDp()))
        // The detector sees every touch on the list. The adapter gets the same detector so taps on
        // items also reach mOnSingleTapUp.
        mFlowChatRV.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
        // Zero durations and no change animations make notify calls update rows instantly, without
        // a cross-fade.
        mFlowChatRV.itemAnimator?.apply {
            changeDuration = 0L
            addDuration = 0L
            moveDuration = 0L
            removeDuration = 0L
            if (this is SimpleItemAnimator) {
                supportsChangeAnimations = false
            }
        }
        mFlowChatRV.layoutManager = LinearLayoutWrapManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        mFlowChatRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //已滑到底部，隐藏提示
                if (!recyclerView.canScrollVertically(1)) {
                    mMessageTipsLL.visibility = View.GONE
                    // Reaching the bottom counts every current row as seen. With 0 items this
                    // stores -1.
                    mMaxVisPosition = (mChatMessageAdapter?.itemCount ?: 0) - 1
                }
                val layoutManager = mFlowChatRV.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // mMaxVisPosition only grows while scrolling. It records the furthest row
                    // fully seen, not the current one, so scrolling back up does not raise the
                    // new-message count again.
                    mMaxVisPosition = layoutManager.findLastCompletelyVisibleItemPosition().coerceAtLeast(mMaxVisPosition)
                }
                // Clamp to itemCount - 1 because deletions can leave the stored index past the
                // end. Example: 40 rows, 41 stored, so it becomes 39.
                mChatMessageAdapter?.let { adapter ->
                    //如果数据比最大下标小，还list先删除一些数据了，maxVisPos 更新成条目最大下标
                    mMaxVisPosition = (adapter.itemCount - 1).coerceAtMost(mMaxVisPosition)
                }

                // An @ hint is cleared once the furthest row the user has fully seen reaches the
                // recorded @ row. Until then showTip keeps preferring the @ hint over the
                // new-message count.
                if (mAiTePosition != NO_POSITION && mMaxVisPosition >= mAiTePosition) {
                    mAiTePosition = NO_POSITION
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showTip()
                }
            }
        })
        correctChatHeight()
    }

    private fun postInit() {
        // Posted so the view has been measured. The adapter receives the width before it is
        // attached, so the first bind already sees it.
        post {
            mChatMessageAdapter?.setParentWidth(width)
            mFlowChatRV.adapter = mChatMessageAdapter
        }
    }

    private fun correctChatHeight() {
        // Runs only when the flag is on and a navigation bar is reported. Quick reply is lifted by
        // the bar height, and the input box by the bar height plus 8dp.
        if (!LiveInjectRockManager.isCorrectBottomInput) {
            return
        }
        val navHeight = NavigationBarUtil.getNavigationBarHeight(context)
        if (navHeight == 0) {
            return
        }
        val inputLayoutParams = mFlowChatQuickReplyFL.layoutParams
        if (inputLayoutParams is LayoutParams) {
            inputLayoutParams.bottomMargin = navHeight
            mFlowChatQuickReplyFL.layoutParams = inputLayoutParams
        }
        val chatLayoutParams = mFlowChatInputLL.layoutParams
        if (chatLayoutParams is LayoutParams) {
            chatLayoutParams.bottomMargin = navHeight + (8.getDp())
            mFlowChatInputLL.layoutParams = chatLayoutParams
        }
    }

    /**
     * Playback mode disables input and quick reply, then subscribes at once through
     * initDisposables.
     */
    fun initPBParam(iChatViewModel: IChatViewModel<T>, chatMessageAdapter: FlowChatAdapter<T>) {
        mChatViewModel = iChatViewModel
        mChatMessageAdapter = chatMessageAdapter
        mChatMessageAdapter?.setGestureDetector(gestureDetector)
        // 录播
        if (mChatViewModel?.getFlowChatType() == FlowChatType.FLOW_PLAYBACK) {
            mFlowChatInputTV.text = ""
            mFlowChatInputTV.hint = context.getString(R.string.flow_chat_playback_forbid)
            mFlowChatForbidIV.visibility = View.VISIBLE
            mFlowChatQuickReplyFL.visibility = View.GONE
        }
        postInit()
        initDisposables()
    }

    /**
     * Live mode: this does not call initDisposables, so the caller has to call it to receive
     * message updates. The context must be a FragmentActivity because of the cast below.
     */
    fun initLPParam(iChatViewModel: IChatViewModel<T>, chatMessageAdapter: FlowChatAdapter<T>, messageListener: FlowMessageListener) {
        this.messageListener = messageListener
        mChatViewModel = iChatViewModel
        mChatMessageAdapter = chatMessageAdapter

        mChatMessageAdapter?.setGestureDetector(gestureDetector)
        // An empty user name leaves mAiTeStr empty, which means @ messages are never detected.
        mAiTeStr = if (TextUtils.isEmpty(mChatViewModel?.getCurrentUserName())) {
            ""
        } else {
            "@${mChatViewModel?.getCurrentUserName()}"
        }
        mChatViewModel?.registerForbidListener(context as FragmentActivity) { valueString ->
            forbiddenStatusName = valueString
            setForbidView(valueString)
        }
        postInit()
    }

    private fun setForbidView(forbiddenStatus: String?) {
        LiveLog.record(TAG, "禁言状态:$forbiddenStatus")
        // A status matching none of the three names changes nothing. The two forbidden states
        // clear the input text and close an open send dialog. Lifting the ban restores the last
        // draft from lastContent.
        when {
            forbiddenStatus == ForbiddenStatus.FORBIDDEN_ALL.name -> {
                mFlowChatForbidIV.visibility = View.VISIBLE
                mFlowChatInputTV.text = ""
                mFlowChatInputTV.hint = context.getString(R.string.flow_chat_input_forbid_all)
                mFlowMessageSendFragment?.closeMessageSend()
            }
            forbiddenStatus == ForbiddenStatus.FORBIDDEN_SELF.name -> {
                mFlowChatForbidIV.visibility = View.VISIBLE
                mFlowChatInputTV.text = ""
                mFlowChatInputTV.hint = context.getString(R.string.flow_chat_input_forbid_self)
                mFlowMessageSendFragment?.closeMessageSend()
            }
            forbiddenStatus == ForbiddenStatus.FORBIDDEN_NONE.name -> {
                mFlowChatForbidIV.visibility = View.GONE
                mFlowChatInputTV.hint = context.getString(R.string.flow_chat_input)
                mFlowChatInputTV.text = lastContent
            }
        }
    }

    fun initDisposables() {
        LiveLog.record(TAG, "讨论区-initDisposables")
        mChatViewModel?.addDisposables()
        mChatViewModel?.setNotifyDataChange {
            sendClazzRoomTip()
            notifyDataChanged()
        }

        mChatViewModel?.setOnDeleteMessage {
            notifyDeleteMessage(it)
        }

        mChatViewModel?.setOnDeleteMessageTrigger {
            notifyDeleteMessageTrigger(it)
        }

        mChatViewModel?.setOnReceiveMessage { content: String, position: Int?, isTeacher: Boolean ->
            notifyItemInserted(content, position, isTeacher)
        }

        mChatViewModel?.setQuickStatsUpdate {
            quickStatsUpdate(it)
        }
    }

    private fun notifyItemInserted(content: String, position: Int?, isTeacher: Boolean) {
        position?.let {
            getMessageList()
            mChatMessageAdapter?.notifyDataSetChanged()
            // If the list can still scroll down, the user is reading older rows, so only a tip is
            // shown. Otherwise the list follows the new message to the bottom.
            if (mFlowChatRV.canScrollVertically(1)) { //能向下滑动
               // Only a teacher message containing "@" plus the current user name is recorded. An
               // @ already pending is kept, so the tip points at the earliest one. An empty
               // mAiTeStr turns this check off.
               if (isTeacher && !TextUtils.isEmpty(mAiTeStr) && content.contains(mAiTeStr) && mAiTePosition == NO_POSITION) {
                    mAiTePosition = it //@我 不在此屏条目中，予以提示
                }
                showTip()
            } else {
                smoothScrollToBottom()
            }
            changeChatListEmptyState()
        }
    }

    private fun showTip() {
        if (mAiTePosition == NO_POSITION) {
            mChatMessageAdapter?.let {
                // mMaxVisPosition + 1 is the number of rows already seen. A larger itemCount means
                // unseen rows below.
                if (it.itemCount > mMaxVisPosition + 1) {  //当有新消息的时候显示提示
                    showNewMsgHint()
                }
            }
        } else { //有@我消息，无论如何提示
            showAiTeHint()
        }
    }

    /** 提示@我的消息 */
    private fun showAiTeHint() {
        mMessageTipsLL.visibility = View.VISIBLE
        mMessageTipsTV.text = context.getString(R.string.flow_chat_ai_te)
    }

    private fun showNewMsgHint() {
        mChatMessageAdapter?.let { adapter ->
            val diff = adapter.itemCount - 1 - mMaxVisPosition
            if (diff > 0) {
                mMessageTipsLL.visibility = View.VISIBLE
                mMessageTipsTV.text = String.format(context.getString(R.string.flow_chat_new_msg), diff)
            }
        }
    }

    private fun notifyDeleteMessageTrigger(deleteIndex: Int?) {
        deleteIndex?.let { position ->
            getMessageList()
            // With the teacher-only filter the whole list is rebound. Without it, only the row at
            // the given index is animated out.
            if (isChatFilter) {
                mChatMessageAdapter?.notifyDataSetChanged()
            } else {
                mChatMessageAdapter?.notifyItemRemoved(position)
            }
        }
    }

    private fun notifyDeleteMessage(deleteIndex: Int?) {
        deleteIndex?.let { position ->
            getMessageList()
            if (isChatFilter) {
                mChatMessageAdapter?.notifyDataSetChanged()
            } else {
                mChatMessageAdapter?.notifyItemRemoved(position)
            }
            changeChatListEmptyState()
        }
    }

    private fun sendClazzRoomTip() {
        if (mChatMessageAdapter != null) {
            mChatViewModel?.sendClazzRoomTip {
                getMessageList()
                // The callback's argument is the new row count. The tip is the last row, so it is
                // inserted at count - 1, and the empty view stays visible only while the count is
                // 0.
                mChatMessageAdapter?.notifyItemInserted(it - 1)
                smoothScrollToBottom()
                if (it != 0) {
                    mFlowChatEmptyLL.visibility = View.GONE
                }

            }
        }
    }

    fun getMessageList() {
        try {
            // Exceptions from rebuilding the list are printed and swallowed. The empty-state view
            // is still refreshed against whatever the adapter now holds.
            mChatViewModel?.setMessageList(mChatMessageAdapter, isChatFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        changeChatListEmptyState()
    }

    private fun changeChatListEmptyState() {
        mChatMessageAdapter?.let {
            if (it.itemCount == 0) {
                mFlowChatEmptyLL.visibility = View.VISIBLE
                if (mMessageTipsLL.visibility == View.VISIBLE) {
                    mMessageTipsLL.visibility = View.GONE
                }
            } else {
                mFlowChatEmptyLL.visibility = View.GONE
            }
        }
    }

    fun notifyDataChanged() {
        getMessageList()
        mChatMessageAdapter?.notifyDataSetChanged()
        scrollByCount()
    }

    /**
     * Activity  onDestroy  取消订阅
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mChatViewModel?.unSubscribe()
    }

    /**
     * 设置弹窗 过滤聊天消息tab
     */
    private fun showTabSelect() {
        LiveLog.record(TAG, "点击过滤消息")
        // The popup is built once and reused. The tab stays unclickable while it is shown and
        // becomes clickable again 50ms after dismiss, only if the activity is still alive.
        if (mFilterChatMessagePopup == null) {
            mFilterChatMessagePopup = FilterChatMessagePopup(context, width, isChatFilter)
            mFilterChatMessagePopup?.setOnItemClickListener { filter ->
                filterMessage(filter)
            }

            mFilterChatMessagePopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    setChatTabIcon(false)
                    postDelayed({
                        if (context is FragmentActivity) {
                            val mActivity: FragmentActivity = context as FragmentActivity
                            if (!mActivity.isFinishing && !mActivity.isDestroyed) {
                                mChatTabFL.isClickable = true
                            }
                        }
                    }, 50)
                }
            })
        }
        val action = Runnable {
            // Before layout the tab height is 0, so 49dp is used as the vertical offset. If the
            // height is still 0 or less, showing is posted to after the next layout pass.
            val offsetY = if (mChatTabFL.height == 0) 49.getDp() else mChatTabFL.height
            mFilterChatMessagePopup?.showFilterPopup(mChatTabFL, Gravity.TOP or Gravity.END, 0, offsetY)
            setChatTabIcon(true)
            mChatTabFL.isClickable = false
        }

        if (mChatTabFL.height <= 0) {
            post { action.run() }
        } else {
            action.run()
        }
    }

    /**
     * @param isShow 是否展示popup
     */
    private fun setChatTabIcon(isShow: Boolean) {
        val tabIconShow = if (isShow) {
            ContextCompat.getDrawable(context, R.drawable.flow_icon_chat_tab_arrow_up)
        } else {
            ContextCompat.getDrawable(context, R.drawable.flow_icon_chat_tab_arrow_down)
        }

        tabIconShow?.run {
            // setCompoundDrawables draws nothing without bounds, so they are set from the
            // drawable's intrinsic minimum size.
            setBounds(0, 0, minimumWidth, minimumHeight)
            mFlowChatTabTV.setCompoundDrawables(null, null, this, null)
        }
    }

    /**
     * 回调过来筛选消息
     */
    fun filterMessage(filter: Boolean) {
        mFlowChatTabTV.text = context.getString(if (filter) R.string.flow_chat_teacher else R.string.flow_chat_all)
        Tracker4Flow.clickShowTeacherMessage(filter)
        isChatFilter = filter
        getMessageList()
        mChatMessageAdapter?.notifyDataSetChanged()
        scrollByCount()
        context.toastCenter(if (filter) R.string.flow_chat_filter_teacher else R.string.flow_chat_no_filter)
    }

    private fun scrollByCount() {
        val count = mChatMessageAdapter?.itemCount ?: 0
        //默认支持50条平滑滚动，超过当前位置直接刷新到最后一条
        if (count > DEFAULT_SMOOTH_COUNT) {
            mFlowChatRV.scrollToPosition(count - 1)
            mAiTePosition = NO_POSITION
            mMaxVisPosition = count - 1
            mMessageTipsLL.visibility = View.GONE
        } else {
            smoothScrollToBottom()
        }
    }

    fun smoothScrollToBottom() {
        val pos = mChatMessageAdapter?.itemCount ?: 0
        // With 0 or 1 rows this targets position 0. With 5 rows it targets 4.
        mFlowChatRV.smoothScrollToPosition(if (pos > 1) pos - 1 else 0)
    }


    private fun showQuickReply() {
        Tracker4Flow.clickQuickReply()
        // Any status other than FORBIDDEN_NONE blocks quick reply with a toast matching the
        // status.
        if (forbiddenStatusName != ForbiddenStatus.FORBIDDEN_NONE.name) {
            context.toastCenter(if (forbiddenStatusName == ForbiddenStatus.FORBIDDEN_ALL.name)
                R.string.flow_forbidden_all_second else R.string.flow_forbidden_self)
            return
        }
        if (mQuickReplyPopup == null) {
            val shortcutReply = mChatViewModel?.getShortcutReply()
            // With no shortcut replies, no popup is created, so the next tap asks the view model
            // again.
            if (shortcutReply.isNullOrEmpty()) {
                context.toastCenter(R.string.flow_chat_no_quick_reply)
                return
            }
            mQuickReplyPopup = QuickReplyPopup(context, shortcutReply)
            mQuickReplyPopup?.setOnItemClickListener {
                if (SendControlManager.instance.checkCanSend(context)) {
                    mChatViewModel?.sendMessage(it)
                    Tracker4Flow.quickReplySendSuccess(DiscussType.TYPE_CHAT, it)
                    mQuickReplyPopup?.dismiss()
                }
            }
            mQuickReplyPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    changeQuickReplyState(false)
                    post {
                        mFlowChatQuickReplyFL.isClickable = true
                    }
                }
            })
        } else {
            mQuickReplyPopup?.setContent(mQuickReplyList)
        }

        val showPopup = Runnable {
            mQuickReplyPopup?.let {
                val chatLeftWidth = if (mChatTabFL.width <= 0) {
                    (FlowHelper.getScreenWidth(context) * 0.3).toInt()
                } else {
                    mChatTabFL.width
                }
                // Centers the 198dp popup within the tab's width and clamps at 0. Example: 600px
                // tab and 396px popup (density 2) gives (600 - 396) / 2 = 102. Before layout, 30%
                // of the screen width stands in for the tab width.
                val xOffset = (chatLeftWidth - 198.getDp()) / 2
                it.showQuickPopup(mFlowQuickReplyTV, Gravity.BOTTOM or Gravity.END, xOff = if (xOffset > 0) {
                    xOffset
                } else {
                    0
                }, yOff = mFlowChatQuickReplyFL.height)
                changeQuickReplyState(true)
                mFlowChatQuickReplyFL.isClickable = false
            }
        }

        if (mChatTabFL.width <= 0) {
            post { showPopup.run() }
        } else {
            showPopup.run()
        }
    }

    private fun quickStatsUpdate(quickReplyIds: List<String>) {
    }

    /**
     * @param popupShow 是否展示popup
     */
    private fun changeQuickReplyState(popupShow: Boolean) {
        val resId = if (popupShow) R.drawable.shape_flow_chat_quick_reply_select_bg else R.drawable.shape_flow_chat_quick_reply_bg
        mFlowQuickReplyTV.setBackgroundResource(resId)
        val textColor = ContextCompat.getColor(context, if (popupShow) R.color.flow_FF3741 else R.color.flow_ffa8a9aa)
        mFlowQuickReplyTV.setTextColor(textColor)
    }

    fun clearQuickReplyPopup() {
        mQuickReplyPopup?.dismiss()
    }

    /** 弹窗显示发送框 */
    private fun showSendMessage() {
        if (mChatViewModel?.getFlowChatType() == FlowChatType.FLOW_PLAYBACK) { //录播
            return
        }
        mChatViewModel?.showSendMessage {
            Tracker4Flow.clickChatInput(it)
            // A new send dialog is created only when the callback passes false. Any dialog with
            // the same tag is removed first, so only one is shown.
            if (!it) {
                mFlowMessageSendFragment = FlowMessageSendFragment.newInstance(context.getString(R.string.flow_chat_input_hint), lastContent, messageListener)
                mFlowMessageSendFragment?.setOnDismissListener {
                    changeText(it)
                }

                mFlowMessageSendFragment?.let { sendFragment ->
                    val tag = "${FlowMessageSendFragment::class.java.simpleName}${FlowChatView::class.java.simpleName}"
                    context.removeFragment(tag)
                    context.showDialogFragment(sendFragment, tag)
                }
            }
        }
    }

    private fun changeText(text: String) {
        // The draft is always kept, but it is shown only while not forbidden. That way it can be
        // restored when setForbidView receives FORBIDDEN_NONE.
        lastContent = text
        if (forbiddenStatusName == ForbiddenStatus.FORBIDDEN_NONE.name) { // 禁言时不更新输入框文本
            mFlowChatInputTV.text = text
        }
    }

    //处理消息列表提示
    private fun handleScrollMessage() {
        mChatMessageAdapter?.let {
            if (mAiTePosition == NO_POSITION) {
                smoothScrollToBottom()
            } else {
                // An @ row at or past the current list end is neither scrolled to nor cleared. The
                // tip is hidden in every case.
                if (mAiTePosition < it.itemCount) {
                    mSmoothScroller.targetPosition = mAiTePosition
                    mFlowChatRV.layoutManager?.startSmoothScroll(mSmoothScroller)
                    mAiTePosition = NO_POSITION
                }
            }
            mMessageTipsLL.visibility = View.GONE
        }
    }

    fun setOnSingleTapUpListener(listener: (() -> Unit)?) {
        mOnSingleTapUp = listener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {

    }

}
