/*
 * Runs the live classroom screen: it lays out the teacher video, the chat column and the overlay
 * panels around the player, and rebuilds that UI whenever a room launches, switches or is entered
 * again. Its layout methods compute the shared layoutParamsLeft and layoutParamsRight from the
 * container size, and most panels are then placed from those two values. navigateToMain runs after
 * each successful launch: it subscribes room streams, boosts the volume, creates the chat, top,
 * bottom and side panels, and registers an LPAppNotify callback object with the business
 * listeners. showClassSwitch and doReEnterRoom tear the same pieces down in a fixed order before
 * the room is launched again. Room messages arrive through the overridden router methods:
 * check-in, iframe questions, mic rolling, start-talk, alarm clock, do-not-disturb and
 * parent-meeting coins.
 */
package com.baijiahulian.live.ui.newlive

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.chat.ChatPresenter
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.debug.DebugFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import io.reactivex.disposables.Disposable
import android.app.Activity
import android.os.Build
import com.baijiahulian.live.ui.centerrightmenu.CenterRightPresenter
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuPresenter
import com.baijiahulian.live.ui.topbar.TopBarPresenter
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil
import android.widget.ImageView
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.loading.LoadingPresenter
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.utils.LPFileLog
import android.media.AudioManager
import android.text.TextUtils
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.chat.emoji.EmojiFragment
import com.baijiahulian.live.ui.share.LPShareDialog
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.models.LPKVModel
import com.zenberix.livecore.models.LPMessageDataModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.HashMap
import android.content.pm.PackageManager
import android.util.Log
import android.view.KeyEvent
import com.baijiahulian.live.ui.viewsupport.WaterMarkDrawable
import com.valravia.android.zenberix_basesdk.util.CommonDialog
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPParentMeetingCoinsModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.concurrent.TimeUnit
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.baijiahulian.live.ui.loading.LoadingContract
import com.baijiahulian.live.ui.startalk.StartTalkContract
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import java.util.Random
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.TextView
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.baijiahulian.live.ui.microphone.MicHelper
import com.baijiahulian.live.ui.newlive.widget.MeetingRedEnvelopeView
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix.common.support.tracker.Tracker
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.utils.DisplayUtils
import io.reactivex.schedulers.Schedulers
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.baijiahulian.live.ui.debug.DebugPresenter
import com.google.gson.JsonObject
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.baijiahulian.live.ui.BusinessConstants
import com.zenberix.livecore.launch.LPLaunchListener
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPShortResult
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.chat.quickReply.QuickReplyFragment
import com.baijiahulian.live.ui.chat.quickReply.QuickReplyPresenter



/**
 * Acts as the router for the many presenters created here; each presenter gets setRouter(this) so
 * it can call back into these methods.
 */
class LiveRoomView : BaseLiveRoomView {
    /**
     * True until the first cloud-record status report of a room shows the check-in iframe;
     * showClassSwitch sets it back to true so a new room checks in again.
     */
    private var canCheckIn = true

    /**
     * Set to false in onPause and to true in onResume.
     */
    private var mResumed = true

    private var bottomMenuView: BottomMenuView? = null

    private var extraMenuDialog: ExtraMenuDialog? = null

    private lateinit var pptloading: ConstraintLayout  //直播加载logo加载中界面

    private var waterMarkView : View?= null

    /**
     * Recomputed from the user list on every start-talk message, and forced to false for a TCP
     * link on the XStream engine.
     */
    internal var isPublishStream = false//学生是否在发布音视频流

    internal var mobileNetworkDialogShown = false

    /**
     * Guards snapshot against overlapping captures: it is false while a capture is in flight and
     * is set back to true on every early exit of snapshot.
     */
    internal var isSnapShotFinish = true

    internal var collectTime = -1L

    /**
     * Set when the user is sent to the notification-listener settings, so onResume can finish
     * turning on do-not-disturb once access has been granted.
     */
    private var isToSetting = false

    /**
     * Passed to the next LoadingFragment as "show_tech_support"; release sets it to true and
     * navigateToMain sets it back to false.
     */
    private var shouldShowTechSupport = false

    /**
     * Selects the multi-stream layout for the XStream engine; it starts true, is updated from the
     * first-frame type in resizeFullScreenWaterMark, and is set back to true when the teacher
     * leaves.
     */
    private var doubleTeacherStreamForXS = true

    /**
     * Posted 5000 ms after the controls are shown, so the top, bottom and side bars hide again on
     * their own.
     */
    private val hideControllRunnable = Runnable { clearScreen() }

    /**
     * Bound to the main looper so the auto-hide runnable touches views on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var disposeOfParentMeeting: Disposable? = null
    private var disposeOfBroadcast: Disposable? = null
    private var isLaunchSuccess = false

    private var isOpenCastScreenMode = false
    /*是否开启抢答模式*/
    private var isOpenStartTalk = false
    /**
     * Latched to true the first time multi-window mode is seen, so the split-screen warning toast
     * shows only once.
     */
    private var isInMultiWindowMode = false
    var startTalkPresenter: StartTalkPresenter? = null
    internal var startTalkFragment: StartTalkFragment? = null

    /**
     * Volatile so that reads from other threads see the value written by onStop and onResume.
     */
    @Volatile
    protected var isBackGround = false

    private var parentHeight = 0f
    /**
     * Horizontal position of the speak view, saved before an active rolling starts; rollingStart
     * restores it only when it is greater than 0.
     */
    private var preX: Float = 0f

    private var topBarZFragment: TopBarZFragment? = null

    private var centerRightMenuFragment : CenterRightMenuFragment? = null
    lateinit var chatZFragment: ChatZFragment

    private var isClearScreen = false

    private var rightWaitingView: ConstraintLayout? = null
    private var leftWaitingView: View? = null

    lateinit var remoteFl: FrameLayout
    private lateinit var topFl: FrameLayout
    private lateinit var bottomFl: FrameLayout
    private lateinit var upDownBellFl: FrameLayout

    private lateinit var loadingFl: FrameLayout

    lateinit var speakFl: MicrollView
    private lateinit var interactFl: FrameLayout
    private lateinit var errorFl: FrameLayout
    private lateinit var eyeCareFl: FrameLayout//护眼模式

    private lateinit var debugFL: FrameLayout
    lateinit var upDownBellView: UpDownBellView
    lateinit var alarmClockViewFl: AlarmClockContainer
    private lateinit var alarmClockView: AlarmClockView

    private lateinit var rightFl: FrameLayout

    private lateinit var interactFLParams: ConstraintLayout.LayoutParams

    var autoSwitchCallBack: (() -> Unit)? = null

    var loginConflictExitListener: (() -> Unit)? = null

    private var errorFragment: ErrorFragment? = null
    private var debugFragment: DebugFragment? = null
    private lateinit var chatPresenter: ChatPresenter
    private var micUpPresenter: MicUpPresenter? = null
    private var microphoneFragment: VoiceMicrophoneFragment? = null
    private var videoSpeakFragment: VideoSpeakFragment? = null//视频连麦

    private var timeCountView: TimeCountDownView? = null

    /**
     * Created on first access only, through the LiveWebServerFactory invoked with the view's
     * context.
     */
    private val liveWebServer by lazy {
        LiveWebServerFactory(context)()
    }

    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")


    /**
     * Request code passed along with PERMISSIONS_STORAGE when snapshot has to ask for storage
     * access.
     */
    private val REQUEST_PERMISSION_CODE = 2

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        // The layout must be inflated into this view before initViews, because every findViewById
        // there looks up one of its children.
        LayoutInflater.from(context).inflate(R.layout.layout_live_view, this)

        initViews()

    }


    /**
     * Looks up the fixed containers once; the fragment-based panels are created later in
     * initOtherViews, after a launch succeeds.
     */
    private fun initViews() {
        remoteFl = findViewById(R.id.live_view_remote_fl)//全屏放置ppt/视频的区域

        loadingFl = findViewById(R.id.live_view_loading_fl)//加载页面的区域

        bottomFl = findViewById(R.id.new_activity_live_room_bottom_container_fl)//底部栏
        topFl = findViewById(R.id.new_activity_live_room_top)//顶部栏
        rightFl = findViewById(R.id.live_view_center_right)
        interactFl = findViewById(R.id.live_view_interact_fl)
        errorFl =findViewById(R.id.live_view_error_fl)
        eyeCareFl = findViewById(R.id.live_view_eye_care)
        speakFl = findViewById(R.id.live_view_microll_speak)
        debugFL = findViewById(R.id.live_view_debug)
        upDownBellFl = findViewById(R.id.live_view_class_bell)
        // Inflated without a parent, so it is not attached here; the view is only returned by
        // getNewLogView, and showLoading sets its logo.
        newLogView = LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout
        leftWaitingView = findViewById(R.id.live_view_left_waiting)
        rightWaitingView = findViewById(R.id.live_view_right_waiting)
        pptloading = findViewById(R.id.live_room_ppt_loading)
        waterMarkView = findViewById(R.id.activity_live_room_water_mark)
        // Created detached; it is added to alarmClockViewFl only when an alarm-clock sync with a
        // non-zero action arrives.
        alarmClockView = AlarmClockView(context)
        alarmClockViewFl = findViewById(R.id.live_room_alarm_clock_view_container)
        /*设置loading页面的背景*/
        val pictsBackground = ResFlavorManager.getPPTBackground()
        // On large or extra-large screens the waiting background is decoded at full size (sample
        // size 1). On smaller screens it is decoded at half width and half height. The loading
        // image is halved on both.
        if (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pictsBackground, 1))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }else{
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pictsBackground, 2))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }
        // Tapping the video area toggles the bars; once they are shown, hideControllRunnable hides
        // them again after 5 s.
        remoteFl.setOnClickListener {
                    if (isClearScreen) {
                        unClearScreen()
                    } else {
                        clearScreen()
                    }
                }
        timeCountView = findViewById(R.id.live_view_time_count_down)
    }

    /**
     * 通过缩放图片大小解决OOM
     */
    private fun getBitmapDrawables(resID: Int, inSampleSize: Int): BitmapDrawable? {
        // Decodes the resource at reduced cost. RGB_565 stores 2 bytes per pixel instead of 4, and
        // inSampleSize n divides each dimension by n. With n = 2, a 1920×1080 image decodes as
        // 960×540, which is about a quarter of the pixels.
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inJustDecodeBounds = false
        // 缩放图片的尺寸
        options.inSampleSize = inSampleSize
        // The resulting drawable is built with this view's resources so it uses the display
        // density.
        return BitmapDrawable(resources, BitmapFactory.decodeResource(resources, resID, options))
    }

    private lateinit var newLogView:  ConstraintLayout


    /**
     * Runs from navigateToMain on every launch, so it creates the chat, top-bar, bottom-menu and
     * side-menu panels anew each time; each presenter is linked to its view and to this router
     * before the panel is attached.
     */
    private fun initOtherViews() {
        // 消息模块
        chatZFragment = ChatZFragment()
        chatPresenter = ChatPresenter(chatZFragment)
        chatPresenter.setRouter(this)
        chatZFragment.setPresenter(chatPresenter)
        this.addFragment(chatZFragment, R.id.live_view_interact_fl, ChatZFragment.TAG)
        // INVISIBLE hides the chat but keeps its space, so the layout computed for the interact
        // area stays the same.
        if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.FLOW) {
            // FLOW 模板下隐藏聊天区域
            findViewById<View>(R.id.live_view_interact_fl).visibility = View.INVISIBLE
        }

        // 顶部菜单栏
        topBarZFragment = TopBarZFragment()
        val topBarPresenter = TopBarPresenter(topBarZFragment!!)
        topBarPresenter.setRouter(this)
        topBarZFragment!!.setPresenter(topBarPresenter)
        this.addFragment(topBarZFragment!!, R.id.new_activity_live_room_top, TopBarZFragment.TAG)

        // 底部按钮栏
        bottomMenuView = BottomMenuView(context)
        // The rank and gold entries are set from the room parameters before the presenter is
        // attached.
        bottomMenuView?.updateGoldAndRank(roomParam.isSupportRank, roomParam.isSupportGold)
        val bottomMenuPresenter = BottomMenuPresenter(bottomMenuView!!)
        bottomMenuPresenter.setRouter(this)
        bottomMenuView!!.setPresenter(bottomMenuPresenter)
        bottomMenuView!!.liveRoom = liveRoom
        // A plain view, not a fragment, so teardown has to remove it from bottomFl directly;
        // showClassSwitch and doReEnterRoom do this.
        bottomFl.addView(bottomMenuView!!)

        // 侧边栏
        centerRightMenuFragment = CenterRightMenuFragment()
        val centerRightMenuPresenter = CenterRightPresenter(centerRightMenuFragment!!)
        centerRightMenuPresenter.setRouter(this)
        centerRightMenuFragment!!.setPresenter(centerRightMenuPresenter)
        this.addFragment(
            centerRightMenuFragment as CenterRightMenuFragment,
            R.id.live_view_center_right,
            CenterRightMenuFragment.TAG
        )

        // 升降旗view
        if (this::upDownBellView.isInitialized) {
            // A repeated launch would otherwise leave the old bell view running; it is released
            // and detached before its replacement is added.
            upDownBellView.release()
            upDownBellFl.removeView(upDownBellView)
        }
        upDownBellView = UpDownBellView(context)
        upDownBellView.liveRoom = liveRoom
        upDownBellView.router = this
        upDownBellFl.addView(upDownBellView)
    }

    override fun getNewLogView(): ConstraintLayout {
        return newLogView
    }
    override fun getILiveWebServer(): ILiveWebServer {
        return liveWebServer
    }

    /**
     * Applies only to the XStream engine. A first frame of type RightTop or Left counts as a
     * double teacher stream, and the layout is recomputed only when that flag changes.
     */
    override fun resizeFullScreenWaterMark(lpVideoSizeModel: LPVideoSizeModel) {
        super.resizeFullScreenWaterMark(lpVideoSizeModel)
        if (liveRoom?.roomEngineType != LPPlayerType.XStream_SDK) {
            return
        }
        val isDoubleStream =
            lpVideoSizeModel.firstFrameType == LPConstants.FirstFrameType.RightTop || lpVideoSizeModel.firstFrameType == LPConstants.FirstFrameType.Left
        if (isDoubleStream != this.doubleTeacherStreamForXS) {
            this.doubleTeacherStreamForXS = isDoubleStream
            // In portrait on API 24+ outside multi-window, width and height are swapped so the
            // layout is always computed for landscape.
            if (remoteFl.measuredWidth < remoteFl.measuredHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!(context as Activity).isInMultiWindowMode) {
                    this.computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
                    return
                }
            }
            this.computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }
    }

    /**
     * 计算layoutParams
     *
     * @param containerWidth 容器view宽度
     * @param containerHeight 容器view高度
     */
    private fun computeLayoutParams(containerWidth: Int, containerHeight: Int) {
        // Chooses between the multi-stream layout (XStream with a double stream, or TRTC) and the
        // single-stream layout. It then resizes the waiting views, the interact area and the
        // countdown to match. The order matters because adjustInteract and resetLayoutParams read
        // the fresh layoutParamsLeft and layoutParamsRight.
        if ((liveRoom?.roomEngineType == LPPlayerType.XStream_SDK && doubleTeacherStreamForXS) || liveRoom?.roomEngineType == LPPlayerType.TRTC_SDK) {
            val params = ComputeLayoutUtil.computeMultiStreamLayoutParams(containerWidth, containerHeight, context)
            layoutParamsLeft = params.layoutParamsLeft
            layoutParamsRight = params.layoutParamsRight
        } else {
            val params = ComputeLayoutUtil.computeLayoutParams(containerWidth, containerHeight, context)
            layoutParamsLeft = params.layoutParamsLeft
            layoutParamsRight = params.layoutParamsRight
        }

        // New LayoutParams are built as copies so the existing constraints are kept and only the
        // size and margins are replaced.
        var params: ConstraintLayout.LayoutParams = rightWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val rightParams = ConstraintLayout.LayoutParams(params)
        rightParams.width = layoutParamsRight!!.width
        params = leftWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val leftParams = ConstraintLayout.LayoutParams(params)
        leftParams.leftMargin = layoutParamsLeft!!.leftMargin
        leftParams.topMargin = layoutParamsLeft!!.topMargin
        leftParams.width = layoutParamsLeft!!.width
        leftParams.height = layoutParamsLeft!!.height
        // Assigning layoutParams again is what makes the views re-layout with the new values.
        leftWaitingView!!.layoutParams = leftParams
        rightWaitingView!!.layoutParams = rightParams

        adjustInteract(containerWidth, containerHeight)
        if (timeCountView != null) {
            timeCountView!!.resetLayoutParams(layoutParamsLeft!!)
        }
    }


    /**
     * Places the chat and interact area in the right column, directly below the right video. Its
     * top margin is the right video's height plus its top margin, and its width matches the right
     * column.
     */
    private fun adjustInteract(containerWidth: Int, containerHeight: Int) {
        interactFLParams = interactFl.layoutParams as ConstraintLayout.LayoutParams
        interactFLParams.width = layoutParamsRight!!.width
        if ((liveRoom?.roomEngineType == LPPlayerType.XStream_SDK && doubleTeacherStreamForXS) || liveRoom?.roomEngineType == LPPlayerType.TRTC_SDK) {
            // In the multi-stream layout the area fills the rest of the container: for a height of
            // 1080 and a right video 300 high, it becomes 780.
            interactFLParams.height = containerHeight - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin, layoutParamsRight!!.height+layoutParamsRight!!.topMargin, layoutParamsRight!!.rightMargin, 0)
        } else {
            // In the single-stream layout the area ends level with the left video: a left height
            // of 900 and a right height of 300 give 600, and the bottom margin matches the left
            // video.
            interactFLParams.height = layoutParamsLeft!!.height - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin, layoutParamsRight!!.height+layoutParamsRight!!.topMargin, layoutParamsRight!!.rightMargin,layoutParamsLeft!!.bottomMargin)
        }
        interactFl.layoutParams = interactFLParams
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A portrait size on API 24+ outside multi-window is computed as landscape. For example, w
        // = 1080 and h = 2340 becomes computeLayoutParams(2340, 1080).
        if (w < h && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !((context) as Activity).isInMultiWindowMode) {
            LPFileLog.d(LiveRoomView::class.java, "w < h w =" + w + " h = " + h);
            computeLayoutParams(h, w)
        } else {
            LPFileLog.d(LiveRoomView::class.java, "w >= h w =" + w + " h = " + h);
            computeLayoutParams(w, h)
        }
        // Posted so the player receives the new params after this layout pass has finished; it
        // also lets the player react to the size change for the teacher's stream.
        post {
            liveRoom?.let { room ->
                room.player?.setLayoutParams(layoutParamsLeft, layoutParamsRight)
                room.player?.onSizeChanged(room.teacherUser?.userId)
            }
        }
    }

    /**
     * 设置播放器view
     * @param view 播放器view
     */
    override fun setRemoteView(view: View) {
        // The layout is computed before the view is attached, because both branches below read
        // layoutParamsLeft and layoutParamsRight.
        if (remoteFl.measuredWidth < remoteFl.measuredHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !(context as Activity).isInMultiWindowMode) {
            computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }
        remoteFl.removeAllViews()
        when (liveRoom?.roomEngineType) {
            LPPlayerType.XStream_SDK, LPPlayerType.TRTC_SDK -> {
                // The XStream and TRTC views fill the container, and the player places the left
                // and right streams itself from the two layout params.
                remoteFl.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                liveRoom!!.player.setLayoutParams(layoutParamsLeft, layoutParamsRight)
            }
            LPPlayerType.AV_SDK, LPPlayerType.VOD_SDK -> {
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // AV and VOD views are inset instead: the left, top and bottom margins come from
                // the left layout and the right margin from the right layout.
                layoutParams.setMargins(layoutParamsLeft!!.leftMargin, layoutParamsLeft!!.topMargin, layoutParamsRight!!.rightMargin, layoutParamsLeft!!.bottomMargin)
                remoteFl.addView(view, layoutParams)
            }
            else -> {
            }
        }
    }

    /**
     * 开启加载页
     */
    override fun showLoading(roomId: Long, sign: String, partnerId: String?, enterUser: LiveSDKWithUI.LiveRoomUserModel) {
        // Adds the loading page with a presenter that receives the room credentials, then sets the
        // logo from the skin package's "live_new_logo" entry when the package has one, otherwise
        // from the flavour default.
        val loadingFragment = LoadingFragment()
        val loadingPresenter = LoadingPresenter(loadingFragment, roomId, sign, partnerId, enterUser)
        loadingPresenter.setRouter(this)
        loadingFragment.setPresenter(loadingPresenter)
        addFragment(loadingFragment, R.id.live_view_loading_fl, LoadingFragment.TAG)
        if (roomParam.skinPackage != null && roomParam.skinPackage!!["live_new_logo"] != null) {
            newLogView.findViewById<ImageView>(R.id.view_xs_logo).setImageResource(roomParam.skinPackage!!["live_new_logo"]!!)
        } else {
            newLogView.findViewById<ImageView>(R.id.view_xs_logo).setImageResource(ResFlavorManager.getLiveVideoLogo())
        }
    }

    /**
     * 关闭加载页
     */
    override fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel) {
        // The logo overlay is hidden right away when there is no teacher; otherwise it is hidden
        // only when the first frame is not RightTop, so in that case it stays up.
        if (liveRoom!!.teacherUser == null) {
            pptloading.visibility = GONE
            VdsAgent.onSetViewVisibility(pptloading, View.GONE)
        } else {
            if (lpVideoSizeModel.firstFrameType != LPConstants.FirstFrameType.RightTop) {
                pptloading.visibility = GONE
                VdsAgent.onSetViewVisibility(pptloading, View.GONE)
            }
        }
        // With no loading fragment present, the method stops after the overlay step, so
        // onLoadingDismiss is not fired and the error area is left as it is.
        findFragment(LoadingFragment.TAG) ?: return
        removeFragment(LoadingFragment.TAG)
        businessListeners?.onLoadingDismiss()
        errorFl.visibility = GONE
        VdsAgent.onSetViewVisibility(errorFl, View.GONE)
        // The no-teacher notice is shown only after the loading page has really been removed.
        if (liveRoom!!.teacherUser == null) {
            showMessage("老师不在教室")
        }
    }

    /**
     * 老师进出教室回调
     */
    override fun teacherInOrOut(isIn: Boolean) {
        // The countdown is only updated while it is visible.
        if (timeCountView!!.visibility == View.VISIBLE) {
            if (isIn) {
                timeCountView!!.setTeacherStatus(TimeCountDownView.TEACHER_IN_ROOM)
            } else {
                timeCountView!!.setTeacherStatus(TimeCountDownView.TEACHER_OUT_ROOM)
            }
        }

        // A teacher leaving resets the double-stream flag to its default; the layout itself is
        // recomputed later by resizeFullScreenWaterMark or by a size change.
        if (!isIn) {
            if (!doubleTeacherStreamForXS) {
                doubleTeacherStreamForXS = true
            }
        }
    }

    override fun getEmojiMap(): Map<String, LiveSDKWithUI.Sticker>? {
        return emojiMap
    }
    /**
     * Main setup after a successful launch or switch. It recomputes the layout, subscribes the
     * login-conflict and broadcast streams, applies the extra room info, boosts a low volume,
     * builds the panels, registers appNotify and then runs the entry events. It runs once per
     * launch, so each subscription disposes the previous one first.
     */
    override fun navigateToMain() {
        LPNewLog.i("liveroom userInOrOut userIn " + if (isParentRoom) roomNumber else subRoomNumber)

        val videoW = remoteFl.measuredWidth
        // API level 24 is N, the first level with isInMultiWindowMode; the same landscape swap as
        // in onSizeChanged applies here.
        if (videoW < remoteFl.measuredHeight && Build.VERSION.SDK_INT >= 24 && !((context as Activity).isInMultiWindowMode)) {
            computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }


        if (Build.VERSION.SDK_INT >= 24) {
            // The flag keeps the split-screen warning to one toast, even though this method runs
            // again on every switch.
            if (((context as Activity).isInMultiWindowMode) && !isInMultiWindowMode) {
                UIToastUtil.showToast(context, "分屏模式下，界面展示可能存在问题")
                isInMultiWindowMode = true
            }
        }

        // Everything below dereferences liveRoom, so without a room only the layout and the
        // warning take effect.
        if (liveRoom == null) {
            return
        }

        if (liveRoom!!.teacherUser == null) {
            timeCountView?.setTeacherStatus(TimeCountDownView.TEACHER_OUT_ROOM)
        } else {
            timeCountView?.setTeacherStatus(TimeCountDownView.TEACHER_IN_ROOM)
        }
        // Any earlier subscription is disposed first so that a repeated launch does not deliver
        // each login conflict twice.
        RxUtils.unSubscribe(disposeOfLoginConflict)
        disposeOfLoginConflict = liveRoom!!.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(
                LoginConflictConsumer(this))
        // Both the chat extension and the lesson number come from the extra info supplied with the
        // room parameters.
        if (roomParam.lPExtraInfo != null) {
            liveRoom!!.changeExtension(roomParam.lPExtraInfo.chatExtension)
            liveRoom!!.getHubbleManager().setLessonNumber(roomParam.lPExtraInfo.lessonNumber)
        }

        EmojiFragment.lastUseList = 0
        // Read by onKeyDown before it mutes or unmutes the player; showClassSwitch and
        // doReEnterRoom set it back to false.
        isLaunchSuccess = true
        // 已销毁的 GlobalPresenter 需要重新创建
        if (globalPresenter!!.isDestroyed) {
            // doReEnterRoom and showClassSwitch destroy the presenter, so a new one is created,
            // routed and pre-subscribed before subscribe is called.
            globalPresenter = GlobalPresenter()
            globalPresenter!!.setRouter(this@LiveRoomView)
            globalPresenter!!.preSubscribe()
        }
        globalPresenter!!.subscribe()
        RxUtils.unSubscribe(disposeOfBroadcast)
        // Only broadcasts with the course-recommend key are acted on: their value is passed on as
        // a URL to the business listener, and stream errors are just printed.
        disposeOfBroadcast = liveRoom!!.getObservableOfBroadcast().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<LPKVModel> { lpkvModel ->
            if ("gsx_course_recommend".equals(lpkvModel.key)) {
                val url = lpkvModel.value
                if (businessListeners != null) {
                    businessListeners!!.doGoodCourseRecommendInfoRequest(context, url)
                }
            }
        }, Consumer<Throwable> { it.printStackTrace() })

        val audioType = liveRoom!!.audioType

        val mAudioServer = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        var current = mAudioServer.getStreamVolume(audioType)
        val total = mAudioServer.getStreamMaxVolume(audioType)

        // Volumes at or below half of the maximum are raised by 4 steps. With a maximum of 15, the
        // threshold is 7 (integer division), so a volume of 5 becomes 9.
        if (current <= total / 2) {
            current += 4
            mAudioServer.setStreamVolume(audioType, current, 0)
        }

        // The panels are built after the room and the presenter are ready, because their
        // presenters read room state.
        initOtherViews()

        if (shareListeners != null) {
            shareListeners!!.getShareData(context, liveRoom!!.getRoomInfoData().getCurRoomId())
        }

        // Cleared for a healthy launch; release sets it to true again.
        shouldShowTechSupport = false

        if (businessListeners != null) {
            // The callback object is created once and kept across launches until release clears
            // it, so the business side keeps talking to the same instance.
            if (appNotify == null) {
                appNotify = object : LiveSDKWithUI.LPAppNotify {
                    override fun getVersion(): String? {
                        return liveRoom?.getAVVersion()
                    }

                    // 已有同 tag 的弹窗时优先复用，否则展示传入的弹窗
                    override fun showFragment(professionalFragment: BaseDialogFragment, tag: String) {
                        // Reuses a dialog already registered under the tag when one exists and is
                        // not showing; otherwise it uses the one passed in. isOverridePop selects
                        // showDialogFragment, and otherwise the pop variant is used only if the
                        // dialog is not already showing.
                        val fragment: BaseDialogFragment? =
                                if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
                                    null
                                } else {
                                    (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment
                                }
                        // When a matching fragment exists, the passed fragment is used only to
                        // read isOverridePop and its own showing state.
                        if (fragment != null && !(fragment.dialog != null && fragment.dialog!!.isShowing)) {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(fragment)
                            } else if (!(professionalFragment.dialog != null && professionalFragment.dialog!!.isShowing)) {
                                showPopDialogFragment(fragment)
                            }
                        } else {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(professionalFragment)
                            } else if (professionalFragment.dialog == null || !professionalFragment.dialog!!.isShowing) {
                                showPopDialogFragment(professionalFragment)
                            }
                        }
                        // Opening a business dialog closes the feedback, share, announcement and
                        // extra-menu dialogs.
                        removeFragment(FeedbackDialogFragment.TAG)
                        removeFragment(LPShareDialog.TAG)
                        removeFragment(AnnouncementZFragment.TAG)
                        removeFragment(ExtraMenuDialog.TAG)
                    }

                    override fun findFragment(key: String): BaseDialogFragment? {
                        if (context is FragmentActivity) {
                            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(key)
                            return if (fragment != null) fragment as BaseDialogFragment else null
                        }
                        return null
                    }

                    override fun sendResultMsg(msg: String) {
                        try {
                            if (this@LiveRoomView::chatZFragment.isInitialized) {
                                chatZFragment.sendResultMsg(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun changeExtension(extension: LPChatExtension) {
                        // Only the parent room takes the extension. The first one is installed as
                        // given; later ones update just the four user fields (hit count, title,
                        // label URL, title URL) on the existing object.
                        if (isParentRoom()) {
                            if (liveRoom!!.chatExtension == null) {
                                liveRoom!!.changeExtension(extension)
                            } else {
                                liveRoom!!.chatExtension.user.successiveHitTimes = extension.user.successiveHitTimes
                                liveRoom!!.chatExtension.user.title = extension.user.title
                                liveRoom!!.chatExtension.user.labelUrl = extension.user.labelUrl
                                liveRoom!!.chatExtension.user.titleUrl = extension.user.titleUrl
                            }
                        }
                    }

                    override fun getLayoutParamsRight(): RelativeLayout.LayoutParams? {
                        return this@LiveRoomView.layoutParamsRight
                    }

                    override fun onEvent(event: LiveSDKWithUI.LPEvent) {
                    }

                    override fun isParentRoom(): Boolean {
                        return liveRoom!!.isParentRoom()
                    }

                    // The call only acts when the requested state differs from the current one, so
                    // repeating a request does nothing.
                    override fun closeOrOpenControl(isOpen: Boolean) {
                        if (isOpen && isClearScreen) {
                            unClearScreen()
                        } else if (!isOpen && !isClearScreen) {
                            clearScreen()
                        }
                    }

                    // Empty info types are not reported.
                    override fun iFrameReport(infoType: String) {
                        if (TextUtils.isEmpty(infoType)) {
                            return
                        }
                        iframeLinkReport(infoType)
                    }

                    override fun commonClickReport(params: HashMap<String, String>) {
                        this@LiveRoomView.commonClickReport(params)
                    }

                    override fun loadEmojiSucess(mapEmoji: Map<String, LiveSDKWithUI.Sticker>) {
                        this@LiveRoomView.emojiMap = mapEmoji
                    }

                    override fun showFLBusinessPk(isShow: Boolean) {
                        bottomMenuView?.showFLBusinessPk(isShow)
                    }

                    override fun getLayoutParamsLeft(): RelativeLayout.LayoutParams? {
                        return this@LiveRoomView.layoutParamsLeft
                    }

                    override fun reqPPTSnap(listener: OnSnapshotFinishListener) {
                        // A snapshot is only possible when the first child of the video area is an
                        // LPPlayerView; otherwise the listener is never called.
                        if (remoteFl.getChildAt(0) is LPPlayerView) {
                            (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(listener)
                        }
                    }

                    override fun setClazzId(lpClazzIdInfo: LiveSDKWithUI.LPClazzIdInfo) {
                        // The clazz IDs are forwarded only once the room is initialised and has a
                        // hubble manager.
                        if (liveRoomIsInit() && liveRoom != null && liveRoom!!.getHubbleManager() != null) {
                            (liveRoom!!.getHubbleManager() as GTLPHubbleManager).setClazzId(lpClazzIdInfo.clazzId, lpClazzIdInfo.subClazzId, lpClazzIdInfo.liveRoomType)
                        }
                    }

                    override fun getSessionId(): String? {
                        return session
                    }

                    override fun setGoldNumber(goldNumber: Int) {
                        bottomMenuView?.setGoldNumber(goldNumber)
                    }

                    override fun notifyTeamWorkAnswerResults(answerDuration: Long, answerSubmitClazzGroup: Any?, isCorrect: Boolean, respondent: Int, sign: String?, curClassType: String?, answerList: List<String>?) {

                    }

                    // Sends the emoji message through the room's chat view model with the given
                    // content and user role.
                    override fun sendEmoji(message: LPMessageDataModel, content: String, userRole: Int) {
                        liveRoom!!.getChatVM().sendEmojiMessage(message, content, userRole)
                    }
                }
            }

            if (businessListeners != null) {
                businessListeners!!.onRegisterEvent(appNotify)
            }
        }

        onNavigateToMainEvent()

        // With background audio support the player is left as it is; otherwise it is unmuted,
        // because onPause mutes it.
        if (supportBackgroundAudios != null && supportBackgroundAudios!!.isSupportBackgroundAudio) {
            // 支持后台播放
        } else {
            if (liveRoom != null && liveRoom!!.getPlayer() != null) {
                liveRoom!!.getPlayer().unMute()
            }
        }

    }
    /**
     * Per-entry actions: show the bars, add the PK view, draw the watermark, start the class-start
     * countdown and request entry coins (status 1). It then restores eye care or offers it, and on
     * API 18+ restores do-not-disturb when the room has it on and listener access is granted.
     */
    private fun onNavigateToMainEvent() {
        unClearScreen()
        changeBusinessPkView()
        fillWaterMark()
        showClazzStartTimeCountDown(false)
        requestParentMeetingSendCoin(1)
        // A stored eye-care choice is applied without asking; only users who have not chosen it
        // get the evening prompt.
        if (SharedPreferencesUtil.getInstance().getBoolean(context, LPConstants.SPKey.IS_EYE_CARE.spKey, false)) {
            onEyeCareStateChange(true)
        } else {
            onEyeCareNotice()
        }
        // The notification listener service is restarted on every entry.
        if (Build.VERSION.SDK_INT >= 18) {
            reStartNotificationListenerService(context)
            if (getRoomParam().isOpenDND && isNotificationListenersEnabled(context)) {
                setIsOpenNotification(true)
            }
        }
    }

    /**
     * Draws the two text lines as a tiled drawable over the video area; any failure, such as a
     * missing current user, is printed and leaves no watermark.
     */
    private fun fillWaterMark() {
        try {
            val markText = arrayListOf<String>().apply {
                add("用户手机号:${getRoomParam().horseRaceMsg}")
                add("用户ID:${liveRoom!!.currentUser.number}")
            }

            val drawable = WaterMarkDrawable(context, markText)

            waterMarkView!!.setBackgroundDrawable(drawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onEyeCareNotice() {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // HOUR_OF_DAY runs from 0 to 23, so the prompt shows from 00:00 to 06:59 and from 20:00 to
        // 23:59.
        if ((hour in 0..6) || (hour in 20..24)) {
            CommonDialog.getInstance(context)
                    .title(resources.getString(R.string.live_eye_care_notice_title))
                    .content(resources.getString(R.string.live_eye_care_notice_content))
                    .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
                    .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
                    .cancelAble(true)
                    .setAlertListener(object : CommonDialog.AlertListener {
                        // Accepting both turns the filter on and stores the choice, so the next
                        // entry applies it without asking.
                        override fun ok() {
                            onEyeCareStateChange(true)
                            SharedPreferencesUtil.getInstance().putData(context, LPConstants.SPKey.IS_EYE_CARE.spKey, true)
                        }

                        override fun cancel() {}
                    }).show()
        }
    }

    /**
     * With a presenter in the parent room and isShow false, a countdown to the class start time
     * (in seconds) is started. Any other call with a presenter stops the countdown, hides its view
     * and sends a countdown report. reportCloudRecordStatus(true) uses the second path once
     * recording begins.
     */
    private fun showClazzStartTimeCountDown(isShow: Boolean) {
        if (globalPresenter != null && isParentRoom && !isShow) {
            globalPresenter!!.startTimeCountDown(liveRoom!!.clazzStartTime, TimeUnit.SECONDS)
        } else if (globalPresenter != null) {
            globalPresenter!!.stopTimeCountDown()
            if (timeCountView != null) {
                timeCountView!!.visibility = View.GONE
            }
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    /**
     * The status tells the server which moment is reporting: 1 on entry, 2 when cloud recording
     * stops, 3 on the next stage. The result pops the coin envelope, and errors are ignored.
     */
    private fun requestParentMeetingSendCoin(status: Int) {
        // The session string is parsed to an Int and is 0 when missing; a non-numeric session
        // would throw here.
        val session = if (liveRoom?.roomInfoData?.getSession() == null) 0 else liveRoom?.roomInfoData?.getSession()!!.toInt()
        // The party type is 1 for the parent room and 2 for a sub-room.
        val nPartyType = if (isParentRoom) 1 else 2
        disposeOfParentMeeting = iLiveWebServer.requestParentMeetingSendCoin(lessonNumber, roomNumber, session, status, subRoomNumber, enterUserNumber, nPartyType)
                .subscribe(Consumer<LPParentMeetingCoinsModel> {
                    notifyUpdateParentMeetingCoin(it)
                }, Consumer<Throwable> { })
    }

    /**
     * Asks the business side to add its PK view, described by room numbers and the parent-room
     * flag.
     */
    private fun changeBusinessPkView() {
        val lpCommendModel = LPCommendModel()
        lpCommendModel.key = "pk"
        lpCommendModel.isParentRoom = liveRoom!!.isParentRoom
        lpCommendModel.roomNum = roomNumber
        lpCommendModel.subRoomNum = subRoomNumber
        // The session is attached only when there is a listener to receive the model.
        if (businessListeners != null) {
            lpCommendModel.session = session
            Log.e("businessListener","$businessListeners")
            businessListeners!!.doAddView(lpCommendModel)
        }

    }

    /**
     * Handles the camera and microphone permission answers. A grant continues the pending mic
     * request; a denial shows the system-settings dialog and tells the waiting presenters it
     * failed.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

        if (requestCode == codePermissionCamera) {
            // An empty result array comes from a cancelled request and is ignored.
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                micUpPresenter?.requestMicroll()
            } else {
                showSystemSettingDialog(codePermissionCamera)
                micUpPresenter?.checkPermissionFailed()
            }
        } else if (requestCode == codePermissionMic) {
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A pending mic-up request takes priority over start-talk when both presenters
                // exist.
                when {
                    micUpPresenter!=null->micUpPresenter?.requestMicroll()
                    startTalkPresenter!=null->startTalkPresenter?.openStartTalk()
                }

            } else {
                showSystemSettingDialog(codePermissionMic)
                startTalkPresenter?.permissionFailed()
                micUpPresenter?.checkPermissionFailed()
            }
        }
    }

    /**
     * Hides the top bar (keeping its space), the bottom bar and the side menu, and drops any
     * pending auto-hide.
     */
    override fun clearScreen() {
        mHandler.removeCallbacks(hideControllRunnable)
        isClearScreen = true
        topFl.visibility = View.INVISIBLE
        bottomFl.visibility = View.GONE
        rightFl.visibility = View.GONE
        quickReplyOption(false)
    }

    override fun unClearScreen() {
        // Showing the bars schedules their auto-hide after 5000 ms.
        mHandler.postDelayed(hideControllRunnable, 5000)
        isClearScreen = false
        topFl.visibility = View.VISIBLE
        bottomFl.visibility = View.VISIBLE
        rightFl.visibility = View.VISIBLE

        quickReplyOption(false)
    }

    /**
     * A null sync is ignored. Action 0 cancels the alarm-clock countdown; any other action shows
     * the clock and counts down the sync's duration.
     */
    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {
        if (sync != null) {
            if (sync.action == 0) {
                alarmClockView?.cancelCountTime()
            } else {
                // The clock view is added only once, and its left margin is aligned with the left
                // video when that layout exists.
                if (alarmClockViewFl.indexOfChild(alarmClockView?.view) == -1) {
                    alarmClockViewFl.addView(alarmClockView?.view)
                    if (layoutParamsLeft != null) {
                        val alarmLp = alarmClockView?.view?.layoutParams as FrameLayout.LayoutParams
                        alarmLp.leftMargin = layoutParamsLeft!!.leftMargin
                        alarmClockView!!.view.layoutParams = alarmLp
                    }

                }
                // The container is moved back to the top on every start.
                alarmClockViewFl.y = 0f

                alarmClockView?.startCountTime(sync.duration)
            }
        }
    }

    /**
     * Both volume keys are consumed so the system volume UI shows for the room's audio stream. If
     * any step throws, for example with no room, the key is reported as not handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        try {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    //降低音量，调出系统音量控制
                    if (audioManager.getStreamVolume(liveRoom!!.audioType) <= 1 && isLaunchSuccess&&liveRoom!=null&&liveRoom!!.player!=null) {
                        // A volume of 1 or less before lowering means the stream is about to reach
                        // 0, so the player is muted.
                        liveRoom!!.player.mute() //直播
                    }
                    // FLAG_SHOW_UI shows the system volume panel and FLAG_PLAY_SOUND plays the
                    // feedback tone.
                    audioManager.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    //升高音量，调出系统音量控制
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Raising the stream unmutes the player again, also from a volume of 0.
                    if (audioManager.getStreamVolume(liveRoom!!.audioType) >= 0 && isLaunchSuccess&&liveRoom!=null&&liveRoom!!.player!=null) {
                        liveRoom!!.player.unMute() //直播
                    }
                    audioManager.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                    return true
                }
                else -> return super.onKeyDown(keyCode, event)
            }
        } catch (e: Exception) {
            // Any failure in the volume handling is reported as not handled.
            return false
        }

    }

    /**
     * When cloud recording stops, coins are requested with status 2.
     */
    override fun notifyCloudRecordBroadcastStatusChange(status: Boolean) {
        if (!status) {
            requestParentMeetingSendCoin(2)
        }
    }

    /**
     * Releases the base view and the bell, drops the appNotify callback and disposes the three
     * long-lived subscriptions; a later launch builds these again.
     */
    override fun release() {
        LPNewLog.i("liveroom userInOrOut userOut ${if (isParentRoom) roomNumber else subRoomNumber}")
        super.release()
        if (this::upDownBellView.isInitialized) {
            upDownBellView.release()
        }
        // The next loading page started by doReEnterRoom will get the tech-support flag.
        shouldShowTechSupport = true
        appNotify = null
        RxUtils.unSubscribe(disposeOfLoginConflict)
        RxUtils.unSubscribe(disposeOfParentMeeting)
        RxUtils.unSubscribe(disposeOfBroadcast)

    }

    /**
     * Shows one network error page. It does nothing if an error fragment is already added or the
     * error container already holds two or more children, and once shown it stops the room's RS
     * check.
     */
    fun showNetError(title: String, error: LPError) {
        if (errorFragment != null) {
            if (errorFragment!!.isAdded) {
                return
            }
        }
        // The child count catches an error page added by another path, such as showError.
        if (errorFl.childCount >= 2) {
            return
        }
        errorFragment = ErrorFragment.newInstance(title, error.getMessage(), ErrorFragment.TYPE_NETWORK).apply {
            setRouterListener(this@LiveRoomView)
        }
        errorFl.setVisibility(View.VISIBLE)
        addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG)
        liveRoom!!.stopRSCheck()
    }


    /**
     * Full re-entry: it removes every room panel, clears the video, quits the room and starts a
     * fresh loading page. isReEnterRoom is set globally first.
     */
    override fun doReEnterRoom() {
        LPHubbleManager.isReEnterRoom = true
        isLaunchSuccess = false
        isOpenCastScreenMode = false
        errorFragment?.let {
            if (it.isAdded == true) {
                removeFragment(ErrorFragment.TAG)
            }
        }
        // The panels are removed here because initOtherViews creates them again on the next
        // launch.
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        removeFragment(CenterRightMenuFragment.TAG)
        bottomMenuView?.let { bottomFl.removeView(it) }
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeStartTalk()
        removeFragment(LoadingFragment.TAG)
        removeFragment("QuickReplyFragment")
        // The pending removals are flushed right after this step so that the new LoadingFragment
        // does not meet an old fragment still registered under the same tag.
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        globalPresenter?.destroy()
        pptloading.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(pptloading, View.VISIBLE)
        // The room is quit only after the UI is torn down and the presenter destroyed.
        liveRoom!!.quitRoom()
        // The tech-support flag tells the loading page whether release has run since the last
        // successful launch.
        val mLoadingFragment = LoadingFragment().apply {
            arguments = Bundle().apply {
                putBoolean("show_tech_support", shouldShowTechSupport)
            }
        }
        // bindVP links the new presenter and view before the page is added.
        LoadingPresenter(mLoadingFragment as LoadingContract.View, roomId, sign, partnerId, enterUser).apply {
            bindVP(mLoadingFragment, this)
            addFragment(mLoadingFragment, R.id.live_view_loading_fl, LoadingFragment.TAG)
        }
    }

    /**
     * Reads the "value" object of the message: "state", the optional "chant_id", "users" and the
     * optional "mixer". State 1 opens start-talk; any other state closes it. Malformed JSON is
     * caught and printed.
     */
    override fun startTalkOperation(lpJsonModel: LPJsonModel) {
        try {
            // The flag is cleared before each message so a close leaves it false.
            isPublishStream = false
            val isOpen = lpJsonModel.data.get("value").asJsonObject.get("state").asInt
            // A missing chant_id becomes the empty string.
            val chant_id = if (lpJsonModel.data.get("value").asJsonObject.get("chant_id") == null) "" else lpJsonModel.data.get("value").asJsonObject.get("chant_id").asString
            if (isOpen == 1) {
                LPNewLog.i("liveroom chant openChantMessage $chant_id")
                var mixer = ""
                val jsonArray = lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("users").asJsonArray
                if (lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("mixer") != null) {
                    mixer = lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("mixer").asString
                }
                // The user publishes when their userId is in the "users" array; for example, users
                // ["a","b"] with current user "b" sets the flag.
                for (index in 0 until jsonArray!!.size()) {
                    if (jsonArray.get(index).asString == liveRoom!!.currentUser.userId) {
                        isPublishStream = true
                    }
                }
                // A TCP link on the XStream engine never publishes, even when the user is listed.
                if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP && liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) {
                    isPublishStream = false
                }
                startTalkFragment = StartTalkFragment()
                startTalkPresenter = StartTalkPresenter(startTalkFragment as StartTalkContract.View, isPublishStream, mixer)
                startTalkPresenter!!.setRouter(this@LiveRoomView)
                startTalkFragment!!.setPresenter(startTalkPresenter)
                // replaceFragment swaps out any start-talk fragment already in that container.
                replaceFragment(R.id.activity_live_room_start_talk, startTalkFragment as Fragment, StartTalkFragment.TAG)
                isOpenStartTalk = true
                liveRoom!!.hubbleManager.setStartTalkQuestionId(chant_id)
                liveRoom!!.hubbleManager.onStartTalkClickReport("5066241354065920")
            } else {
                LPNewLog.i("liveroom chant closeChantMessage $chant_id")
                LPNewLog.i("liveroom chant closeChant success")
                removeStartTalk()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When auto-switch is on, the switch runs after a random delay; otherwise only the report is
     * sent.
     */
    override fun doAutoSwitchRoom() {
        // 随机延迟后切换到下一节课
        if (roomParam.isAutoSwitchRoom) {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("1", "7257721533523968")
            showMessage("正在切换至下一节课，请稍等...")
            // nextInt(30) returns 0 to 29, so the delay is 0 to 29000 ms in whole seconds.
            Handler().postDelayed(AutoSwitchRunnable(this), (Random().nextInt(30) * 1000).toLong())
        } else {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("2", "7257721533523968")
        }
    }

    override fun getIsOpenStartTalk(): Boolean = isOpenStartTalk

    override fun removeStartTalk() {
        // The close report is sent only when a fragment was actually open; the presenter and flag
        // are cleared in either case.
        if (startTalkFragment != null) {
            removeFragment(StartTalkFragment.TAG)
            startTalkFragment = null
            liveRoom?.hubbleManager?.onStartTalkClickReport("5066243778766848")
        }
        startTalkPresenter = null
        isOpenStartTalk = false
    }

    /**
     * Closes the extra menu, stores the cast mode for the next menu and reapplies the audio
     * settings.
     */
    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
        updateVolumeStatus()
    }

    //修改音量类型
    private fun updateVolumeStatus() {
        // Raises a low volume the same way as navigateToMain, by 4 steps when at or below half. It
        // switches the audio mode to MODE_IN_CALL when the room uses the voice-call stream, and to
        // MODE_NORMAL otherwise.
        val volumeControlStream = liveRoom!!.audioType
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var volume = audioManager.getStreamVolume(volumeControlStream)
        if (volume <= audioManager.getStreamMaxVolume(volumeControlStream) / 2) {
            audioManager.setStreamVolume(volumeControlStream, volume + 4, 0)
        }
        if (volumeControlStream == AudioManager.STREAM_VOICE_CALL && liveRoom != null) {
            audioManager.mode = AudioManager.MODE_IN_CALL
        } else {
            audioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    /**
     * The countdown is shown only in the parent room and only while it has not finished; otherwise
     * it is hidden, stopped and reported.
     */
    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        if (isOver || !isParentRoom) {
            timeCountView?.let {
                it.visibility = View.GONE
                VdsAgent.onSetViewVisibility(it, View.GONE)
            }
            globalPresenter?.stopTimeCountDown()
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
            return
        }
        timeCountView?.let {
            it.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(it, View.VISIBLE)
        }
        timeCountView?.start(time)
    }

    /**
     * Opens the chat image viewer as a dialog with its own presenter.
     */
    override fun showBigChatPic(url: String) {
        //聊天图片
        val viewFragment = ChatPictureViewFragment.newInstance(url)
        val mPresenter = ChatPictureViewPresenter()
        mPresenter.setRouter(this)
        viewFragment.setPresenter(mPresenter)
        showDialogFragment(viewFragment)
    }

    /**
     * Removes the error page without any other recovery step.
     */
    override fun doHandleErrorNothing() {
        removeFragment(ErrorFragment.TAG)
    }

    /**
     * Removes whichever speak panel exists, drops the presenter and stops publishing if the
     * recorder is still sending.
     */
    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel?) {
        if (videoSpeakFragment != null) {
            removeFragment(VideoSpeakFragment.TAG)

            videoSpeakFragment = null
        }
        if (microphoneFragment != null) {
            removeFragment(VoiceMicrophoneFragment.TAG)
            microphoneFragment = null
        }
        micUpPresenter = null
        if (liveRoom!!.recorder != null && liveRoom!!.recorder.isPublishing) {
            liveRoom!!.recorder.stopPublishing()
        }
    }

    /**
     * Any previous feedback dialog is removed first, so only one exists at a time.
     */
    override fun onFeedbackClick() {
        if (feedbackDialogFragment != null) {
            removeFragment(FeedbackDialogFragment.TAG)
            feedbackDialogFragment = null
        }
        feedbackDialogFragment = FeedbackDialogFragment()
        val presenter = FeedbackPresenter(feedbackDialogFragment)
        presenter.setRouter(this)
        val bundle = Bundle()
        // The dialog width covers the right column plus its margin plus 30 dp. For 400 px + 24 px
        // at density 3 (30 dp = 90 px), it is 514 px.
        bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.width + layoutParamsRight!!.rightMargin + DisplayUtils.dip2px(context, 30f))
        feedbackDialogFragment!!.arguments = bundle
        presenter.setRouter(this)
        feedbackDialogFragment!!.setPresenter(presenter)
        showDialogFragment(feedbackDialogFragment!!)

        businessListeners?.doClickFeedBack()
        liveRoom!!.hubbleManager.onClickReport("4817858090985472")
    }

    /**
     * Shows the coin envelope for 5 s and refreshes the user's coin count.
     */
    private fun notifyUpdateParentMeetingCoin(model: LPParentMeetingCoinsModel?) {
        // A missing result or zero coins shows nothing and does not refresh.
        if (null == model || 0 == model.coinsCount) {
            // 没有小金币，不弹出弹窗提示
        } else {
            val content: String
            if (model.state == 1) {
                (liveRoom!!.hubbleManager as GTLPHubbleManager).parentMeetingSendCoinReport("6703029083465728")//小金币上报-有课福利

                content = "家长会到课福利"

            } else {
                (liveRoom!!.hubbleManager as GTLPHubbleManager).parentMeetingSendCoinReport("6703034034907136")//小金币上报-完课福利

                content = "家长会完课福利"
            }
            val rootView = MeetingRedEnvelopeView(getContext())
                    .setContent(content)
                    .setCoins(model.coinsCount)
                    .view
            // The envelope is added straight onto this view, on top of the other children.
            addView(rootView)
            // It is removed after 5000 ms through a handler bound to the calling thread's looper.
            Handler().postDelayed({ removeView(rootView) }, 5000)
            businessListeners?.refreshSelfCoin()
        }

    }

    /**
     * On a stage change, coins are requested with status 3.
     */
    override fun notifyNextStageChange() {
        requestParentMeetingSendCoin(3)
    }

    override fun notifyStartTimeCountDown() {
        (liveRoom?.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
    }

    /**
     * Also installs this view's listener on the room.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        super.setLiveRoom(liveRoom)
        liveRoom.setOnLiveRoomListener(SetLiveRoomListener(this))
    }

    override fun showMessageClassEnd() {
        super.showMessageClassEnd()
    }


    /**
     * Closes the extra menu first, then applies the requested do-not-disturb state.
     */
    override fun changeDNDModeStatus(isOpen: Boolean) {
        extraMenuDialog?.run {
            dismissAllowingStateLoss()
            removeFragment(ExtraMenuDialog.TAG)
            extraMenuDialog = null
        }
        doNotDisturbMode(context, isOpen)
    }


    /**
     * Turning it off always succeeds. Turning it on needs notification-listener access; without
     * it, a guide dialog can send the user to settings, and onResume finishes the change.
     */
    private fun doNotDisturbMode(context: Context, isOpen: Boolean) {
        if (!isOpen) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            liveRoom!!.hubbleManager.onClickDNDReport("6200168678844416")
        } else {
            // Access is checked each time, because the user can revoke it in system settings.
            val isEnabled = isNotificationListenersEnabled(context)
            if (isEnabled) {
                onDNDModeStateChange(context, true)
                refreshDNDStatusAndCallBack(true)
                liveRoom!!.hubbleManager.onClickDNDReport("6200165749188608")
            } else {
                val permissionGuideDialog = PermissionGuideDialog.getInstance(context)
                        .title(context.resources.getString(R.string.live_permission_guide_title))
                        .content(context.resources.getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                        .setAlertListener(object : PermissionGuideDialog.AlertListener {
                            // isToSetting lets onResumeChangeDNDStatus turn the mode on when the
                            // user comes back with access granted.
                            override fun ok() {
                                goToNotificationAccessSetting()
                                isToSetting = true
                            }

                            override fun cancel() {

                            }
                        })
                permissionGuideDialog.show()
            }
        }
    }

    //设置免打扰Message的ui
    private fun onDNDModeStateChange(context: Context, isOpen: Boolean) {
        if (isOpen) {
            setIsOpenNotification(true)
            UIToastUtil.showToast(context, "免打扰已开启")
        } else {
            setIsOpenNotification(false)
            UIToastUtil.showToast(context, "免打扰已关闭")
        }
    }

    /**
     * Tells the business side and stores the state in the room parameters, where navigateToMenu
     * and onResume read it.
     */
    private fun refreshDNDStatusAndCallBack(isOpen: Boolean) {
        businessListeners?.onDNDStatusChange(isOpen)
        roomParam.isOpenDND = isOpen
    }


    /**
     * A missing settings screen only prints the exception.
     */
    private fun goToNotificationAccessSetting() {
        try {
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the extra menu each time so its arguments reflect the current share, eye-care,
     * do-not-disturb and cast states.
     */
    override fun navigateToMenu(isClearScreen: Boolean) {
        if (isClearScreen) {
            clearScreen()
        }
        // Any previous menu instance is destroyed before it is replaced.
        this.extraMenuDialog?.run {
            onDestroy()
            extraMenuDialog = null
        }
        this.extraMenuDialog = ExtraMenuDialog()
        val bundle = Bundle()
        bundle.putBoolean("menu_share", visibilityOfShareBtn)
        bundle.putBoolean("menu_feedback", true)
        bundle.putBoolean("key_is_support_call_service_phone", roomParam.isSupportCallServicePhone)
        bundle.putBoolean("key_is_support_airplay", roomParam.isSupportAirplay)
        bundle.putBoolean("key_is_support_share", roomParam.isSupportShare)
        bundle.putBoolean("is_open_eye_care", eyeCareFl.visibility == View.VISIBLE)
        bundle.putBoolean("is_open_do_not_distrub", roomParam.isOpenDND)
        // Width and margin are passed only once the right layout exists; this width adds 30 dp to
        // the column width, and the margin is passed separately.
        layoutParamsRight?.apply {
            bundle.putInt("profiled_screen_dialog_width", this.width + DisplayUtils.dip2px(context, 30f))
            bundle.putInt("right_margin", this.rightMargin)
        }

        bundle.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
        extraMenuDialog!!.arguments = bundle
        extraMenuDialog!!.setMenuActionListener(this)
        val presenter = ExtraMenuPresenter(extraMenuDialog)
        presenter.setRouter(this)
        extraMenuDialog!!.setPresenter(presenter)
        showDialogFragment(extraMenuDialog!!)
    }

    /**
     * The overlay tint comes from BlueFilterUtil with the argument 30; each change is reported
     * with "on" or "off".
     */
    override fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            eyeCareFl.visibility = View.VISIBLE
            eyeCareFl.setBackgroundColor(BlueFilterUtil.getColor(30))
            liveRoom?.hubbleManager?.run {
                onEyeCareClickReport("50460574", "on")
            }
        } else {
            eyeCareFl.visibility = View.GONE
            liveRoom?.hubbleManager?.run {
                onEyeCareClickReport("50460574", "off")
            }
        }
    }

    /**
     * Sizes the input dialog to the video area's height and loads the emoji list when none has
     * been loaded yet.
     */
    override fun navigateToMessageInput() {
        val fragment = MessageSentFragment.newInstance()
        fragment.canSentImage = roomParam.canSendImage
        fragment.setContainerHeight(remoteFl.measuredHeight)
        val presenter = MessageSendPresenter(fragment)
        presenter.setRouter(this)
        fragment.setPresenter(presenter)
        showDialogFragment(fragment)
        // The load result comes back through appNotify.loadEmojiSucess, which stores emojiMap.
        if (emojiMap == null || emojiMap!!.isEmpty()) {
            getEmojiList()
        }
    }


    /**
     * 获取表情列表
     */
    override fun getEmojiList() {
        businessListeners?.loadEmoji(appNotify)
    }


    /**
     * The hint slides in and slides out again after 3000 ms.
     */
    override fun showMicrophoneHint(msg: String?) {
        val microHint = findViewById<TextView>(R.id.live_view_video_speak_microll_hint)
        microHint.text = msg
        MicHelper.leftEnterAnim(context, microHint)
        Handler().postDelayed({ MicHelper.leftExitAnim(context, microHint) }, 3000)
    }

    /**
     * Keeps the draggable speak view from staying above the top edge.
     */
    override fun relocateVideoFragment() {
        if (this::speakFl.isInitialized) {
            val xY = speakFl.y
            if (xY < 0) {
                speakFl.y = 0f
            }
        }
    }

    /**
     * The group map must be loaded before rolling starts. A missing map is requested on IO and
     * applied on the main thread, and rolling starts whether that request succeeds or fails.
     */
    override fun roomMicrollStart(rollingType: Int, microllId: String) {
        Tracker.d("roomMicrollStart")
                .withInt("rollingType", rollingType)
                .withString("microllId", microllId)
                .trackToBizTable()
        // The group map is needed before rolling starts; load it first when missing
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<LPGroupMapModel> { model ->
                        liveRoom!!.changeGroupMap(model)
                        rollingStart(rollingType, microllId)
                    }, Consumer<Throwable> {
                        rollingStart(rollingType, microllId)
                    })
        } else {
            rollingStart(rollingType, microllId)
        }
    }
    /**
     * Video rolling gets a horizontally movable video panel; voice rolling gets a fixed-X panel as
     * wide as the left video. Both share the speak container.
     */
    private fun rollingStart(rollingType: Int, microllId: String) {
        Tracker.d("rollingStart").withInt("rollingType", rollingType).withString("microllId", microllId).trackToBizTable()
        // Rolling types other than Video and Voice add no fragment but still reposition the
        // container.
        if (rollingType == LPConstants.MicrollType.Video.type) {
            videoSpeakFragment = VideoSpeakFragment()
            val bundle = Bundle()
            bundle.putInt("right_margin", 0)
            bundle.putInt("bottom_margin", 0)
            videoSpeakFragment!!.arguments = bundle

            micUpPresenter = MicUpPresenter(videoSpeakFragment, rollingType, microllId)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            videoSpeakFragment!!.setPresenter(micUpPresenter)
            speakFl.setSupportMoveX(true)
            replaceFragment(R.id.live_view_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
        } else if (rollingType == LPConstants.MicrollType.Voice.type) {
            // The voice panel needs layoutParamsLeft, so it relies on a layout already having been
            // computed.
            microphoneFragment = VoiceMicrophoneFragment()
            val bundle = Bundle()
            bundle.putInt("viewWidth", layoutParamsLeft!!.width)
            microphoneFragment!!.arguments = bundle
            micUpPresenter = MicUpPresenter(microphoneFragment, rollingType, microllId)
            speakFl.setSupportMoveX(false)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            microphoneFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.live_view_microll_speak, microphoneFragment!!, VoiceMicrophoneFragment.TAG)
        }
        // Pin the speak view to the bottom of its parent, restoring the previous horizontal position
        speakFl.apply {
            // The view is pinned to the bottom of its parent: with a parent 1080 high and a view
            // 240 high, y = 840.
            if (parent != null) {
                parentHeight = (parent as ViewGroup).height.toFloat()
                y = parentHeight - height
                if (preX > 0) {
                    x = preX
                }
            }
        }
    }

    /**
     * Same panels as rollingStart, but the presenter also receives the media models of the already
     * active users.
     */
    private fun activeRollStart(mediaModel: LPMicrollActiveUserModel) {
        Tracker.d("activeRollStart").withInt("rollingType", mediaModel.rollingType).withString("microllId", mediaModel.microllId).trackToBizTable()
        // The current X is saved so a later rollingStart can put the panel back where it was.
        preX = speakFl.x
        if (mediaModel.rollingType == LPConstants.MicrollType.Video.type) {
            videoSpeakFragment = VideoSpeakFragment()
            val bundle = Bundle()
            bundle.putInt("right_margin", 0)
            bundle.putInt("bottom_margin", 0)
            videoSpeakFragment!!.arguments = bundle

            micUpPresenter = MicUpPresenter(videoSpeakFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            speakFl.setSupportMoveX(true)
            videoSpeakFragment!!.setPresenter(micUpPresenter)

            replaceFragment(R.id.live_view_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
        } else if (mediaModel.rollingType == LPConstants.MicrollType.Voice.type) {
            microphoneFragment = VoiceMicrophoneFragment()
            val bundle = Bundle()
            bundle.putInt("viewWidth", layoutParamsLeft!!.width)
            microphoneFragment!!.arguments = bundle

            micUpPresenter = MicUpPresenter(microphoneFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            speakFl.setSupportMoveX(false)
            microphoneFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.live_view_microll_speak, microphoneFragment!!, VoiceMicrophoneFragment.TAG)

        }
    }

    override fun sendVideoSnap(bitmap: Bitmap) {
        businessListeners?.apply {
            sendVideoSnap(bitmap, liveRoom!!.roomInfoData.getCurRoomId().toString(), liveRoom!!.currentUser.number)
        }
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel) {
        topBarZFragment?.apply {
            notifyNewAffice(iAnnouncementModel)
        }
    }

    /**
     * Rolling of type Nothing is ignored; otherwise the group map is ensured first, as in
     * roomMicrollStart.
     */
    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel) {
        Tracker.d("userActiveMicrollStart").withInt("rollingType", mediaModel.rollingType).withString("microllId", mediaModel.microllId).trackToBizTable()
        if (mediaModel.rollingType == LPConstants.MicrollType.Nothing.type) {
            return
        }
        // An error while loading the map still starts the rolling.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model ->
                        liveRoom!!.changeGroupMap(model)
                        activeRollStart(mediaModel)
                    }, { activeRollStart(mediaModel) })
        } else {
            activeRollStart(mediaModel)
        }

    }

    /**
     * A true state ends the class-start countdown. The first report after entry or a switch also
     * opens check-in; later reports only forward the state.
     */
    override fun reportCloudRecordStatus(state: Boolean) {
        if (state) {
            showClazzStartTimeCountDown(true)
        }

        // canCheckIn is cleared after the first report, so check-in opens at most once per room
        // launch.
        if (!canCheckIn) {
            businessListeners?.apply {
                reportRoomState(state, liveRoom!!.isParentRoom())
            }
        } else {
            showCheckIn(state)
            canCheckIn = false

        }
    }

    /**
     * Forwards the state and, in the parent room only, opens the check-in iframe.
     */
    private fun showCheckIn(state: Boolean) {
        businessListeners?.apply {
            reportRoomState(state, liveRoom!!.isParentRoom())
        }

        // The synthetic message takes the same path as a server iframe message.
        if (liveRoom!!.isParentRoom()) {
            iFrameOperation(makeCheckInJsonObject())
        }
    }

    /**
     * Builds the JSON shape that iFrameOperation reads: top-level "key" plus a "value" object with
     * "operation" set to "open" and an empty "data" object.
     */
    private fun makeCheckInJsonObject(): LPJsonModel {
        val lpJsonModel = LPJsonModel()
        // isCache is false because this check-in is built locally rather than received from the
        // room.
        lpJsonModel.isCache = false

        val data = JsonObject()
        data.add("data", JsonObject())
        data.addProperty("from", "gaotu")
        data.addProperty("operation", "open")

        val jsonObject = JsonObject()
        jsonObject.addProperty("key", "checkIn")
        jsonObject.addProperty("class_id", "")
        jsonObject.addProperty("user_id", "")
        jsonObject.add("value", data)

        lpJsonModel.data = jsonObject
        return lpJsonModel
    }

    /**
     * Toggles the debug panel: the first call adds it and shows its container, the next removes
     * and hides it.
     */
    override fun showDebugBtn() {
        if (debugFragment == null) {
            debugFragment = DebugFragment()
            debugFL.visibility = View.VISIBLE
            val debugPresenter = DebugPresenter(debugFragment)
            debugPresenter.setRouter(this@LiveRoomView)
            debugFragment!!.setPresenter(debugPresenter)
            addFragment(debugFragment!!, R.id.live_view_debug, DebugFragment.TAG)
        } else {
            removeFragment(DebugFragment.TAG)
            debugFragment = null
            debugFL.visibility = View.GONE
        }
    }

    /**
     * Takes a screenshot of the player when storage permission is held, with a white flash, a
     * shutter sound and the bars hidden.
     */
    override fun snapshot(path: String) {
        // A capture already in progress makes further calls return at once.
        if (!isSnapShotFinish) return
        isSnapShotFinish = false

        // Permission is checked only above API 21; on older versions the call just resets the
        // flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Without write access the permission is requested and the call ends; the user has to
            // trigger the snapshot again.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                isSnapShotFinish = true
                return
            } else {
                if (remoteFl.getChildAt(0) is LPPlayerView) {
                    val layout = findViewById<FrameLayout>(R.id.live_view_snap_shot)
                    layout.visibility = View.VISIBLE

                    // The bars are hidden before capture so they do not show in the flash.
                    clearScreen()
                    upDownBellView.playClassBell("snap_shot.mp3")
                    // The flash view fades to full alpha over 320 ms, and SnapshotFadeListener
                    // receives the animation events.
                    layout.animate().alpha(1f).setDuration(320).setListener(SnapshotFadeListener(layout))

                    (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(SnapshotFinishListener(this, path))
                } else {
                    // With no player view, the class has not started, so a toast is shown and the
                    // flag is reset.
                    isSnapShotFinish = true
                    UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_class_not_on))
                }
            }
        } else {
            isSnapShotFinish = true
        }
    }

    override fun markDotSuccess() {
        centerRightMenuFragment?.markDotSuccess()
    }
    /**
     * Saves a custom mark at the current moment for the current room, user and session.
     */
    override fun showMarkOption() {
        val dotInfo = LPDotInfo()
        dotInfo.roomId = liveRoom!!.roomInfoData.getCurRoomId()
        dotInfo.title = resources.getString(R.string.live_mark_option_custom)
        dotInfo.userNumber = liveRoom!!.currentUser.number
        dotInfo.titleType = "0"
        dotInfo.sessionId = session
        liveRoom!!.setLiveDotInfo(dotInfo).subscribe(object : LPErrorPrintSubscriber<LPShortResult<*>>() {
            override fun call(result: LPShortResult<*>) {
                // errNo 0 means success and updates the side menu; any other code or an error
                // shows the failure message.
                if (result.errNo == 0) {
                    showMessage(resources.getString(R.string.live_mark_save_dot_success))
                    markDotSuccess()
                } else {
                    showMessage(resources.getString(R.string.live_mark_save_dot_failed))
                }
            }

            override fun onError(throwable: Throwable) {
                showMessage(resources.getString(R.string.live_mark_save_dot_failed))
            }
        })
    }

    /**
     * 各类题目的 iframe 操作处理
     * @param operationModel LPJsonModel
     */
    override fun iFrameOperation(operationModel: LPJsonModel) {
        // The bars are hidden before the question UI opens. The message must carry a "key" string
        // and a "value" object with an "operation" string; otherwise this method throws.
        if (!isClearScreen) {
            // 没清空外界视图 先清空
            clearScreen()
        }

        val liveCommendModel = LPCommendModel()
        liveCommendModel.iFrameData = operationModel.data//中转参数
        if (liveRoom!!.currentUser != null) {
            liveCommendModel.groupId = liveRoom!!.currentUser.groupId
        }
        liveCommendModel.isParentRoom = liveRoom!!.isParentRoom
        // value is forwarded as a JSON string, so the business side receives the raw payload.
        liveCommendModel.value = operationModel.data.get("value").asJsonObject.toString()
        liveCommendModel.operation = operationModel.data.get("value").asJsonObject.get("operation").asString
        liveCommendModel.key = operationModel.data.get("key").asString
        liveCommendModel.session = session
        // For a "close" operation only the key, value, operation, group and session are sent.
        if ("close" != liveCommendModel.operation) {// close 状态下不传以下参数
            if (operationModel.data.get("value").asJsonObject.get("data") != null) {
                liveCommendModel.data = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.toString()
            }
            liveCommendModel.iframeUrl = if (operationModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else operationModel.data.get("value").asJsonObject.get("iframeUrl").asString
            liveCommendModel.isCache = operationModel.isCache
            liveCommendModel.roomNum = roomNumber
            liveCommendModel.subRoomNum = subRoomNumber
            liveCommendModel.publicParams = getIFramePublicParams("", "")
            // The left layout's right margin tells the business side how much room the iframe may
            // use.
            liveCommendModel.profiledWidth = layoutParamsLeft!!.rightMargin


        }

        // Link and footmark reports are sent before the payload goes to the business listener.
        globalPresenter?.linkReport("318", liveCommendModel.iFrameData.toString())
        iframeLinkReportCallBack("直播教室, iframe回调业务方")
        globalPresenter?.iFrameFootMarkReport(operationModel, LPHubbleManager.SenderType.Sdk)
        businessListeners?.doCommondIFrameOperation(context, liveCommendModel)// 将参数传递给业务方
        // 仅供埋点用
        try {
            // questionId is read only for the report below, from a different field per question
            // type; a missing field is caught and leaves it null.
            when (liveCommendModel.key) {
                "iframe_operation_preClassQuiz" -> // 课前测，根据quizId来实现
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_selectionCard" -> // 选择卡
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_voiceQuiz" -> // 语音问答
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
                "iframe_operation_interactiveQuiz" -> //互动题，根据coursewareOpenRecordNumber来实现
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_survey" -> // 问卷
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null questionId is reported as the empty string.
        val params = BusinessConstants.resetReportMap()
        params["biz_question_id"] = liveCommendModel.questionId ?: ""
        params["question_type"] = liveCommendModel.key// 作答类型
        params["action"] = liveCommendModel.operation // 操作
        liveRoom!!.getHubbleManager().onFrameEventReport("5563767981828096", params)
    }

    /**
     * Shows both waiting views. Connect_Video keeps the loading page; any other type dismisses it
     * with a Left first frame, which hides the logo overlay because Left is not RightTop.
     */
    override fun showWaitLoading(waitType: LPConstants.WaitType) {
        leftWaitingView!!.visibility = View.VISIBLE
        rightWaitingView!!.visibility = View.VISIBLE

        if (waitType == LPConstants.WaitType.Connect_Video && waitType != LPConstants.WaitType.Teacher_Not_In_Class
                && waitType != LPConstants.WaitType.Teacher_Close_Video) {
            if (waitType == LPConstants.WaitType.Teacher_Leave_Class) {
                pptloading.visibility = View.GONE
            }
        } else {
            dismissLoading(LPVideoSizeModel("", 0, 0, LPConstants.FirstFrameType.Left))
        }
    }

    /**
     * INVISIBLE keeps the views' space so the layout does not shift when they return.
     */
    override fun dismissWaitLoading() {
        leftWaitingView!!.visibility = View.INVISIBLE
        rightWaitingView!!.visibility = View.INVISIBLE
    }

    /**
     * Switches or refreshes the class without leaving the screen. It resets the per-launch flags,
     * tears down the room UI as doReEnterRoom does, and asks the room to switch. navigateToMain
     * then rebuilds everything on success, and showError runs on failure.
     */
    override fun showClassSwitch(isSwitch: Boolean) {
        LPNewLog.i("liveroom changeRoom changeRoomMessage ${if (isParentRoom) roomNumber.toString() + " " + subRoomNumber else subRoomNumber.toString() + " " + roomNumber}")
        // Clearing canCheckIn's block lets the new room open check-in again, and isLaunchSuccess
        // blocks volume-key muting until relaunch.
        isLaunchSuccess = false
        canCheckIn = true
        isOpenCastScreenMode = false
        if (isSwitch) {
            showMessage(context.getString(R.string.live_room_switch))
            showWaitLoading(LPConstants.WaitType.Switch_Class)
        } else {
            showMessage(context.getString(R.string.live_room_refresh))
            showWaitLoading(LPConstants.WaitType.Refresh_Class)
        }
        // 清除界面
        removeFragment(ErrorFragment.TAG)
        // Start-talk is closed before the other panels are removed.
        removeStartTalk()

        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)

        removeFragment(CenterRightMenuFragment.TAG)
        // The bottom menu is a plain view, so it is removed from its container directly.
        bottomFl.removeView(bottomMenuView!!)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(LoadingFragment.TAG)
        removeFragment("QuickReplyFragment")

        // The pending transactions are flushed right after clearing the video so that the removals
        // are done before the switched room adds new fragments.
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()

        // navigateToMain will see the destroyed presenter and create a new one.
        globalPresenter?.destroy()
        // 重新拉起直播
        liveRoom!!.switchRoom(object : LPLaunchListener {
            override fun onItemStart(item: String) {
            }

            override fun onItemFinish(item: String) {
            }

            override fun onLaunchSteps(progress: Int, maxStep: Int, event: String) {
            }

            // A successful switch runs the full entry setup again and then reports the switch to
            // the business side.
            override fun onLaunchSuccess(liveRoom: LiveRoom, event: String) {
                LPNewLog.i("liveroom changeRoom changeRoom ${if (!isParentRoom) roomNumber.toString() + " " + subRoomNumber else subRoomNumber.toString() + " " + roomNumber} success")
                navigateToMain()
                doBusinessReprot(liveRoom)
            }

            // The failure path shows the error page, or the kick-out dialog for code -21.
            override fun onLaunchError(error: LPError, event: String) {
                LPNewLog.i("liveroom changeRoom changeRoom ${if (!isParentRoom) roomNumber.toString() + " " + subRoomNumber else subRoomNumber.toString() + " " + roomNumber} fail")
                showError(error)
            }

            override fun onReconnectTimes(event: String, reconnectTime: Int) {
            }
        })
        // 取消闹钟倒计时
        if (alarmClockView == null || alarmClockViewFl == null) {
        } else {
            // A running alarm clock from the previous room is cancelled.
            alarmClockView?.cancelCountTime()
        }
    }
    /**
     * Reports the room numbers and the parent-room flag of the new room.
     */
    private fun doBusinessReprot(liveRoom: LiveRoom) {
        if (businessListeners != null)
            businessListeners!!.reportClassSwitch(LPCommendModel().apply {
                isParentRoom = liveRoom.isParentRoom
                roomNum = roomNumber
                subRoomNum = subRoomNumber
            })
    }

    /**
     * Removes the first child of the video area, which is where setRemoteView puts the player.
     */
    override fun removeFullScreenView() {
        remoteFl.removeView(remoteFl.getChildAt(0))
    }

    /**全体禁言*/
    override fun sendResultMsg(msg: String) {
        // The result message is sent only when the presenter allows it.
        if (globalPresenter!!.isCanSendForbidMsg) {
            chatZFragment.sendResultMsg(msg)
        }
    }

    /**全员禁言模式*/
    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        // The chat exists only after the first successful launch.
        if (this::chatZFragment.isInitialized) {
            chatZFragment.forbiddenByTeacher(isOn, isForbidAllChat)
        }
        // Any forbid-state change closes the quick-reply panel.
        quickReplyOption(false)
    }

    override fun showError(error: LPError) {

        // Code -21 shows a blocking dialog that finishes the activity when confirmed.
        if (error.code == -21L) {
            showKickOutDlg(error)
        } else {
            // Same single-page guards as showNetError: an error page already added, or two or more
            // children, blocks a second one.
            if (errorFragment != null && errorFragment!!.isAdded) {
                return
            }

            if (errorFl.childCount >= 2) {
                return
            }

            // The loading page is removed so the error page is not covered.
            removeFragment(LoadingFragment.TAG!!)

            errorFragment = ErrorFragment.newInstance(
                    context.getString(R.string.live_override_error),
                    error.message,
                    1)
            errorFragment!!.setRouterListener(this)
            errorFl.visibility = View.VISIBLE
            addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG!!)
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the confirm button, which closes the
     * activity.
     */
    private fun showKickOutDlg(error: LPError) {
        val dlg = AlertDialog.Builder(getContext())
                .setMessage(error.message)
                .setPositiveButton(R.string.live_quiz_dialog_confirm, DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    (context as Activity).finish()
                })
                .create()
        // The button colour can only be set after show, because getButton returns null before the
        // dialog is created.
        dlg!!.setCancelable(false)
        dlg.show()
        dlg.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(resources.getColor(R.color.live_blue))
    }

    /**
     * Only the feedback phone and feedback detail inputs are saved, and only while the feedback
     * dialog is added.
     */
    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
        if (type == LPConstants.InputType.FeedBack_Phone ||
                type == LPConstants.InputType.FeedBack_More) {
            // A dialog that has been removed or not yet added does not receive the input.
            if (feedbackDialogFragment != null && feedbackDialogFragment!!.isAdded) {
                feedbackDialogFragment!!.saveInput(msg, type)
            }
        }
    }

    /**
     * Passes the appNotify callback so the business side can reach this screen while casting.
     */
    override fun onCastScreen() {
        if (businessListeners != null) {
            businessListeners!!.onCastScreen(appNotify)
        }
        liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    override fun dismissAnnouncementNotice() {
        if (topBarZFragment != null) {
            topBarZFragment!!.dismissNotice()
        }
    }


    /**
     * Despite its name this toggles the bars instead of returning the state.
     */
    override fun isClearScreen() {
        if (!isClearScreen) {
            clearScreen()
        } else {
            unClearScreen()
        }
    }

    /**
     * Switches the chat's teacher-only view once the chat exists.
     */
    override fun chatOption(chatIsOpen: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.onlySeeTeacher(chatIsOpen)
        }
    }

    override fun navigateToAnnouncement() {

        if(extraMenuDialog != null){
            extraMenuDialog!!.dismissAllowingStateLoss()
        }

        clearScreen()
        val announcementFrag = AnnouncementZFragment.newInstance()
        val bundle = Bundle()
        bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.rightMargin + layoutParamsRight!!.width + DisplayUtils.dip2px(context, 30f))
        announcementFrag.arguments = bundle
        val announcementPresenter = AnnouncementPresenter(announcementFrag)

        announcementPresenter.setRouter(this)
        announcementFrag.setPresenter(announcementPresenter)
        showDialogFragment(announcementFrag)
    }

    //Quick Reply
    override fun quickReplyOption(isOPenQuickReply: Boolean) {
        // Any quick-reply panel is removed first, so at most one exists. Closing it only resets
        // the chat's hotkey state.
        removeFragment("QuickReplyFragment")
        if (isOPenQuickReply) {
            val quickReplyFragment = QuickReplyFragment()
            val quickReplyPresenter = QuickReplyPresenter(quickReplyFragment)
            quickReplyPresenter.setRouter(this)
            quickReplyFragment.setPresenter(quickReplyPresenter)
            addFragment(quickReplyFragment, R.id.live_view_quick_reply, "QuickReplyFragment")

            // In single-stream layouts the panel leaves room for the left video's bottom margin;
            // the multi-stream layouts (XStream double stream or TRTC) fall through to a bottom
            // space of 0.
            if (liveRoom!!.roomEngineType != LPPlayerType.XStream_SDK || !doubleTeacherStreamForXS) {
                if (liveRoom?.roomEngineType != LPPlayerType.TRTC_SDK) {
                    quickReplyFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, layoutParamsLeft!!.bottomMargin)
                    return
                }
            }
            quickReplyFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, 0)
        } else {
            if (this::chatZFragment.isInitialized)
                chatZFragment.setHotKeySelectStatus(false)
        }
    }

    /**
     * Pauses the player view and mutes it unless background audio is supported. Toasts are
     * suppressed, the business side is told, and the notification filter is turned off while the
     * app is in the background.
     */
    fun onPause() {
        mResumed = false

        if (this::remoteFl.isInitialized && remoteFl.getChildAt(0) is LPPlayerView) {
            (remoteFl.getChildAt(0) as LPPlayerView).onPause()
        }

        // The global report flag is turned off before the pause click report is sent.
        LPHubbleManager.isNeedReport = false
        clickReport("351")
        // The unmute in onResume only happens under the same background-audio check.
        if (liveRoom != null && liveRoom!!.player != null && (supportBackgroundAudios == null || !supportBackgroundAudios!!.isSupportBackgroundAudio)) {
            liveRoom!!.player.mute()  //进入后台后播放器静音
        }
        if (this::upDownBellView.isInitialized)
            upDownBellView.onPause()
        // Toasts stay suppressed until onResume turns them back on.
        UIToastUtil.setShowAble(false)
        if (businessListeners != null)
            businessListeners!!.onPause()

        //app前后台处理
        setIsOpenNotification(false)
        LPNewLog.i("liveroom foreground-background background")
    }

    /**
     * Start-talk is closed whenever the activity stops, so a returning user does not find it still
     * open.
     */
    fun onStop() {
        isBackGround = true
        removeStartTalk()
    }

    /**
     * Mirror of onPause: it resumes the player, unmutes without background audio, allows toasts
     * again and restores the do-not-disturb state.
     */
    fun onResume() {
        mResumed = true
        if (this::remoteFl.isInitialized && remoteFl.getChildAt(0) is LPPlayerView) {
            (remoteFl.getChildAt(0) as LPPlayerView).onResume()
        }
        clickReport("352")
        isBackGround = false
        // Same condition as in onPause, so the player is unmuted only when onPause would have
        // muted it.
        if (liveRoom != null && liveRoom!!.player != null && (supportBackgroundAudios == null || !supportBackgroundAudios!!.isSupportBackgroundAudio)) {
            liveRoom!!.player.unMute()
        }
        UIToastUtil.setShowAble(true)
        if (businessListeners != null)
            businessListeners!!.onResume()

        //app前后台处理
        onResumeChangeDNDStatus()
        LPNewLog.i("liveroom foreground-background foreground")
    }


    /**
     * Finishes or syncs do-not-disturb when coming back to the foreground.
     */
    private fun onResumeChangeDNDStatus() {
        // Coming back from settings with access granted turns the mode on and clears the pending
        // flag.
        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)

            isToSetting = false
            return
        }

        // Otherwise the stored choice is kept only while access is still granted; a revoked access
        // switches the mode off and reports that.
        if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
            setIsOpenNotification(true)
        } else {
            refreshDNDStatusAndCallBack(false)
            setIsOpenNotification(false)
        }
    }

    /**
     * Only the video speak panel reacts to a down-link type switch.
     */
    override fun notifySwitchDownLinkType() {
        videoSpeakFragment?.notifySwitchDownLinkType()
    }

    /**
     * A null path is ignored; the picture goes through the chat presenter created in
     * initOtherViews.
     */
    override fun sendImageMessage(imagePath: String?) {
        if (imagePath != null) {
            if (chatPresenter != null) {
                chatPresenter.sendPicture(imagePath)
            }
        }
    }

}
