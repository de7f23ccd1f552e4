/*
 * Shows a live room's chat messages in a RecyclerView and passes input clicks to a
 * ChatContract.Presenter. initViews binds the layout's views and listeners. load() then creates
 * the presenter, subscribes it and hands its message list to MessageAdapter, so load must run
 * before any click, notify or send call reaches presenter. The presenter redraws the list through
 * the notify methods, each of which also toggles the empty-list notice. showMessageForbidChat
 * tracks two mute flags and appends local notification messages through sendResultMsg.
 */
package com.baijiahulian.live.ui.study.chat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.baijiahulian.live.ui.utils.SkinAnalysisEngine
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPMessageModel
import com.zenberix.livecore.models.LPMessageUserModel
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ChatView : BaseView, ChatContract.View {

    /**
     * Assigned only in load(), so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ChatContract.Presenter

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var adapter: MessageAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var listEmptyNoticeLL: RelativeLayout
    private lateinit var controlTv: TextView
    private lateinit var controlLL: LinearLayout
    private lateinit var chatContainerRl: ConstraintLayout
    private lateinit var toMsgNow: Button
    private lateinit var emojiIv: ImageView
    private lateinit var chatBgImage: ImageView
    private lateinit var chatForbiddenTv: TextView
    private var failedColorDrawable: ColorDrawable? = null
    /**
     * The two flags are kept apart so that lifting one kind of mute can still leave the banner up
     * for the other.
     */
    private var isForbidAll = false //是否是全体禁言
    private var isForbidSelf = false //是否是禁言
    /**
     * Grows by one per message inserted while the jump button is shown, and is reset to 0 once the
     * list reaches the bottom.
     */
    private var newMsgCount = 0 //记录新消息显示的条数

    constructor(context: Context): super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun setPresenter(presenter: ChatContract.Presenter) {

    }

    override fun onLiveRoomInit() {

    }

    override fun getLayoutId(): Int {

        return R.layout.layout_chat_view
    }

    override fun initViews() {
        failedColorDrawable = ColorDrawable(ContextCompat.getColor(context, R.color.live_half_transparent))
        mLayoutManager = LinearLayoutWrapManager(context)
        adapter = MessageAdapter(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView = findViewById(R.id.fragment_chat_recycler)
        listEmptyNoticeLL = findViewById(R.id.fragment_chat_list_empty_notice_notice_ll)
        controlTv = findViewById(R.id.fragment_chat_control_tv)
        controlLL = findViewById(R.id.fragment_chat_control_ll)
        chatContainerRl = findViewById(R.id.fragment_chat_fl)
        chatBgImage = findViewById(R.id.live_ic_chat_image)
        toMsgNow = findViewById(R.id.fragment_chat_go_location)
        emojiIv = findViewById(R.id.fragment_chat_emoji)
        chatForbiddenTv = findViewById(R.id.fragment_chat_forbidden)

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // With change animations off and every duration at zero, rows appear, move and update at
        // once instead of animating.
        recyclerView.itemAnimator!!.changeDuration = 0
        recyclerView.itemAnimator!!.addDuration = 0
        recyclerView.itemAnimator!!.moveDuration = 0
        recyclerView.itemAnimator!!.removeDuration = 0
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This fires on every scroll state change, including the settle that follows
            // smoothScrollToPosition, so an automatic jump to the end also hides the button.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // 是否滚动到底部
                if (!recyclerView.canScrollVertically(1)) {
                    toMsgNow.visibility = View.GONE
                    newMsgCount = 0
                }
            }
        })
        SkinAnalysisEngine.setImageViewSkin(findViewById(R.id.fragment_chat_list_empty_notice_iv))
        SkinAnalysisEngine.setTextColor(context, findViewById(R.id.fragment_chat_list_empty_notice_tv))

        // The mute check asks the presenter at click time rather than reading isForbidAll or
        // isForbidSelf.
        controlTv.setOnClickListener {
            // 全员禁言与禁言时不能发送消息
            if (presenter.isAllForbidden() || presenter.isForbiddenByTeacher()) {
                UIToastUtil.showToast(context, context.getString(R.string.live_forbid_send_message))
            } else {
                presenter.showMessageInput()

            }

        }
        toMsgNow.setOnClickListener {
            // Scrolls to the end of the list and hides the button without waiting for the scroll
            // listener.
            recyclerView.smoothScrollToPosition(adapter.itemCount)
            toMsgNow.visibility = View.GONE
        }
        emojiIv.setOnClickListener {
            presenter.showEmojiInput()
        }
    }


     /**
      * Must run after initViews, because it uses adapter, and before any user interaction, because
      * the click listeners read presenter.
      */
     fun load() {
        this.presenter = ChatPresenter(this,router)
        presenter.subscribe()
        adapter.setPresenter(presenter)
        adapter.setMessageList(presenter.getMessageList())
    }

    override fun notifyDataChanged() {
        // Moves the refresh onto the main thread, so this method can be called from any thread;
        // the emitted 1 itself is ignored.
        Observable.just(1)
           .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LPErrorPrintSubscriber<Int>() {
                override fun call(integer: Int) {
                    changeChatListEmptyState()
                    adapter.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(adapter.itemCount)
                }
            })
    }

    override fun notifyItemChange(position: Int) {
        adapter.notifyItemChanged(position)
        changeChatListEmptyState()
    }

    /**
     * The whole list is refreshed. For Gsx and Gaotu clients whose reader has scrolled up (the
     * list can still scroll down), the view stays in place and shows the jump button; otherwise it
     * follows the newest message. For example, two messages arriving while scrolled up give
     * newMsgCount 2 and a visible button.
     */
    override fun notifyItemInserted(position: Int) {
        adapter.notifyDataSetChanged()
        val type: LiveSDKWithUI.LPClientType = presenter.getClientType()
        if ((type == LiveSDKWithUI.LPClientType.Gsx || type == LiveSDKWithUI.LPClientType.Gaotu) &&
            recyclerView.canScrollVertically(1)) {
            toMsgNow.visibility = View.VISIBLE
            newMsgCount ++
        } else {
            recyclerView.smoothScrollToPosition(adapter.itemCount)
        }
        changeChatListEmptyState()
    }

    /**
     * The notice shows only when the adapter's list is empty. The background is fetched from
     * SkinManager on each call, so the current skin's drawable is used.
     */
    private fun changeChatListEmptyState() {
        if (adapter.getMessageModelList().size > 0) {
            listEmptyNoticeLL.visibility = View.GONE
            chatContainerRl.background = SkinManager.getInstance().getDrawable(R.drawable.live_ic_chat_bg)
        } else {
            listEmptyNoticeLL.visibility = View.VISIBLE
            chatContainerRl.background = SkinManager.getInstance().getDrawable(R.drawable.live_ic_chat_bg)
        }
    }

    /**
     * The removal is reported before the empty-state check, so deleting the last message brings
     * the empty notice back.
     */
    override fun notifyDeleteMessage(deleteIndex: Int) {
        adapter.notifyItemRemoved(deleteIndex)
        changeChatListEmptyState()
    }

    override fun notifyDeleteMessageTrigger(deleteIndex: Int) {
        adapter.notifyItemRemoved(deleteIndex)
        changeChatListEmptyState()
    }

    /**
     * 自定义消息插入
     * @param msg 需要显示的消息
     */
   fun sendResultMsg(msg: String) {
        // Relies on the pooled message appearing as the last entry of getMessageList(). With five
        // messages, for example, the new one is announced at index 4.
        presenter.getMessagePool().add(packageResultMsg(msg))
        changeChatListEmptyState()
        adapter.notifyItemInserted(presenter.getMessageList().size - 1)
        recyclerView.smoothScrollToPosition(adapter.itemCount)
        if (presenter.getMessageList().size > 0) {
            listEmptyNoticeLL.visibility = View.GONE
            chatContainerRl.background = SkinManager.getInstance().getDrawable(R.drawable.live_ic_chat_bg)
        }
    }

    /**
     * 自定义消息的封装
     */
    private fun packageResultMsg(msg: String): IMessageModel {
        // Builds a Notification-type message from the current user, typed as Student. With no
        // current user, the name is an empty string and the number is null.
        val messageModel: LPMessageModel = LPMessageModel()
        val user: LPMessageUserModel = LPMessageUserModel()
        user.name = if (presenter.getCurrentUser() != null) presenter.getCurrentUser()?.getName() else ""
        user.type = LPConstants.LPUserType.Student
        user.number = if (presenter.getCurrentUser() != null) presenter.getCurrentUser()?.getNumber() else null
        messageModel.content = msg
        messageModel.type = LPConstants.MessageType.Notification
        messageModel.from = user
        return messageModel
    }

    /**
     * 聊天是否被管理员禁言, 如果是全体禁言放开，但是自己禁言，则只显示自己禁言界面
     *
     * @param isOn 是否开启禁言
     * @param isForbidAllChat 是否全体禁言
     */
    fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {

        // For example, if all-mute is on and then self-mute arrives, both flags are true, so the
        // self text replaces the all-mute text. The self-mute notice is posted each time self-mute
        // turns on. The all-mute notice is posted only while the user is not muted individually.
        if (isOn) {

            chatForbiddenTv.visibility = View.VISIBLE
            if (isForbidAllChat) {
                chatForbiddenTv.text = "全体暂时不能发言"
                isForbidAll = true
            } else {
                chatForbiddenTv.text = "暂时不能发言"
                sendResultMsg("你已被禁言，务必遵守课堂纪律哦。")
                isForbidSelf = true
            }
            if (isForbidAll && isForbidSelf){
                chatForbiddenTv.text = "暂时不能发言"
            }
            if (isForbidAll && !isForbidSelf) {
                sendResultMsg("老师开启了全体禁言，认真听讲吧~")
            }
        } else {
            // When one mute is lifted, the banner stays visible with the other mute's text if that
            // mute is still set, and no message is posted. Only when neither mute remains is the
            // banner hidden and a lifted-mute notice appended.
            if (isForbidAllChat) {
                isForbidAll = false
                if (isForbidSelf){
                    chatForbiddenTv.visibility = View.VISIBLE
                    chatForbiddenTv.text = "暂时不能发言"
                } else {
                    chatForbiddenTv.visibility = View.GONE
                    sendResultMsg("老师关闭了全体禁言，快来发言吧~")
                }

            } else {
                isForbidSelf = false
                if (isForbidAll){
                    chatForbiddenTv.visibility = View.VISIBLE
                    chatForbiddenTv.text = "全体暂时不能发言"
                } else {
                    chatForbiddenTv.visibility = View.GONE
                    sendResultMsg("老师关闭了禁言，可以发言啦~")
                }
            }
        }
    }

   /**
    * Forwards the image path to the presenter, so load() must already have run.
    */
   fun studyChatSendImage(path: String) {
        presenter.sendImageMessage(path)
    }
}
