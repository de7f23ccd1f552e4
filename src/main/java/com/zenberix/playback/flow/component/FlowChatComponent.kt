/*
 * Hosts the flow-layout playback chat list and barrage overlay, and slides the chat panel in or
 * out beside the video. onViewMeasuredOver sizes the chat to 30% of the screen width and captures
 * the video container's width. A chat-icon event then runs a ConstraintSet transition on the root
 * while an animator narrows or restores the video by the chat width, with chat-status events sent
 * before and after each toggle. loadMessage wires both views to activity-scoped playback view
 * models fed by the given ChatVM.
 */
package com.zenberix.playback.flow.component

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.baijiahulian.live.ui.flow.utils.ext.dp
import com.valravia.android.zenberix.common.discuss.barrage.BarrageStatus
import com.valravia.android.zenberix.common.discuss.barrage.BarrageView
import com.valravia.android.zenberix.common.discuss.chat.FlowChatView
import com.valravia.android.zenberix.common.menu.eye.FlowHelper
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.zenberix.pbvm.chat.ChatVM
import com.zenberix.pbvm.models.IPBMsgModel
import com.zenberix.playback.flow.discuss.DispensePlaybackHelper
import com.zenberix.playback.flow.discuss.barrage.BarragePlaybackViewModel
import com.zenberix.playback.flow.discuss.chat.FlowChatPlaybackViewModel
import com.zenberix.playback.flow.discuss.chat.FlowPlaybackMessageAdapter
import com.zenberix.playback.ui.R
import com.zenberix.playback.ui.event.UIEventKey
import com.zenberix.playback.ui.listener.IComponent

class FlowChatComponent(
    context: Context,
    private val videoComponent: IComponent
) : FlowBasicChatComponent(context) {

    private lateinit var mFlowChatView: FlowChatView<IPBMsgModel>
    private lateinit var mBarrageView: BarrageView
    /**
     * Flipped only when the toggle transition ends, so during the 200 ms animation it still holds
     * the previous state.
     */
    private var chatViewExpanded = false// 聊天widgit默认隐藏
    /**
     * Created on the first toggle and reused afterwards, so it keeps the widths captured at
     * creation.
     */
    private var videoAnimator: ValueAnimator? = null
    private var mVideoContainer: View? = null
    /**
     * Pixel width given to the chat list, and also the amount the video shrinks by.
     */
    private var chatWidth = 0

    companion object {
        private const val TAG = "FlowChatComponent"
    }

    override fun onCreateComponentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_playback_flow_chat_component, null, false)
    }

    override fun onInitView() {

        mFlowChatView = findViewById<FlowChatView<IPBMsgModel>>(R.id.pb_flow_chat)
        mBarrageView = findViewById<BarrageView>(R.id.pb_barrage)

        // single tap on the chat list
        mFlowChatView.setOnSingleTapUpListener {
            notifyComponentEvent(UIEventKey.FLOW_CODE_CHAT_VIEW_CLICK, Bundle())
        }

        // Both views observe the activity lifecycle, but only when the context is a
        // ComponentActivity; otherwise they get no lifecycle callbacks.
        if (context is ComponentActivity) {
            (context as ComponentActivity).let {
                it.lifecycle.addObserver(mFlowChatView)
                it.lifecycle.addObserver(mBarrageView)
            }
        }
    }

    override fun onViewMeasuredOver() {
        val lp = mFlowChatView.layoutParams
        // For example, a 2400 px wide screen gives a 720 px chat list.
        chatWidth = (FlowHelper.getScreenWidth(context) * 0.3).toInt()
        lp.width = chatWidth
        mFlowChatView.layoutParams = lp
        mBarrageView.layoutParams = mBarrageView.layoutParams.apply {
            height = 150.dp
        }

        mVideoContainer = videoComponent.view
        mVideoContainer?.let { view ->
            if (view.width == 0) {
                view.post {
                    originVideoWidth = view.width
                }
            } else {
                originVideoWidth = view.width
            }
        }
    }

    /**
     * Full video width before the chat opens and the start value of the shrink animation; it stays
     * 0 until onViewMeasuredOver has run.
     */
    internal var originVideoWidth = 0

    override fun onComponentEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            // play speed changed
            UIEventKey.FLOW_CODE_PLAY_SPEED -> {
                bundle?.let {
                    // Falls back to 1x when the key is missing; the barrage scroll speed is scaled
                    // by the same factor as playback.
                    val speed = it.getFloat("play_speed", 1f)
                    Tracker4Flow.clickSpeed(speed)
                    mBarrageView.setScrollSpeedFactor(speed)
                }
            }
            // barrage status changed
            UIEventKey.FLOW_CODE_BARRAGE_CHANGE -> {
                bundle?.let {
                    // A missing status falls back to showing all barrage.
                    mBarrageView.setBarrageStatusName(it.getString("barrage_status") ?: BarrageStatus.ALL_BARRAGE.name)
                }
            }
            // toggle the chat panel
            UIEventKey.FLOW_CODE_CHAT_ICON_CLICK -> chatAction()
        }
    }

    private fun chatAction() {
        val root = view
        // With any other root type, the toggle does nothing and sends no events.
        if (root is ConstraintLayout) {
            // Pre-toggle notice: before_chat_status is true and chat_status still holds the old
            // state.
            postChatChange(true)
            val changeBounds = ChangeBounds()
            changeBounds.duration = 200
            changeBounds.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // Flipped here so that the following postChatChange(false) reports the new
                    // state.
                    chatViewExpanded = !chatViewExpanded
                    postChatChange(false)
                    Tracker4Flow.reportChatIconClick(chatViewExpanded)
                }
            })

            val cs = ConstraintSet()
            cs.clone(root)
            // Collapsed: the start constraint is cleared and the end is tied to the parent's end,
            // pulling the list inside the right edge. Expanded: the end is cleared and the start
            // is tied to the parent's end, pushing it just past the edge.
            val from = if (chatViewExpanded) ConstraintSet.END else ConstraintSet.START
            val to = if (chatViewExpanded) ConstraintSet.START else ConstraintSet.END
            cs.clear(mFlowChatView.id, from)
            cs.connect(mFlowChatView.id, to, ConstraintSet.PARENT_ID, ConstraintSet.END)

            // Must come before applyTo so that ChangeBounds animates from the old constraints to
            // the new ones.
            TransitionManager.beginDelayedTransition(root, changeBounds)
            cs.applyTo(root)
            videoAnim()
        }
    }

    private fun videoAnim() {
        if (videoAnimator == null) {
            // For example, a 1920 px video with a 720 px chat animates from 1920 to 1200.
            videoAnimator = ValueAnimator.ofInt(originVideoWidth, originVideoWidth - chatWidth)
            videoAnimator?.addUpdateListener { anim ->
                val lp = mVideoContainer?.layoutParams
                val value = anim.animatedValue
                if (value is Number) {
                    lp?.width = value.toInt()
                    mVideoContainer?.layoutParams = lp
                }
            }
            videoAnimator?.interpolator = LinearInterpolator()
            videoAnimator?.duration = 200
        }
        // The flag still holds the old state here: when expanded, the video widens back to full
        // width; when collapsed, it narrows.
        if (chatViewExpanded) {
            videoAnimator?.reverse()
        } else {
            videoAnimator?.start()
        }
    }

    private fun postChatChange(beforeChat: Boolean) {
        notifyComponentEvent(UIEventKey.FLOW_CODE_CHAT_STATUS, Bundle().apply {
            putBoolean("before_chat_status", beforeChat)
            putBoolean("chat_status", chatViewExpanded)
        })
    }

    override fun loadMessage(chatVM: ChatVM?) {
        LiveLog.record(TAG, "loadMessage")
        // The view-model chat is cleared first, then the barrage and chat views are wired;
        // clearChat is a no-op in this class.
        chatVM?.clearChat()
        initBarragePBParam(chatVM)
        initChatPBParam(chatVM)
        clearChat()
    }

    private fun initChatPBParam(chatVM: ChatVM?) {
        context.let {
            it as FragmentActivity
            // Scoped to the activity, so repeated loadMessage calls reuse the same view model.
            val pbViewModel = ViewModelProviders.of(it).get(FlowChatPlaybackViewModel::class.java)
            pbViewModel.initChatVM(chatVM, statusGetter)
            val pbChatAdapter = FlowPlaybackMessageAdapter(it)
            // Chat and barrage each get their own DispensePlaybackHelper.
            pbChatAdapter.setIDispenseHelper(DispensePlaybackHelper())
            mFlowChatView.initPBParam(pbViewModel, pbChatAdapter)
        }
    }

    override fun clearChat() {
        // ignore
    }

    private fun initBarragePBParam(chatVM: ChatVM?) {
        if (context is FragmentActivity) {
            context.let {
                it as FragmentActivity
                val pbBarrageViewModel = ViewModelProviders.of(it).get(BarragePlaybackViewModel::class.java)
                pbBarrageViewModel.setPlayerStatusGetter(statusGetter)
                pbBarrageViewModel.initDisposables(chatVM)
                mBarrageView.initPBParam(pbBarrageViewModel, DispensePlaybackHelper())
            }
        }
    }
}
