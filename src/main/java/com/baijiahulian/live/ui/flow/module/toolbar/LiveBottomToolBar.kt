/*
 * Bottom toolbar view for the live room. It inflates its own layout and forwards button taps to a
 * single ActionListener that the host registers. It caches two inputs, the barrage status name and
 * whether the chat view is expanded, and recomputes the barrage input's visibility whenever either
 * changes. Status changes originate in the barrage control view; the host reads or sets the status
 * only through the wrapper methods.
 */
package com.baijiahulian.live.ui.flow.module.toolbar

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.baijiahulian.live.ui.flow.module.discuss.barrage.BarrageEditText
import com.valravia.android.zenberix.common.discuss.barrage.BarrageImageView
import com.valravia.android.zenberix.common.discuss.barrage.BarrageStatus
import com.valravia.android.zenberix.common.discuss.listener.FlowMessageListener

class LiveBottomToolBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mIvBarrageControl: BarrageImageView
    private val mBetBarrageInput: BarrageEditText
    private val mFlowBottomToolChat: ImageView
    /**
     * Null until setActionListener is called; every handler uses a safe call, so taps before then
     * are ignored.
     */
    private var actionListener: ActionListener? = null
    var classRoomViewModel: LiveRoomViewModel? = null

    private var mChatViewExpanded: Boolean = false
    /**
     * Compared by name against CLOSE_BARRAGE; updated only from the control's change listener.
     */
    private var mBarrageStatusName = ""

    interface ActionListener {

        fun onRefreshAction()

        fun onMarkAction()

        fun onScreenshotAction()

        fun onChatAction()

        fun onQuickReplyPopupShowChanged(show: Boolean)

        fun onBarrageChanged(enumName: String)
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        background = ContextCompat.getDrawable(context, R.drawable.flow_bg_bottom_tool_bar)
        inflate(context, R.layout.layout_flow_live_bottom_tool_bar, this)

        mIvBarrageControl = findViewById(R.id.flow_bottom_tool_barrage_control)
        mBetBarrageInput = findViewById(R.id.flow_bottom_tool_barrage_input)
        mFlowBottomToolChat = findViewById(R.id.flow_bottom_tool_chat)
        // Seeds the cached status. Visibility is not applied until a status change or a
        // setChatViewExpanded call.
        mBarrageStatusName = mIvBarrageControl.barrageStatus.name

        initListener()

        // Requires a FragmentActivity context; the activity-scoped view model is the instance the
        // activity's other components share.
        classRoomViewModel = ViewModelProviders.of(context as FragmentActivity).get(LiveRoomViewModel::class.java)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.flow_bottom_tool_refresh).setOnClickListener {
            actionListener?.onRefreshAction()
        }

        findViewById<ImageView>(R.id.flow_bottom_tool_mark).setOnClickListener {
            actionListener?.onMarkAction()
        }

        findViewById<ImageView>(R.id.flow_bottom_tool_screenshot).setOnClickListener {
            actionListener?.onScreenshotAction()
        }

        mFlowBottomToolChat.setOnClickListener {
            actionListener?.onChatAction()
        }

        // A tap only asks the control to change status; the visible effects arrive through the
        // change listener below.
        mIvBarrageControl.setOnClickListener { mIvBarrageControl.changeBarrageStatus() }

        //当弹幕改变时，控制弹幕输入框显示/隐藏，并通知主module
        mIvBarrageControl.setOnBarrageChangedListener {
            // The name is cached before setBarrageVis runs, because that method reads the cached
            // value, not the control.
            mBarrageStatusName = it
            setBarrageVis()
            actionListener?.onBarrageChanged(it)
        }

        //把快捷回复弹窗的显示状态通知外部
        mBetBarrageInput.setQuickReplyPopupShowChanged {
            actionListener?.onQuickReplyPopupShowChanged(it)
        }

        //防止ui穿透
        setOnClickListener { }
    }

    fun setChatVis(chatVis: Boolean) {
        // The mapping reads inverted: true shows the plain chat icon, false the _on icon.
        mFlowBottomToolChat.setImageResource(if (chatVis) R.drawable.flow_icon_tool_chat else R.drawable.flow_icon_tool_chat_on)
    }

    fun getBarrageStatus(): BarrageStatus {
        return mIvBarrageControl.barrageStatus
    }

    fun setAllBarrage() {
        mIvBarrageControl.setAllBarrage()
    }

    fun setChatViewExpanded(chatViewExpanded: Boolean) {
        mChatViewExpanded = chatViewExpanded
        // Visibility is reapplied immediately so the input follows the chat panel without waiting
        // for a status event.
        setBarrageVis()
    }

    private fun setBarrageVis() {
        // For example, any status other than CLOSE_BARRAGE with chat collapsed shows the input,
        // and expanding chat hides it whatever the status.
        mBetBarrageInput.visibility = if (TextUtils.equals(BarrageStatus.CLOSE_BARRAGE.name, mBarrageStatusName) || mChatViewExpanded) View.GONE else View.VISIBLE
    }

    fun setActionListener(actionListener: ActionListener) {
        // Replaces any previously set listener; only one receives callbacks.
        this.actionListener = actionListener
    }

    fun setMessageListener(flowMessageListener: FlowMessageListener) {
        mBetBarrageInput.setMessageListener(flowMessageListener)
    }
}
