package com.baijiahulian.live.ui.teamwork

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.debug.DebugFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.teamwork.controller.ControllerView
import com.baijiahulian.live.ui.teamwork.notification.ClassAchievementView
import com.baijiahulian.live.ui.teamwork.notification.NotificationUtils
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.toolbox.ToolBoxView
import com.baijiahulian.live.ui.teamwork.toolbox.quickreply.QuickReplyTeamFragment
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.chat.AvatarChatView
import com.baijiahulian.live.ui.teamwork.tutorial.microphone.TeamworkVoiceMicrophoneFragment
import com.baijiahulian.live.ui.teamwork.tutorial.widget.TeamworkTimeCountDownView
import com.baijiahulian.live.ui.utils.QueryPlus
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.zenberix.livecore.listener.OnRoomTypeChangeListener
import io.reactivex.disposables.Disposable

class TeamworkView(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TeamworkBaseLiveRoomView(context, attributeSet, defStyleAttr), LifecycleObserver {

    // region 变量 (Header)
    private var isLaunchSuccess = false
    private var isInMultiWindowMode = false

    /**
     * context extension
     */
    lateinit var liveWebServer: ILiveWebServer

    internal var isPublishStream = false
    /**
     * Volatile so a write from one thread is seen by reads on another without extra locking.
     */
    @Volatile
    protected var isBackGround = false
    private var isOpenCastScreenMode = false
    private var shouldShowTechSupport = false
    private var isToSetting = false


    internal lateinit var alarmClockViewFl: AlarmClockContainer
    private lateinit var gestureFl: FrameLayout
    private lateinit var pptloading: ConstraintLayout
    private lateinit var teamworkPptContainer: ConstraintLayout
    private lateinit var speakFl: MicrollView

    @JvmField
    internal var isClearScreen = false
    internal var isSnapShotFinish = true
    internal var collectTime = -1L
    private var mResumed = true
    private var preX = 0f
    private var newLogView: ConstraintLayout? = null
    private var waterMarkView: View? = null
    private var eyeCareFl: FrameLayout? = null
    private var errorFl: FrameLayout? = null
    private var debugFL: FrameLayout? = null
    private var leftWaitingView: TextView? = null
    private var rightWaitingView: ConstraintLayout? = null
    private var extraMenuDialog: ExtraMenuDialog? = null
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    private var videoSpeakFragment: VideoSpeakFragment? = null

    private var isOpenStartTalk = false

    // endregion

    // region 变量 (Live Listeners)
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    // endregion

    // region 变量 (BJY Live Request)
    internal var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    /**
     * teamwork的id
     */
    internal var teamworkId: String? = null
    /**
     * teamwork的组id
     */
    internal var teamworkGroupId: String? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var checkInAction: String? = null
    private var microphoneFragment: TeamworkVoiceMicrophoneFragment? = null
    private var quickReplyTeamFragment: QuickReplyTeamFragment? = null
    internal var startTalkFragment: StartTalkFragment? = null
    internal var startTalkPresenter: StartTalkPresenter? = null
    private var micUpPresenter: MicUpPresenter? = null
    /**
     * 切换教室监听类
     */
    var onSwitchRoomListener: ((mode: Boolean) -> Unit)? = null

    var loginConflictExitListener: (() -> Unit)? = null

    internal var mobileNetworkDialogShown = false

    /**
     * 自动切换教室回调
     */
    var autoSwitchCallBack: (() -> Unit)? = null
    /**
     * 手动切换教室回调
     */
    var onTeamworkReplaceRoomListener: (() -> Unit)? = null

    private var debugFragment: DebugFragment? = null
    private var errorFragment: ErrorFragment? = null

    // endregion

    // region 变量 (Static Variables)
    private var questionType: String? = null
    internal var questionId: String? = null
    // endregion 变量

    // region Views
    private val hideControllRunnable = Runnable {
        clearScreen()
    }
    /**
     * Bound to the main looper, so anything posted here, including hideControllRunnable, runs on
     * the UI thread and may touch views.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * services
     */
    internal val notificationUtils = NotificationUtils().apply {
        // The application context is cast to Application, so this fails at construction if the
        // context chain yields a different type.
        init(this@TeamworkView.context.applicationContext as Application, this@TeamworkView)
        setLiveWebServer(this@TeamworkView.getILiveWebServer())
    }

    /**
     * Inflating with this as the root attaches the layout directly to this view, so the q lookups
     * in initViews find their ids among this view's own children. It must be initialized before
     * the init block that calls initViews.
     */
    private val q: QueryPlus = QueryPlus.with(
            LayoutInflater.from(context).inflate(R.layout.layout_view_teamwork, this)
    )

    /*team work*/
    internal val teammatesView: TeammatesView = TeammatesView(context)

    /**
     * Runs right after teammatesView is created and before controllerView is constructed, because
     * init blocks interleave with property initializers.
     */
    init {
        teammatesView.setILiveWebServer(getILiveWebServer())
    }

    internal val controllerView: ControllerView = ControllerView(context)
    private val toolBoxView: ToolBoxView = ToolBoxView(context)
    internal val chatView: AvatarChatView = AvatarChatView(context)
    private var timeCountView: TeamworkTimeCountDownView = TeamworkTimeCountDownView(context)
    private var alarmClockView: AlarmClockView = AlarmClockView(context)
    private var upDownBellView: UpDownBellView = UpDownBellView(context)

    /**
     * 上课成就
     */
    private var classAchievementView: ClassAchievementView = ClassAchievementView(context)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below q and every child view it touches. Properties declared after it, such as
     * roomTypeChangeListener and PERMISSIONS_STORAGE, are still unassigned while initViews,
     * addViews and registerCallbacks run.
     */
    init {
        classAchievementView.setILiveWebServer(getILiveWebServer())
        initViews()
        addViews()
        registerCallbacks()
    }

    private val roomTypeChangeListener = object : OnRoomTypeChangeListener {
        override fun onRoomTypeChange(isTroopClass: Boolean) {
            // Only a change to a non-troop class prompts a room replacement; a change into a troop
            // class does nothing.
            if (!isTroopClass) {
                showReplaceRoom()
            }
        }
    }
    private val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    private val REQUEST_PERMISSION_CODE = 2
    // endregion

    // region ViewGetter / Regions

    private fun initViews() {
        // viewT casts to the declared property type, so an id whose view has a different type
        // throws while the view is being constructed.
        errorFl = q.id(R.id.view_teamwork_error).viewT()
        debugFL = q.id(R.id.view_teamwork_debug).viewT()
        speakFl = q.id(R.id.view_teamwork_microll_speak).viewT()
        alarmClockViewFl = q.id(R.id.view_teamwork_alarm_clock_view_container).viewT()
        rightWaitingView = q.id(R.id.view_teamwork_right_waiting).viewT()
        leftWaitingView = q.id(R.id.view_teamwork_left_waiting).viewT()
        pptloading = q.id(R.id.view_teamwork_ppt_loading).viewT()
        eyeCareFl = q.id(R.id.view_teamwork_eye_care).viewT()
        waterMarkView = q.id(R.id.view_teamwork_water_mark).viewT()
        // Inflated with a null parent, so this layout is not attached here, and the layout params
        // of its XML root are not applied until it is added to a parent.
        newLogView =
                (LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout)
        gestureFl = q.id(R.id.view_teamwork_gesture).viewT()
        teamworkPptContainer = q.id(R.id.view_teamwork_container).viewT()
        gestureFl.setOnClickListener {
            isClearScreen()
        }

        val pptBackground = ResFlavorManager.getPPTBackground()
        // Masking screenLayout keeps only the size bits; large and xlarge screens take the first
        // branch. The branches differ only in the second argument for the PPT background, while
        // the loading image uses 2 in both.
        if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pptBackground, 1))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        } else {
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pptBackground, 2))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }
    }

    /**
     * The first three children fill their containers explicitly; the last four are added without
     * params, so their size comes from their existing params or FrameLayout's defaults.
     */
    private fun addViews() {
        (q.id(R.id.view_teamwork_toolbox).viewT() as FrameLayout).addView(
                toolBoxView,
                FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        (q.id(R.id.view_teamwork_team).viewT() as FrameLayout).addView(
                teammatesView,
                FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        (q.id(R.id.view_teamwork_controller).viewT() as FrameLayout).addView(
                controllerView,
                FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
        (q.id(R.id.view_teamwork_chat).viewT() as FrameLayout).addView(chatView)
        (q.id(R.id.view_teamwork_countdown).viewT() as FrameLayout).addView(timeCountView)
        (q.id(R.id.view_teamwork_class_bell).viewT() as FrameLayout).addView(upDownBellView)
        (q.id(R.id.view_teamwork_notification).viewT() as FrameLayout).addView(classAchievementView)
    }
}
