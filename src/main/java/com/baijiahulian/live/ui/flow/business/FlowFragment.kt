/*
 * Hosts the live-room screen, where video, chat, barrage, link-mic and the control panel with its
 * toolbars share one layout. View models are taken from the host activity, so room state, chat,
 * barrage and interactive views are shared with other users of that activity. Room LiveData drives
 * coins, panel hiding and link-mic start and end. Chat and link-mic panels slide horizontally
 * through two ObjectAnimators whose frame offsets also resize the video container; the chatAnim
 * and linkAnim states make one slide wait until the other finishes. Screenshots go through a
 * storage permission request before snapshotting the player view.
 */
package com.baijiahulian.live.ui.flow.business

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.business.view.FlowCoinView
import com.baijiahulian.live.ui.flow.business.view.FlowPermissionConstant
import com.baijiahulian.live.ui.flow.module.discuss.DispenseLiveHelper
import com.baijiahulian.live.ui.flow.module.discuss.barrage.BarrageLiveViewModel
import com.baijiahulian.live.ui.flow.module.discuss.chat.FlowChatLiveMessageAdapter
import com.baijiahulian.live.ui.flow.module.discuss.chat.FlowChatLiveViewModel
import com.baijiahulian.live.ui.flow.module.discuss.emoji.FlowEmojiFragment
import com.baijiahulian.live.ui.flow.module.linkmic.FlowLinkMicLayout
import com.baijiahulian.live.ui.flow.module.menu.MenuFeedbackImp
import com.baijiahulian.live.ui.flow.module.toolbar.LiveBottomToolBar
import com.baijiahulian.live.ui.flow.module.toolbar.LiveTopToolbar
import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.getHundredStringFormat
import com.baijiahulian.live.ui.flow.utils.ext.runScreenshotAnimation
import com.valravia.android.zenberix.common.discuss.barrage.BarrageView
import com.valravia.android.zenberix.common.discuss.chat.FlowChatView
import com.valravia.android.zenberix.common.discuss.listener.FlowMessageListener
import com.valravia.android.zenberix.common.discuss.utils.SendControlManager
import com.valravia.android.zenberix.common.menu.more.MenuFactory
import com.valravia.android.zenberix.common.menu.more.MenuMoreDialog
import com.valravia.android.zenberix.common.support.controller.ControlPanel
import com.valravia.android.zenberix.common.support.permission.IPermissionRequestCallBack
import com.valravia.android.zenberix.common.support.permission.PermissionsEntity
import com.valravia.android.zenberix.common.support.permission.RuntimePermissionManager
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment
import com.valravia.android.zenberix_basesdk.util.BitmapUtil
import com.valravia.android.zenberix_basesdk.util.FlavourViewBinder
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.imodels.IMessageModel
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import kotlin.math.abs

class FlowFragment : BaseFragment() {
    companion object {
        const val TAG = "FlowFragment"
    }

    private var mChatView: FlowChatView<IMessageModel>? = null
    private var mBarrageView: BarrageView? = null
    private var mLinkMicView: FlowLinkMicLayout? = null
    private var mLiveBottomToolBar: LiveBottomToolBar? = null
    //video
    private var videoContainer: FrameLayout? = null

    /**
     * Scoped to the activity, so every fragment or view that asks the same activity for
     * LiveRoomViewModel gets this same instance.
     */
    private val classRoomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * Finds the container on first read and caches it in videoContainer, which init also fills.
     * The !! throws if the layout has no view with that id.
     */
    val videoDisplayContainer: FrameLayout
        get() {
            if (videoContainer == null) {
                videoContainer = view.findViewById(R.id.fragment_live_flow_video_container)
            }
            return videoContainer!!
        }

    private val mInteractiveDisplayContainer: FrameLayout by lazy {
        view.findViewById<FrameLayout>(R.id.fl_live_flow_interactive_container)
    }

    val interactiveDisplayContainer: FrameLayout
        get() = mInteractiveDisplayContainer

    /**
     * Holds the fractional pixels that updateVideoContainerWidth could not apply yet, so sub-pixel
     * animation offsets add up instead of being lost.
     */
    private var widthOffsetRemainder = 0f

    /**
     * Adds the offset plus the carried remainder and applies only the whole part, because toInt
     * truncates toward zero. With offsets 0.4, 0.4 and 0.4 the steps are 0, 0 and 1, leaving 0.2.
     * With -1.3 the step is -1 and -0.3 is carried. Nothing happens while videoContainer is null.
     */
    private fun updateVideoContainerWidth(widthOffset: Float) {
        videoContainer?.let {
            val lp = it.layoutParams
            val total = widthOffset + widthOffsetRemainder
            val step = total.toInt()
            widthOffsetRemainder = total - step
            // Grows from the container's current measured width, not from the previous layout
            // params width.
            lp.width = it.width + step
            it.layoutParams = lp
        }
    }

    internal lateinit var screenshotPreview: ImageView

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_flow
    }

    /**
     * Binds the child views and connects chat and barrage to their activity-scoped view models.
     * Each part is skipped when its view is missing from the layout. The `context as
     * FragmentActivity` casts throw if the host is not a FragmentActivity.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        videoContainer = view.findViewById(R.id.fragment_live_flow_video_container)
        screenshotPreview = view.findViewById(R.id.flow_live_screenshot_preview)

        mChatView = view.findViewById(R.id.flow_chat_view)
        mBarrageView = view.findViewById(R.id.barrage_view)
        mLinkMicView = view.findViewById(R.id.flow_link_mic_view)
        //chat
        mChatView?.let {
            // Each chat view gets a fresh adapter and DispenseLiveHelper, while the view model
            // itself is shared through the activity.
            val viewModel = ViewModelProviders.of(context as FragmentActivity).get(FlowChatLiveViewModel::class.java)
            val mAdapter = FlowChatLiveMessageAdapter(requireContext())
            val iDispenseHelper = DispenseLiveHelper()
            mAdapter.setIDispenseHelper(iDispenseHelper)
            it.initLPParam(viewModel, mAdapter,messageListener)
            // The observer is owned by the activity, not the view, so it stays registered as long
            // as the activity does. initDisposables runs each time the room reports ready as true.
            classRoomViewModel.mRoomReadyLiveData.observe(context as FragmentActivity, Observer<Boolean> { roomReady ->
                if (roomReady) {
                    it.initDisposables()
                }
            })
            // Every notification refreshes the whole adapter and then scrolls the list to its last
            // message.
            viewModel.setMessageNotifyListener {
                (it.getMessageList())
                mAdapter.notifyDataSetChanged()
                it.smoothScrollToBottom()
            }
            // Registering the view as a lifecycle observer lets it follow this fragment's
            // lifecycle events.
            lifecycle.addObserver(it)
        }
        //barrage
        mBarrageView?.let {
            if (context is FragmentActivity) {
                val model = ViewModelProviders.of(context as FragmentActivity).get(BarrageLiveViewModel::class.java)
                // The live room is handed over immediately, but the chat disposables wait for the
                // ready signal, when liveRoom's chatVM is expected to be available.
                model.setLiveRoom(classRoomViewModel.liveRoom)
                classRoomViewModel.mRoomReadyLiveData.observe(context as FragmentActivity, Observer<Boolean> {
                    if (it) {
                        model.initDisposables(classRoomViewModel.liveRoom?.chatVM)
                    }
                })
                val disPenseHelper = DispenseLiveHelper()
                it.initLPParam(model, disPenseHelper)
            }
            lifecycle.addObserver(it)
        }

        mLinkMicView?.let {
            lifecycle.addObserver(it)
        }
        initListener()
    }

    /**
     * A single tap on chat and the link-mic callback both toggle the control panel. Nothing
     * happens while controlPanel is still null.
     */
    private fun initListener() {
        mChatView?.setOnSingleTapUpListener {
            controlPanel?.changePanel()
        }
        mLinkMicView?.setControlPanelCallback {
            controlPanel?.changePanel()
        }
    }

    //controlpanel
    private var controlPanel: ControlPanel? = null

    /**
     * Builds the control panel first, because the observers below and the link-mic animation path
     * use controlPanel and the toolbars it creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupControlPanel(view)
        // Reading liveTopToolBar here may create it lazily if setupControlPanel has not already
        // done so.
        classRoomViewModel.coinCountLiveData.observe(viewLifecycleOwner, Observer<Int> { coin ->
            liveTopToolBar.coinNumber = getHundredStringFormat(coin)
        })
        classRoomViewModel.mHideControlPanel.observe(viewLifecycleOwner, Observer<Boolean> { hide ->
            if (hide) {
                controlPanel?.hidePanel()
            }
        })
        // A null model ends link-mic and collapses its panel. A non-null model expands the panel
        // first and then starts the session. The type is Video only when rollingType equals
        // Video's type value; any other value, including unknown ones, falls back to Voice.
        classRoomViewModel.mMicLiveData.observe(viewLifecycleOwner, Observer<LPMicrollActiveUserModel> { microModel ->
            val microllType = if (microModel != null && microModel.rollingType == LPConstants.MicrollType.Video.type) {
                LPConstants.MicrollType.Video
            } else {
                LPConstants.MicrollType.Voice
            }
            if (microModel == null) {
                mLinkMicView?.endLinkMic()
                linkMic(false)
            } else {
                linkMic(true)
                mLinkMicView?.startLinkMic(microllType, microModel.microllId, microModel.mediaModels)
            }
        })
        // The binder is shared through the activity. It is given the interactive container and
        // reports its state and coin events back here.
        ViewModelProviders.of(requireActivity()).get(FlavourViewBinder::class.java).apply {
            inject(mInteractiveDisplayContainer)
            mViewState.observe(viewLifecycleOwner, Observer<Int?> {
                it?.let { s ->
                    if (s == 0) {
                        context?.toastCenter("互动结束")
                    }
                }
            })
            // Zero and negative counts are ignored. A positive count refreshes the total, plays
            // the add animation with that amount, calls resetCoin and reports it.
            addCoinEvent.observe(viewLifecycleOwner, Observer<Int> {
                if (it > 0) {
                    classRoomViewModel.updateCoinCount()
                    view.findViewById<FlowCoinView>(R.id.flow_live_coin_view).startAddAppear(it)
                    resetCoin()
                    Tracker4Flow.reportCoinAppearOptionCard(it)
                }
            })
        }
    }

    /**
     * Holds the link-mic state requested while the chat slide was running, replayed from the chat
     * animator's end callback.
     */
    private var tempLinkExpanded: Boolean = false
    /**
     * Holds the last linkMic request made while the link-mic animator was running. It is null when
     * nothing is waiting.
     */
    private var pendingLinkExpanded: Boolean? = null
    /**
     * Flips only in the link-mic animator's onAnimationEnd, so during a slide it still describes
     * the state before the slide.
     */
    private var linkMicViewExpanded: Boolean = false
    /**
     * Flips in the chat animator's end callback, so during a slide it still describes the state
     * before the slide.
     */
    private var chatViewExpanded = false
    /**
     * ANIM_ING marks a running slide and ANIM_DELAY a slide that waits for the other animator to
     * finish. Only the end callbacks put these back to ANIM_END.
     */
    private var chatAnim = FlowAnimState.ANIM_END
    private var linkAnim = FlowAnimState.ANIM_END
    /**
     * Built on first chat toggle. Its target and values are set on every run in onChatAction.
     */
    private val chatViewAnimator: ObjectAnimator by lazy {
        ObjectAnimator().setDuration(200).apply {
            this.setPropertyName("translationX")
            this.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                var lastAnimatedValue = Float.NaN // 记录上一次动画值，初始无效值为 NaN

                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    // The animator reports absolute translationX, but the link-mic panel and the
                    // video width need per-frame deltas, so each frame is turned into a difference
                    // from the previous value.
                    val animatedValue = valueAnimator.animatedValue
                    if (animatedValue is Float) {
                        // The first frame of a run has no previous value, so its offset is 0.
                        // Values 0, -30 and -80 give offsets 0, -30 and -50.
                        if (lastAnimatedValue.isNaN()) {
                            lastAnimatedValue = animatedValue
                        }
                        // 获取宽度变化量
                        val offset = animatedValue - lastAnimatedValue

                        // The link-mic panel moves by the same delta as the chat view, so both
                        // slide together while the video container resizes.
                        val blockLp = mLinkMicView
                        blockLp?.let {
                            blockLp.translationX += offset
                        }
                        // 改变 container 宽度
                        updateVideoContainerWidth(offset)

                        if (valueAnimator.animatedFraction < 1) { // 当前未完成，更新 lastAnimatedValue 的值
                            lastAnimatedValue = animatedValue
                        } else {
                            // Resetting to NaN at the final frame makes the next run begin from
                            // its own start value instead of this run's end.
                            lastAnimatedValue = Float.NaN // 当前已完成，lastAnimatedValue 设为无效值 NaN
                        }
                    }
                }
            })
            this.addListener(object : Animator.AnimatorListener {
                // State is updated only here, so the flags and tracker report reflect a slide that
                // reached its end.
                override fun onAnimationEnd(animation: Animator) {
                    chatAnim = FlowAnimState.ANIM_END
                    // A link-mic change that arrived while chat was sliding is replayed now.
                    // chatAnim is already ANIM_END, so linkMic no longer defers it.
                    if (linkAnim == FlowAnimState.ANIM_DELAY) {
                        linkMic(tempLinkExpanded)
                    }
                    chatViewExpanded = !chatViewExpanded
                    mLiveBottomToolBar?.setChatViewExpanded(chatViewExpanded)
                    controlPanel?.apply {
                        // The toolbar lock is passed the opposite of the new chat state.
                        handleToolbarLock(!chatViewExpanded)
                    }
                    Tracker4Flow.reportChatIconClick(chatViewExpanded)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }
    /**
     * Like the chat animator, but only the video container width follows the delta. The link-mic
     * panel itself is this animator's target.
     */
    private val linkMicAnimator: ObjectAnimator by lazy {
        ObjectAnimator().setDuration(200).apply {
            this.setPropertyName("translationX")
            this.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                var lastAnimatedValue = Float.NaN // 记录上一次动画值，初始无效值为 NaN

                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val animatedValue = valueAnimator.animatedValue
                    if (animatedValue is Float) {
                        if (lastAnimatedValue.isNaN()) {
                            lastAnimatedValue = animatedValue
                        }
                        // 获取宽度变化量
                        val offset = animatedValue - lastAnimatedValue
                        // 改变 container 宽度
                        updateVideoContainerWidth(offset)

                        // Reads the fraction from the animator that owns this listener through the
                        // apply receiver. Since both refer to the same instance, this is
                        // equivalent to the chat listener's use of valueAnimator.
                        if (this@apply.animatedFraction < 1) { // 当前未完成，更新 lastAnimatedValue 的值
                            lastAnimatedValue = animatedValue
                        } else {
                            lastAnimatedValue = Float.NaN // 当前已完成，lastAnimatedValue 设为无效值 NaN
                        }
                    }
                }
            })
            this.addListener(object : Animator.AnimatorListener {
                // Runs the replays in order: the stored link-mic request first, then a chat toggle
                // that was deferred while this slide ran.
                override fun onAnimationEnd(animation: Animator) {
                    linkAnim = FlowAnimState.ANIM_END
                    linkMicViewExpanded = !linkMicViewExpanded
                    // The pending value is cleared before linkMic runs, so a new request stored
                    // during a replayed run is not lost.
                    pendingLinkExpanded?.let {
                        pendingLinkExpanded = null
                        linkMic(it)
                    }
                    if (chatAnim == FlowAnimState.ANIM_DELAY) {
                        bottomToolbarActionListener.onChatAction()
                    }
                    LiveLog.record(TAG, "linkMicAppear:linkMicExpanded-$linkMicViewExpanded")
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }
    /**
     * Expanded slides the panel left by its width and collapsed slides it right by its width,
     * starting from its current translationX.
     */
    internal fun linkMic(linkExpanded: Boolean) {
        LiveLog.record(TAG, "linkMic:linkExpanded-$linkExpanded")
        // Ignores calls whose requested state matches the current one, after replacing a request
        // that waits for the chat slide. linkMicViewExpanded changes only at animation end, so the
        // last call made during a run is kept and replayed from the link-mic animator's
        // onAnimationEnd.
        if (linkMicAnimator.isRunning) {
            pendingLinkExpanded = linkExpanded
            return
        }
        // Returns when the request equals the current state. For example, with linkMicViewExpanded
        // false and linkExpanded false, nothing moves.
        if ((linkExpanded and linkMicViewExpanded) or (!linkMicViewExpanded and (!linkExpanded))) {
            if (linkAnim == FlowAnimState.ANIM_DELAY) tempLinkExpanded = linkExpanded
            return
        }
        // When chat is mid-slide the request is parked, and chat's onAnimationEnd calls linkMic
        // again with tempLinkExpanded.
        if (chatAnim == FlowAnimState.ANIM_ING) {//if chatView is animating wait for chatView end
            tempLinkExpanded = linkExpanded
            linkAnim = FlowAnimState.ANIM_DELAY
            return
        }
        // Marked as running before the target check, so a chat toggle made now is deferred even if
        // mLinkMicView is null.
        linkAnim = FlowAnimState.ANIM_ING
        mLinkMicView?.let {
            linkMicAnimator.setTarget(it)
            linkMicAnimator.setFloatValues(it.translationX, it.translationX - it.width)
            if (linkExpanded) {
                linkMicAnimator.setFloatValues(it.translationX, it.translationX - it.width)
                linkMicAnimator.start()
            } else {
                linkMicAnimator.setFloatValues(it.translationX, it.translationX + it.width)
                linkMicAnimator.start()
            }
        }
    }

    /**
     * Attaches the lazily built top toolbar and a new bottom toolbar to the panel, then copies the
     * bottom toolbar's current barrage status to the barrage view. It depends on mBarrageView and
     * videoContainer set in init; the null-safe calls skip them otherwise.
     */
    private fun setupControlPanel(contentView: View) {
        controlPanel = contentView.findViewById<ControlPanel>(R.id.flow_control_panel).apply {
            setTopToolBar(liveTopToolBar)
            setBottomToolbar(LiveBottomToolBar(requireContext())
                    .apply { setActionListener(bottomToolbarActionListener) }
                    .apply { setMessageListener(messageListener) })
            setGestureActionListener(gestureActionListener)
        }
        (controlPanel?.bottomToolbar as? LiveBottomToolBar)?.let {
            mLiveBottomToolBar = it
            mBarrageView?.setBarrageStatusName(it.getBarrageStatus().name)
        }
        videoContainer?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Touches on the video area go to the panel's gesture interceptor. Without a panel
                // the method returns false, leaving the touch unconsumed.
                return controlPanel?.registerGestureInterceptor(event, v) ?: false
            }
        })
    }

    /**
     * 顶部工具栏监听
     * */
    private val topToolbarActionListener = object : LiveTopToolbar.ActionListener {
        override fun onBackAction() {
            Tracker4Flow.clickBack()
            requireActivity().finish()
        }

        // Any dialog already shown under MenuMoreDialog.TAG is removed first, so only one is
        // shown. Each MenuFactory flag is true only when the router bridge exists and reports that
        // support.
        override fun onMoreToolsAction() {
            controlPanel?.hidePanel()
            Tracker4Flow.clickMore()
            requireActivity().removeFragment(MenuMoreDialog.TAG)
            MenuFactory.isSupportShare = classRoomViewModel.geLiveRoomRouterBridge()?.isSupportShare == true
            MenuFactory.isSupportAirPlay = classRoomViewModel.geLiveRoomRouterBridge()?.isSupportAirplay == true
            MenuFactory.isSupportCallServicePhone = classRoomViewModel.geLiveRoomRouterBridge()?.isSupportCallServicePhone == true
            requireActivity().showDialogFragment(MenuMoreDialog(MenuFeedbackImp()), MenuMoreDialog.TAG)
        }
    }

    /**
     * 底部工具栏监听
     * */
    private val bottomToolbarActionListener = object : LiveBottomToolBar.ActionListener {
        override fun onRefreshAction() {
            classRoomViewModel.performRefresh()
        }

        override fun onMarkAction() {
            controlPanel?.resetHidePanelMessage()
            classRoomViewModel.performAddMark()
            Tracker4Flow.clickMark()
        }

        // Screenshots need the class to have started; otherwise a hint toast is shown instead.
        override fun onScreenshotAction() {
            controlPanel?.hidePanel()
            if (classRoomViewModel.isClassStarted()) {
                performScreenshot()
            } else {
                requireContext().toastCenter(R.string.flow_screenshot_lesson_not_start_hint)
            }
        }

        // Ignored while chat is already sliding. During a link-mic slide the toggle is marked
        // ANIM_DELAY, and the link-mic animator's end callback calls this method again.
        override fun onChatAction() {
            if (chatViewAnimator.isRunning) return
            if (linkAnim == FlowAnimState.ANIM_ING) {//linkMicView is animating
                chatAnim = FlowAnimState.ANIM_DELAY
                return
            }
            chatAnim = FlowAnimState.ANIM_ING
            // Receives the state before the toggle, because chatViewExpanded flips only when the
            // slide ends.
            mLiveBottomToolBar?.setChatVis(chatViewExpanded)
            controlPanel?.hidePanel()
            mChatView?.let {
                chatViewAnimator.setTarget(it)
                // An expanded chat slides right by its width to close; a collapsed one slides left
                // by its width to open.
                if (chatViewExpanded) {
                    chatViewAnimator.setFloatValues(it.translationX, it.translationX + it.width)
                    chatViewAnimator.start()
                } else {
                    chatViewAnimator.setFloatValues(it.translationX, it.translationX - it.width)
                    chatViewAnimator.start()
                }
            }
        }

        override fun onBarrageChanged(enumName: String) {
            controlPanel?.resetHidePanelMessage()
            mBarrageView?.setBarrageStatusName(enumName)
        }

        // While the quick-reply popup is showing the panel is held visible; when it closes, the
        // auto-hide is restarted.
        override fun onQuickReplyPopupShowChanged(show: Boolean) {
            if (show) {
                controlPanel?.holdPanelShow()
            } else {
                controlPanel?.resetHidePanelMessage()
            }
        }
    }

    /**
     * Scroll distance accumulated across calls until it reaches one volume step.
     */
    private var volumeScrolledHeight = 0f
    /**
     * 各种手势的监听
     * */
    private val gestureActionListener = object : ControlPanel.GestureActionListener {
        override fun onDoubleTap() {
            super.onDoubleTap()
        }

        // A step counts once the absolute accumulated distance reaches scrollArea divided by the
        // maximum volume. With scrollArea 600 and a maximum of 15, three scrolls of 15 reach 45 ≥
        // 40, so rate is true and the sum resets. The sign of this call's yDistance is passed
        // along with rate.
        override fun onVolumeScroll(yStart: Float, yEnd: Float, yDistance: Float, scrollArea: Int) {
            volumeScrolledHeight += yDistance
            val rate = abs(volumeScrolledHeight) >= scrollArea / classRoomViewModel.getMaxVolume()
            if (rate) {
                volumeScrolledHeight = 0f
            }
            val currentVolume = classRoomViewModel.adjustAndGetCurrentVolume(yDistance < 0, rate)
            controlPanel?.updateVolumeProgress(currentVolume, classRoomViewModel.getMaxVolume())
        }

        override fun onPanelStateChange(show: Boolean) {
            super.onPanelStateChange(show)
            Tracker4Flow.clickToolbar(show)
        }

        override fun onLockClick(isSelected: Boolean) {
            super.onLockClick(isSelected)
            Tracker4Flow.clickLockScreen(isSelected)
        }
    }

    /**
     * 顶部工具栏
     * */
    private val liveTopToolBar by lazy {
        // Created on first access, which is either setupControlPanel or the coin observer. The
        // coin view depends on the room parameters, and a missing parameter means false.
        LiveTopToolbar(requireContext()).apply {
            setActionListener(topToolbarActionListener)
            showCoinViewIfSupport(classRoomViewModel.getRoomParam()?.isSupportGold ?: false)
            roomTitle = classRoomViewModel.roomTitle
        }
    }

    /**
     * 讨论组件适配器增加的消息监听
     * */

    val messageListener = object : FlowMessageListener {
        override fun getQuickReplyList(): MutableList<String>? {
            // Gives null when the room or its reply list is missing, and otherwise a mutable copy
            // of the list.
            return classRoomViewModel.liveRoom?.shortcutReply?.toMutableList()
        }

        override fun getFlowEmojiFragment(): Fragment {
            return FlowEmojiFragment.newInstance()
        }

        // A null fragment is ignored, and the fragment must be a FlowEmojiFragment or the cast
        // throws. A selection is sent only when the model is non-null and SendControlManager
        // allows sending. The key is wrapped in brackets, so key "smile" with empty text sends
        // "[smile]" as both the text and the key. The panel is hidden, the send is reported, and
        // the picker is dismissed.
        override fun setOnEmojiSelected(fragment: Fragment?, dismiss: () -> Unit) {
            fragment?.apply {
                (this as FlowEmojiFragment).setOnSelectCallback { expressionModel, source, recentIndex ->
                    if (expressionModel != null && SendControlManager.instance.checkCanSend(this@FlowFragment.context)) {
                        classRoomViewModel.liveRoom?.chatVM?.sendEmojiMessage(
                                if (TextUtils.isEmpty(expressionModel.text)) "[" + expressionModel.key + "]"
                                else expressionModel.text, "[" + expressionModel.key + "]", source
                        )
                        classRoomViewModel.hideControlPanel()
                        Tracker4Flow.clickChatEmojiSend(expressionModel.key, recentIndex == 0)
                        dismiss()
                    }
                }
            }
        }

        override fun sendMessage(message: String) {
            classRoomViewModel.liveRoom?.chatVM?.sendMessage(message)
        }

        /**
         * 给讨论组件的通知-隐藏工具栏
         * */
        override fun hideControlPanel() {
            classRoomViewModel.hideControlPanel()
        }
    }

    //截图--start
    /**
     * 截图操作
     * */
    private fun performScreenshot() {
        // Declared before the request so the callback lambdas can reach the manager and recycle it
        // after either outcome.
        var runtimePermission: RuntimePermissionManager? = null
        runtimePermission = RuntimePermissionManager.requestPermission(
                PermissionsEntity.PermissionBuild(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), FlowPermissionConstant.WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
                        .necessary(true)
                        .title("存储权限")
                        .addRequestCallBack(object : IPermissionRequestCallBack {
                            override fun onPermissionGainedSuccess(requestCode: Int) {
                                Tracker4Flow.clickSnapshot(true)
                                // The snapshot source is the container's first child. If it is
                                // absent, the class-not-started hint is shown. If it is a view
                                // other than LPPlayerView, nothing is captured. Either way,
                                // recycle still runs.
                                val child = videoContainer?.getChildAt(0)
                                if (child != null) {
                                    if (child is LPPlayerView) {
                                        child.takeSnapshot(object : OnSnapshotFinishListener {
                                            override fun onFinish(bitmap: Bitmap) {
                                                // The preview animation is posted to the preview's
                                                // thread. Saving then needs the host activity, so
                                                // after the fragment detaches the image is shown but
                                                // not saved.
                                                screenshotPreview.post {
                                                    screenshotPreview.runScreenshotAnimation(bitmap)
                                                }
                                                val hostActivity = activity ?: return
                                                // The bitmap is saved as a JPEG. The success flag
                                                // picks the toast text, which is posted through the
                                                // player view.
                                                val isSaveSuccess: Boolean = BitmapUtil.saveImage(hostActivity, "gaotu", bitmap, Bitmap.CompressFormat.JPEG)
                                                child.post {
                                                    context?.toastCenter(if (isSaveSuccess) R.string.flow_screenshot_saved else R.string.flow_screenshot_failed)
                                                }
                                            }
                                        })
                                    }
                                } else {
                                    context?.toastCenter(R.string.flow_screenshot_lesson_not_start_hint)
                                }
                                runtimePermission?.recycle(this@FlowFragment)
                            }

                            // A denied permission is reported and the manager recycled, with no
                            // toast.
                            override fun onPermissionGainedFailed(requestCode: Int) {
                                Tracker4Flow.clickSnapshot(false)
                                runtimePermission?.recycle(this@FlowFragment)
                            }
                        })
                        .build()
                , this)
    }
    //截图--end
}
