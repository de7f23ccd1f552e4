package com.baijiahulian.live.ui.teamwork.tutorial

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.centerrightmenu.CenterRightPresenter
import com.baijiahulian.live.ui.chat.ChatPresenter
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.debug.DebugFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuPresenter
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.topbar.TopBarPresenter
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.zenberix.livecore.listener.OnRoomTypeChangeListener
import io.reactivex.disposables.Disposable

class AvatarLiveRoomView(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AvatarBaseLiveRoomView(context, attributeSet, defStyleAttr),
        LifecycleObserver {

    lateinit var liveWebServer: ILiveWebServer
    /**
     * activity是否在后台
     */
    @Volatile
    protected var isBackGround = false

    private lateinit var remoteFl: FrameLayout
    private lateinit var loadingFl: FrameLayout
    private lateinit var upDownBellFl: FrameLayout
    private lateinit var upDownBellView: UpDownBellView
    private var topBarZFragment: TopBarZFragment? = null
    private var bottomMenuView: BottomMenuView? = null
    private var centerRightMenuFragment: CenterRightMenuFragment? = null
    private lateinit var chatZFragment: ChatZFragment
    private lateinit var chatPresenter: ChatPresenter
    private var debugFragment: DebugFragment? = null
    private var startTalkFragment: StartTalkFragment? = null
    private var microphoneFragment: VoiceMicrophoneFragment? = null
    private var videoSpeakFragment: VideoSpeakFragment? = null
    private var startTalkPresenter: StartTalkPresenter? = null
    private var isOpenStartTalk = false

    private lateinit var topFl: FrameLayout
    private lateinit var rightFl: FrameLayout
    private lateinit var speakFl: MicrollView
    private lateinit var interactFl: FrameLayout
    private var interactFLParams: ConstraintLayout.LayoutParams? = null
    private lateinit var bottomFl: FrameLayout
    private lateinit var debugFL: FrameLayout
    private lateinit var alarmClockViewFl: AlarmClockContainer
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    //设置屏幕是否被清空
    private var isClearScreen: Boolean = false

    /**
     * Posted to mHandler, which runs on the main looper, so clearScreen runs on the UI thread
     * whichever thread schedules it.
     */
    private val hideControllRunnable = Runnable { clearScreen() }

    private val mHandler = Handler(Looper.getMainLooper())

    private lateinit var alarmClockView: AlarmClockView
    var loginConflictExitListener: (() -> Unit)? = null
    private var timeCountView: TimeCountDownView? = null

    //分屏模式
    private var isInMultiWindowMode: Boolean = false
    private var errorFragment: ErrorFragment? = null
    private lateinit var errorFl: FrameLayout
    private var micUpPresenter: MicUpPresenter? = null
    private var isOpenCastScreenMode: Boolean = false

    private var extraMenuDialog: ExtraMenuDialog? = null

    private var isToSetting = false

    // 移动网络提示弹窗是否已显示
    private var mobileNetworkDialogShown: Boolean = false

    private lateinit var eyeCareFl: FrameLayout
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    //是否显示技术支持
    private var shouldShowTechSupport: Boolean = false
    private var waterMarkView: View? = null
    private var disposeOfParentMeeting: Disposable? = null
    private var disposeOfLoginConflict: Disposable? = null

    private var parentHeight: Float = 0.toFloat()

    private var preX = 0f
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null

    private var leftWaitingView: TextView? = null
    private var rightWaitingView: ConstraintLayout? = null
    private var onSwitchRoomListener: ((Boolean) -> Unit)? = null
    private var onTeamworkReplaceRoomListener: (() -> Unit)? = null
    private lateinit var newLogView: ConstraintLayout
    private var isPublishStream = false
    private var canCheckIn = true
    private var mResumed = true
    private var isSnapShotFinish = true
    private var collectTime = -1L

    private var isLaunchSuccess = false
    private lateinit var pptloading: ConstraintLayout

    /**
     * Property initializers declared below this block run after it, so initViews must not use
     * roomTypeChangeListener or the permission constants. The layout must be inflated first
     * because initViews looks up its children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_view, this)
        initViews()
    }

    /**
     * Only a switch into the parent room reacts. A switch with false is ignored.
     */
    private val roomTypeChangeListener = object : OnRoomTypeChangeListener {
        override fun onRoomTypeChange(isParentRoom: Boolean) {
            if (isParentRoom) showReplaceRoom()
        }
    }

    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")
    private val REQUEST_PERMISSION_CODE = 2

    private fun initViews() {
        remoteFl = findViewById(R.id.live_view_remote_fl)
        loadingFl = findViewById(R.id.live_view_loading_fl)
        bottomFl = findViewById(R.id.new_activity_live_room_bottom_container_fl)
        topFl = findViewById(R.id.new_activity_live_room_top)
        rightFl = findViewById(R.id.live_view_center_right)
        interactFl = findViewById(R.id.live_view_interact_fl)
        errorFl = findViewById(R.id.live_view_error_fl)
        eyeCareFl = findViewById(R.id.live_view_eye_care)
        speakFl = findViewById(R.id.live_view_microll_speak)
        debugFL =  findViewById(R.id.live_view_debug)
        upDownBellFl = findViewById(R.id.live_view_class_bell)
        // Inflated with no parent, so it is not attached here. The root's XML layout params apply
        // only once it is added to a container.
        newLogView = LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout
        leftWaitingView = findViewById(R.id.live_view_left_waiting)
        rightWaitingView = findViewById(R.id.live_view_right_waiting)
        pptloading = findViewById(R.id.live_room_ppt_loading)
        waterMarkView = findViewById(R.id.activity_live_room_water_mark)
        alarmClockView = AlarmClockView(context)
        alarmClockViewFl = findViewById(R.id.live_room_alarm_clock_view_container)

        val bitMap = ResFlavorManager.getPPTBackground()
        // screenLayout also carries other bits, such as long-screen and layout-direction flags, so
        // only the size bits are kept. The size constants rise from SMALL(1) to XLARGE(4), so ">=
        // LARGE" covers both large and xlarge screens.
        val config: Int = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (config >= Configuration.SCREENLAYOUT_SIZE_LARGE) { // 大于7寸, 使用1倍图

            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(bitMap, 1))
            // The loading image is decoded at sample size 2 on every screen size. Only the waiting
            // background changes with the screen.
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        } else { //小于7寸 , 使用2倍图
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(bitMap, 2))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }

        // A tap on the remote area toggles between the cleared and the full screen, based on
        // isClearScreen.
        remoteFl.setOnClickListener {
            if (isClearScreen) {
                unClearScreen()
            } else {
                clearScreen()
            }
        }
        timeCountView = findViewById(R.id.live_view_time_count_down)
    }

    // 以RGB_565和给定采样率解码资源图片
    private fun getBitmapDrawables(bitMaps: Int, siza: Int): BitmapDrawable {
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        // false makes the pixels actually decode, not just the bounds.
        opts.inJustDecodeBounds = false
        opts.inSampleSize = siza
        val bitmap = BitmapFactory.decodeResource(
                resources, bitMaps, opts)
        return BitmapDrawable(resources, bitmap)
    }

    /**
     * Assigns the lateinit chatZFragment and chatPresenter, so reading them before this call
     * throws UninitializedPropertyAccessException. liveRoom must already be set, because the bell
     * view receives it here.
     */
    private fun initOtherViews() {
        //Chat
        chatZFragment = ChatZFragment()
        // Presenter and view are linked both ways, and the router is set, before the fragment is
        // added.
        chatPresenter = ChatPresenter(chatZFragment)
        chatPresenter.setRouter(this)
        chatZFragment.setPresenter(chatPresenter)
        addFragment(chatZFragment, R.id.live_view_interact_fl, ChatZFragment.TAG)
        //TopBar
        topBarZFragment = TopBarZFragment()
        val topBarPresenter = TopBarPresenter(topBarZFragment)
        topBarPresenter.setRouter(this)
        topBarZFragment!!.setPresenter(topBarPresenter)
        addFragment(topBarZFragment!!, R.id.new_activity_live_room_top, TopBarZFragment.TAG)
        val bottomMenuPresenter: BottomMenuPresenter
        //BottomMenu
        bottomMenuView = BottomMenuView(context)
        bottomMenuPresenter = BottomMenuPresenter(bottomMenuView)
        bottomMenuPresenter.setRouter(this)
        bottomMenuView!!.setPresenter(bottomMenuPresenter)
        // The bottom menu is a plain View added to its container directly, not a fragment.
        bottomFl.addView(bottomMenuView)
        //rightMenu
        centerRightMenuFragment = CenterRightMenuFragment()
        val centerRightPresenter = CenterRightPresenter(centerRightMenuFragment)
        centerRightPresenter.setRouter(this)
        //CenterRightMenu
        centerRightMenuFragment!!.setPresenter(centerRightPresenter)
        addFragment(centerRightMenuFragment!!, R.id.live_view_center_right, CenterRightMenuFragment.TAG)
        //上课铃
        upDownBellView = UpDownBellView(context)
        // The bell view gets the room before it joins the layout.
        upDownBellView.setLiveRoom(liveRoom)
        upDownBellView.setRouter(this)
        upDownBellFl.addView(upDownBellView)
    }
    
}
