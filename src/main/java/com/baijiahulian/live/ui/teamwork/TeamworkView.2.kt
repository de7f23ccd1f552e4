package com.baijiahulian.live.ui.teamwork

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.teamwork.controller.ControllerView
import com.baijiahulian.live.ui.teamwork.guide.GuideView
import com.baijiahulian.live.ui.teamwork.loading.LoadingView
import com.baijiahulian.live.ui.teamwork.notification.ClassAchievementView
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.toolbox.ToolBoxView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.chat.AvatarChatView
import com.baijiahulian.live.ui.teamwork.tutorial.microphone.TeamworkVoiceMicrophoneFragment
import com.baijiahulian.live.ui.utils.QueryPlus
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPConstants.WaitType
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.listener.OnRoomTypeChangeListener
import com.zenberix.livecore.models.imodels.IUserModel

/**
 * 小组直播间Container主页面
 */
class TeamworkView : TeamworkBaseLiveRoomView, LifecycleObserver {
    private var alarmClockViewFl: AlarmClockContainer? = null
    /**
     * Cleared in showReplaceRoom together with cast-screen mode.
     */
    private var isLaunchSuccess = false
    private var isOpenCastScreenMode = false
    private var onTeamworkReplaceRoomListener: (() -> Unit)? = null
    private var shouldShowTechSupport = false

    //页面控件
    private val queryPlus: QueryPlus = QueryPlus.with(this)
    private lateinit var teammatesView: TeammatesView
    private lateinit var controllerView: ControllerView
    private lateinit var toolBoxView: ToolBoxView

    private lateinit var chatView: AvatarChatView

    private var alarmClockView: AlarmClockView? = null
    private var upDownBellView: UpDownBellView? = null
    private lateinit var classAchievementView: ClassAchievementView

    private lateinit var roomTypeChangeListener: OnRoomTypeChangeListener

    private var teamworkId: String? = null
    private var teamworkGroupId: String? = null

    private fun getLoadingView(): LoadingView {
        return LoadingView(context).also {
            it.setTechSupportVisibility(shouldShowTechSupport)
            it.setErrorListener { error -> showError(error) }
            it.setBackListener { showExit() }
            it.setLaunchSuccessListener {
                navigateToMain()
            }
            // After a downlink switch the teammates view is refreshed with the new TCP state.
            it.setSwitchDownLinkTypeListener {
                notifySwitchDownLinkType()
                notifyTCPState()
            }
            queryPlus.id(R.id.view_teamwork_loading)
                    .viewT<FrameLayout>().addView(it, FrameLayout.LayoutParams(-1, -1))
        }
    }

    private fun notifyTCPState() {
        teammatesView.notifyTCPState()
    }

    private fun removeLoadingView() {
        // Only a LoadingView in the first slot is released and cleared. Any other child is left in
        // place.
        val view = queryPlus.id(R.id.view_teamwork_loading).viewT<FrameLayout>().getChildAt(0)
        if (view != null && view is LoadingView) {
            // release() runs before removal so the view can drop its room callbacks while still
            // attached.
            view.release()
            queryPlus.id(R.id.view_teamwork_loading).viewT<FrameLayout>().removeAllViews()
        }
    }

    /**
     * 注册回调
     */
    private fun registerCallbacks() {

        // Opening the message input always closes the quick-reply box.
        toolBoxView.setSendMessageBoxOption {
            navigateToMessageInput()
            quickReplyOption(false)
        }
        toolBoxView.setQuickReplyBoxOption { isOpen -> quickReplyOption(isOpen) }

        chatView.setShowBigPicListener { url -> showBigChatPic(url) }

        controllerView.setTopBackListener { showExit() }
        // Toggling teacher-only messages also closes the quick-reply box.
        controllerView.setTopOnlyShowTeacherMsgListener { aBoolean ->
            chatView.onlyShowTeacherMessage(aBoolean)
            quickReplyOption(false)
        }
        controllerView.setTopShowExtraDialogListener {
            navigateToMenu(true)
        }
        controllerView.setBottomRefreshListener {
            doReEnterRoom()
        }
        controllerView.setBottomSwitchFullScreenMode { isFullScreen -> enableFullScreenMode(isFullScreen) }
        controllerView.setControlToastListener { msg, _ ->
            UIToastUtil.showToast(this@TeamworkView.context, msg)
        }
        controllerView.setRightSnapShotListener {
            snapshot("gaotuketang")
        }
        controllerView.setRightShowMarkOptionListener {
            showMarkOption()
        }
    }

    private fun enableFullScreenMode(isFullScreen: Boolean) {
        val layoutFl = queryPlus.id(R.id.view_teamwork_container).viewT<ConstraintLayout>()
        val rightFl = queryPlus.id(R.id.view_teamwork_right_container).viewT<ConstraintLayout>()
        if (isFullScreen) {
            val layoutParams = layoutFl.layoutParams as ConstraintLayout.LayoutParams
            // Full screen hides the right column, so the container uses 4:3. The normal layout
            // below uses 16:9 beside that column.
            layoutParams.dimensionRatio = "4:3"
            rightFl.visibility = View.GONE
            liveRoom?.player?.goneVideoView()
        } else {
            val layoutParams = layoutFl.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = "16:9"
            rightFl.visibility = View.VISIBLE
            liveRoom?.player?.visibilityVideoView()
        }
        // Deferred with post() so the measured size is read after the layout pass that applies the
        // new ratio and visibility. Reading it synchronously would give the old dimensions.
        post {
            computeLayoutParams(measuredWidth, measuredHeight)
        }
    }


    /**
     * inSampleSize divides each side, so divide = 2 turns an 800x600 resource into 400x300.
     * BitmapFactory rounds other values down to a power of two and treats values below 1 as 1.
     * RGB_565 uses 2 bytes per pixel and drops alpha.
     */
    private fun getBitmapDrawables(res: Int, divide: Int): BitmapDrawable {
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        opts.inJustDecodeBounds = false
        opts.inSampleSize = divide
        return BitmapDrawable(resources, BitmapFactory.decodeResource(resources, res, opts))
    }

    fun enterRoom(roomId: Long, sign: String, partnerId: String?, enterUser: IUserModel, roomParam: LiveSDKWithUI.LPRoomParam, teamworkId: String?, teamworkGroupId: String?) {
        this.roomId = roomId
        this.sign = sign
        this.partnerId = partnerId
        // The caller must pass a LiveSDKWithUI.LiveRoomUserModel. Any other IUserModel throws
        // ClassCastException here.
        this.enterUser = enterUser as LiveSDKWithUI.LiveRoomUserModel
        this.teamWorkRoomParam = roomParam
        this.teamworkId = teamworkId
        this.teamworkGroupId = teamworkGroupId

        // The loading view is created first because LiveSDK.enterRoom takes it as a listener. It
        // only receives the returned room afterwards.
        val loadingView = getLoadingView()

        this.teamWorkLiveRoom = LiveSDK.enterRoom(context, roomId, enterUser.number,
                enterUser.name, enterUser.actualName, enterUser.type, enterUser.avatar, sign, partnerId, teamworkId, teamworkGroupId, loadingView)
        loadingView.setLiveRoom(this.teamWorkLiveRoom)
        // liveRoom and teamWorkLiveRoom refer to the same room from here on.
        this.liveRoom = this.teamWorkLiveRoom
        // Lifecycle events reach this view only when hosted by an AppCompatActivity. Other hosts
        // get no observer.
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).lifecycle.addObserver(this as LifecycleObserver)
        }
        // A skin-package logo takes precedence over the flavor default.
        val logoRes = roomParam.skinPackage?.get("live_new_logo")
        if (logoRes != null) {
            queryPlus.id(R.id.view_teamwork_xs_logo).view().setBackgroundResource(logoRes)
        } else {
            queryPlus.id(R.id.view_teamwork_xs_logo).view().setBackgroundResource(ResFlavorManager.getLiveVideoLogo())
        }
    }

    /**
     * do off line，网络断开的时候，关闭聊天列表 & reset state
     */
    override fun doOffLine() {
        chatView.doPause()
        controllerView.networkChange(true)
    }

    /**
     * do on line，网络连接的时候，开启聊天列表 & reset state
     */
    override fun doOnLine() {
        controllerView.networkChange(false)
    }

    /**
     * 开始上课
     */
    override fun doClassStart() {
        chatView.enterMessageModel()
        controllerView.setTopClassIsStartState()
        controllerView.hideController()
        // Starting class clears the course-over flag set by an earlier class end.
        isCourseOver = false
    }

    /**
     * 重新进入房间
     */
    override fun doReEnterRoom() {
        showWaitLoading(WaitType.normal)
        if (isNetworkAvailable) {
            // Requires the context to be an Activity. runOnUiThread runs at once when already on
            // the UI thread and posts otherwise.
            val context = context as Activity
            context.runOnUiThread {
                // An Alone room is replaced entirely. Other room types clear chat and controller
                // state and reconnect only the socket.
                if (liveRoom?.roomType == LPConstants.LPRoomType.Alone) {
                    showReplaceRoom()
                } else {
                    doClassReset()
                    liveRoom?.reConnectOnlySocket()
                }
            }
        } else {
            // The loading shown above is hidden again on the offline path before the message
            // appears.
            hideWaitLoading()
            showMessage(forbiddenMessages["20"]!!)
        }
    }

    /**
     * 网络切换
     */
    override fun notifySwitchDownLinkType() {
        liveRoom?.changeLessLinkLossPacket()
    }

    /**
     * 重置聊天列表
     */
    private fun doClassReset() {
        chatView.clearMessages()//clear messages
        chatView.getLastMessage(0)

        controllerView.reset()
    }

    /**
     * The switch flags are reset before anything else, so callbacks fired during teardown see a
     * room that is not launched.
     */
    private fun showReplaceRoom() {
        isLaunchSuccess = false
        isOpenCastScreenMode = false

        showMessage(context.getString(R.string.live_room_switch))
        showWaitLoading(WaitType.Switch_Class)

        removeFragment(ErrorFragment.TAG)

        removeStartTalk()
        removeFragment(MessageSentFragment.TAG)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(TeamworkVoiceMicrophoneFragment.TAG)
        removeFragment("QuickReplyTeamFragment")

        removeLoadingView()

        (this.context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        if (globalPresenter != null) {
            globalPresenter!!.destroy()
        }
        // The countdown is cancelled only when both the clock view and its container exist.
        if (alarmClockView != null && alarmClockViewFl != null) {
            if (alarmClockView != null) {
                alarmClockView?.cancelCountTime()
            }
        }
        onTeamworkReplaceRoomListener?.invoke()
    }

    override fun setLiveRoom(liveRoom: LiveRoom?) {
        super.setLiveRoom(liveRoom)

        // roomTypeChangeListener is lateinit and must be assigned before this runs, or reading it
        // throws. teamWorkLiveRoom must be non-null for the next line.
        teamWorkLiveRoom?.setOnRoomTypeChangeListener(roomTypeChangeListener)
        teamWorkLiveRoom!!.setOnLiveRoomListener(SetLiveRoomListener(this))
    }

    private fun initOtherViews() {
        controllerView.setLiveRoom(teamWorkLiveRoom)
        val listener = this as LiveRoomRouterListener
        controllerView.setRouterListener(listener)
        chatView.setLiveRoom(teamWorkLiveRoom)
        upDownBellView?.setLiveRoom(teamWorkLiveRoom)
        upDownBellView?.setRouter(listener)
        classAchievementView.setLiveRoom(teamWorkLiveRoom)
        classAchievementView.setRouter(listener)
        // 引导页只在家长房间首次进入时展示一次
        if (!SharedPreferencesUtil.getInstance().getBoolean(context, "guide_view_show", false)) {
            if (liveRoom!!.isParentRoom) {
                SharedPreferencesUtil.getInstance().putData(context, "guide_view_show", true)
                val guideView = GuideView(context)
                queryPlus.id(R.id.view_teamwork_guide)
                        .viewT<FrameLayout>().addView(guideView, FrameLayout.LayoutParams(-1, -1))
            }
        }
    }

    override fun initPreLoad() {
        if (preLoadListener != null) {
            val message = context.getString(R.string.live_loading)
            showMessage(message)
            this.roomId = preLoadListener!!.roomId
            this.sign = preLoadListener!!.sign
            this.partnerId = preLoadListener!!.partnerId
            this.enterUser = preLoadListener!!.enterUser as LiveSDKWithUI.LiveRoomUserModel

            presenter = LiveRoomPresenter(context, this)
            presenter.initPreLoad(roomId!!, enterUser!!)
            loadingView.setLiveRoom(liveRoom)
        }
    }

    override fun destroyPreLoad() {
        if (preLoadListener != null) {
            preLoadPresenter?.onActivityMode()
            showWaitLoading(WaitType.destroyPreLoad)
        }
    }

    /**
     * define chatRoom message listener
     */
    override fun onReceiveChatMessage(imMessage: IMessageModel) {
        chatView.onMessage(imMessage)
    }

    /**
     * on teacher go to room
     */
    override fun onTeacherGoToClass() {
        chatView.onTeacherGoToClass()
        controllerView.setTopClassIsStartState()
    }


    /**
     * 关闭摄像头
     */
    fun initPhysical() {
        if (isPhysical) {
            controllerView.disablePhysical()
        } else {
            controllerView.checkAndDisablePhysical()
        }
    }

    /**
     * 剧场模式
     */
    fun initIsOnlyShowVideo() {
        if (isOnlyShowVideo) {
            controllerView.onlyShowVideoView()
        }
    }

    /**
     * 接受老师消息
     *
     * @param result 1 已打开 否则 关闭
     */
    fun receiveTeacherOpenCastScreen(result: Int) {
        // 1 opens cast-screen mode; any other value closes it.
        receiveOpenCastScreen(result == 1)
    }

    /**
     * 切换页面
     *
     * @param lessonUrl    课件url
     * @param paramsJson    参数
     * @param fragmentName 跳转哪个页面
     */
    override fun switchPage(lessonUrl: String?, paramsJson: String?, fragmentName: String) {
        // An existing answer fragment is removed before the new page is loaded, so only one
        // instance is shown.
        if (curFragment is TeamworkAnswerNewFragment) {
            curFragment = null
            fRemove(TeamworkAnswerNewFragment.TAG)
        }
        toolBoxView.switchPage(askQuestionBoxFl, lessonUrl, fragmentName)
        answerNewFragment.switchPage(lessonUrl, fragmentName, paramsJson)
        curFragment = answerNew
        showFragment(TeamworkAnswerNewFragment.TAG)
        teamworkAnswerNew.content_et?.requestFocus()
    }

    /**
     * 接受老师消息
     */
    override fun receiveSwitchPage() {
        TeamworkAnswerNewFragment.reset()
        teamworkAnswerNew.start()
        if (!isSelectAtPersonRetAns) {
            teamworkAnswerNew.sendReplyTeacherPageSwitch()
        }
    }

    /**
     * 接受老师消息
     *
     * @param result 3：禁言  否则 取消禁言
     */
    fun receiveForbidTalk(result: Int) {
        // 3 forbids talking; any other value lifts the ban.
        teamworkAnswerNew.switchForbidTalk(result == 3)
        teamworkAnswerNew.sendReplyTeacherForbidTalk()
        answerNewFragment.sendReplyTeacherForbidTalk()
    }

    /**
     * 老师音频开始发言
     *
     * @param teacherId 老师 id
     */
    override fun callUpTeacher(teacherId: Long) {
        callRollCallUp()
        // globalPresenter must be set here. Unlike onLateSign(), this handler does not null-check
        // it and throws if it is absent.
        globalPresenter!!.callUp(teacherId.toString())
    }

    /**
     * 老师音频结束发言
     *
     * @param teacherId 老师 id
     */
    override fun callStopUpTeacher(teacherId: Long) {
        removeTeacherCalledUpView()
        globalPresenter!!.callStopUp(teacherId.toString())
    }

    /**
     * 授权音频
     *
     * @param teacherId 老师 id
     */
    override fun authorizeAudio(teacherId: Long) {
        removeTeacherCalledUpView()
        globalPresenter!!.authorizeAudio(teacherId.toString())
    }

    /**
     * 取消授权音频
     *
     * @param teacherId 老师 id
     */
    override fun cancelAuthorizeAudio(teacherId: Long) {
        globalPresenter!!.cancelAuthorizeAudio(teacherId.toString())
    }

    /**
     * 授权迟到签到
     */
    override fun onLateSign(studentNumber: String?, studentName: String?) {
        super.onLateSign(studentNumber, studentName)
        globalPresenter!!.onLateSign(studentName)
    }

    /**
     * 授权推流
     */
    override fun authorizePublish(teacherId: Long) {
        callRollCallUp()
        globalPresenter!!.authorizePublish(teacherId.toString())
    }

    /**
     * 取消授权推流
     */
    override fun cancelAuthorizePublish(teacherId: Long) {
        globalPresenter!!.cancelAuthorizePublish(teacherId.toString())
    }

    /**
     * 显示连麦中标签
     */
    override fun publishStart(teacherId: Long) {
        // false shows the connection-in-progress label; publishStop passes true to remove it.
        globalPresenter!!.setOnPublishView(teacherId.toString(), false)
    }

    /**
     * 移除连麦中标签
     */
    override fun publishStop(teacherId: Long) {
        globalPresenter!!.setOnPublishView(teacherId.toString(), true)
    }

    /**
     * 收到迟到签到
     */
    override fun onLateSign() {
        // The toast depends on the presenter, but callRollCallUp() runs whether or not one exists.
        if (globalPresenter != null) {
            globalPresenter!!.showCallUpToast()
        }
        callRollCallUp()
    }

    /**
     * 课程结束
     */
    override fun classOver() {
        super.classOver()
        controllerView.setTopSwitchClassStartOrOverState(false)
        camera_stream_ll?.visibility = GONE
    }

    /**
     * 关闭视频上课
     */
    override fun disablePhysical(disable: Boolean) {
        super.disablePhysical(disable)
        controllerView.disablePhysical()
    }

    /**
     * 收到更新用户信息
     */
    override fun onUpdateUserInfo(userJson: JSONObject?) {
        if (globalPresenter != null) {
            globalPresenter!!.updateUserInfo(userJson!!)
        }
        // The teammates update is gated on globalPresenter as well. A null userJson still throws
        // at the chat update below.
        if (globalPresenter != null) {
            teammatesView.updateUserInfo(userJson!!)
        }
        chatView.updateUserInfo(userJson!!)
    }

    override fun updatePartnerUser(userJson: JSONObject?) {
        teammatesView.updatePartnerUser(userJson!!)
    }

    /**
     * 授权上讲/下台
     *
     * @param userJson 用户信息
     */
    override fun onUpToSpeak(userJson: JSONObject?) {
        if (globalPresenter != null) {
            globalPresenter!!.onUpToSpeak(userJson!!)
        }
    }

    /**
     * true moves the user up to the stage and false back to the desk. Both are skipped silently
     * without a presenter.
     */
    override fun onUpToSpeak(enable: Boolean) {
        if (enable) {
            if (globalPresenter != null) {
                globalPresenter!!.upToStage()
            }
        } else {
            if (globalPresenter != null) {
                globalPresenter!!.downToDesk()
            }
        }
    }

    override fun doStartLoading() {
        showWaitLoading(WaitType.normal)
    }

    fun setOnTeamworkReplaceRoomListener(onTeamworkReplaceRoomListener: () -> Unit) {
        this.onTeamworkReplaceRoomListener = onTeamworkReplaceRoomListener
    }

    fun onPause() {
        // Pausing hides the camera connection status; onResume shows it again.
        showCameraLiveConnectionStatus(false)
    }

    fun onResume() {
        showCameraLiveConnectionStatus(true)
    }

    override fun openCloseCamera(open: Boolean) {
        openCloseCameraStream(open)
    }

    override fun onSkinUpdate(skin: LPJsonModel) {
        val skinPackage = skin.skinPackage
        if (skinPackage != null) {
            // The top background changes only when the skin provides this key. Otherwise the
            // current background stays.
            val img = skinPackage["live_teamwork_top"]
            if (img != null) {
                setBackgroundResource(img)
            }
        }
        controllerView.setSkin(skin)
    }

    companion object {

        const val SUCCESS_SHOW_LOADING = 1
        const val SUCCESS_USER_OUT = 2

    }

}
