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

class LiveRoomView : BaseLiveRoomView {
    private var canCheckIn = true

    private var mResumed = true

    private var bottomMenuView: BottomMenuView? = null

    private var extraMenuDialog: ExtraMenuDialog? = null

    private lateinit var pptloading: ConstraintLayout  //直播加载logo加载中界面

    private var waterMarkView : View?= null

    internal var isPublishStream = false//学生是否在发布音视频流

    internal var mobileNetworkDialogShown = false

    private var isSnapShotFinish = true

    internal var collectTime = -1L

    private var isToSetting = false

    private var shouldShowTechSupport = false

    private var doubleTeacherStreamForXS = true

    private val hideControllRunnable = Runnable { clearScreen() }

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var disposeOfParentMeeting: Disposable? = null
    private var isLaunchSuccess = false

    private var isOpenCastScreenMode = false
    /*是否开启抢答模式*/
    private var isOpenStartTalk = false
    private var isInMultiWindowMode = false
    internal var startTalkPresenter: StartTalkPresenter? = null
    internal var startTalkFragment: StartTalkFragment? = null

    /**
     * Volatile so a write on one thread is seen by reads on other threads.
     */
    @Volatile
    protected var isBackGround = false

    private var parentHeight = 0f
    private var preX: Float = 0f

    private var topBarZFragment: TopBarZFragment? = null

    private var centerRightMenuFragment : CenterRightMenuFragment? = null
    internal lateinit var chatZFragment: ChatZFragment

    private var isClearScreen = false

    private var rightWaitingView: ConstraintLayout? = null
    private var leftWaitingView: View? = null

    private lateinit var remoteFl: FrameLayout
    private lateinit var topFl: FrameLayout
    private lateinit var bottomFl: FrameLayout
    private lateinit var upDownBellFl: FrameLayout

    private lateinit var loadingFl: FrameLayout

    internal lateinit var speakFl: MicrollView
    private lateinit var interactFl: FrameLayout
    private lateinit var errorFl: FrameLayout
    private lateinit var eyeCareFl: FrameLayout//护眼模式

    private lateinit var debugFL: FrameLayout
    internal lateinit var upDownBellView: UpDownBellView
    internal lateinit var alarmClockViewFl: AlarmClockContainer
    private lateinit var alarmClockView: AlarmClockView

    private lateinit var rightFl: FrameLayout

    private var interactFLParams: ConstraintLayout.LayoutParams? = null

    var autoSwitchCallBack: (() -> Unit)? = null

    var loginConflictExitListener: (() -> Unit)? = null

    private lateinit var errorFragment: ErrorFragment
    private lateinit var debugFragment: DebugFragment
    private lateinit var chatPresenter: ChatPresenter
    private lateinit var micUpPresenter: MicUpPresenter
    private lateinit var microphoneFragment: VoiceMicrophoneFragment
    private lateinit var videoSpeakFragment: VideoSpeakFragment//视频连麦

    private var timeCountView: TimeCountDownView? = null

    /**
     * Built on first access, not during construction.
     */
    private val liveWebServer by lazy {
        createLiveWebServer(context)
    }

    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")


    private val REQUEST_PERMISSION_CODE = 2

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        // Attaching to this view must come before initViews, because every findViewById there
        // looks inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_live_view, this)

        initViews()

    }


    private fun initViews() {
        // The layout must hold every id looked up here; findViewById throws on the lateinit
        // non-null fields if an id is missing.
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
        // Inflated with no parent, so it is not in the hierarchy yet and its root layout params
        // from XML are ignored until it is added somewhere.
        newLogView = LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout
        leftWaitingView = findViewById(R.id.live_view_left_waiting)
        rightWaitingView = findViewById(R.id.live_view_right_waiting)
        pptloading = findViewById(R.id.live_room_ppt_loading)
        waterMarkView = findViewById(R.id.activity_live_room_water_mark)
        alarmClockView = AlarmClockView(context)
        alarmClockViewFl = findViewById(R.id.live_room_alarm_clock_view_container)
        /*设置loading页面的背景*/
        val pictsBackground = ResFlavorManager.getPPTBackground()
        // infix "and" binds tighter than ">=", so the masked size class is compared; large and
        // xlarge screens decode the waiting background at full resolution, smaller ones at half,
        // while the loading image is always halved.
        if (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pictsBackground, 1))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }else{
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pictsBackground, 2))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }
        // Tapping the full-screen PPT/video area toggles clear-screen mode.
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
        // Decodes with a reduced pixel format and a downsample factor to keep the bitmap small,
        // e.g. a 1920x1080 image at inSampleSize 2 becomes 960x540, about 1 MB in RGB_565 instead
        // of about 8 MB at full size in ARGB_8888.
        val options = BitmapFactory.Options()
        // RGB_565 takes 2 bytes per pixel instead of 4 but drops alpha, so transparent areas of
        // the image will not stay transparent.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // A full decode is required here; with bounds only, no bitmap would be returned.
        options.inJustDecodeBounds = false
        // 缩放图片的尺寸
        options.inSampleSize = inSampleSize
        val bd = BitmapDrawable(resources, BitmapFactory.decodeResource(resources, resID, options))
        return bd
    }

    private lateinit var newLogView:  ConstraintLayout


}
