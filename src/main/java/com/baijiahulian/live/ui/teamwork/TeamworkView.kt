/*
 * Builds and drives the group-class live room screen. It inflates one layout, binds its containers
 * and adds the toolbox, teammates, controller, chat, countdown, bell and achievement views.
 * enterRoom stores the entry parameters and starts LiveSDK.enterRoom with a fresh LoadingView.
 * When that view reports a successful launch, navigateToMain recreates the global presenter,
 * subscribes to room streams and hands the room and router to the sub-views. The view also acts as
 * the router for many fragments and presenters, adding or replacing them in fixed containers and
 * removing them by tag. Switching, refreshing and re-entering rooms each remove those fragments,
 * flush pending transactions and destroy the global presenter before a new launch. Host lifecycle
 * events pause, resume and release the player and room.
 */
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
import com.valravia.android.zenberix_basesdk.util.QueryPlus
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.zenberix.livecore.listener.OnRoomTypeChangeListener
import io.reactivex.disposables.Disposable
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.teamwork.guide.GuideView
import com.baijiahulian.live.ui.teamwork.loading.LoadingView
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPConstants.WaitType
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.imodels.IUserModel
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.debug.DebugPresenter
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil
import android.os.Build
import android.util.Log
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.baijiahulian.live.ui.viewsupport.WaterMarkDrawable
import com.valravia.android.zenberix_basesdk.util.CommonDialog
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import java.util.Calendar
import android.Manifest
import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import java.util.concurrent.TimeUnit
import android.media.AudioManager
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.chat.emoji.EmojiFragment
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPKVModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.fragment.app.DialogFragment
import com.baijiahulian.live.ui.BusinessConstants
import com.baijiahulian.live.ui.announcement.AnnouncementContract
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.chat.MessageSendContract
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewContract
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.baijiahulian.live.ui.microphone.MicHelper
import java.util.Random
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.app.Dialog
import android.hardware.Camera
import android.view.Window
import androidx.core.content.ContextCompat
import com.valravia.android.zenberix_network.utils.OkUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.wzzbvideoplayer.util.DeviceInfoUtil
import org.json.JSONObject

/**
 * A custom view that also observes the host's lifecycle: enterRoom registers it with an
 * AppCompatActivity host and release unregisters it. Many methods cast context to Activity or
 * FragmentActivity, so the view must be placed in a FragmentActivity. Room state such as roomId,
 * sign, liveRoom, globalPresenter and businessListeners comes from TeamworkBaseLiveRoomView.
 */
class TeamworkView(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TeamworkBaseLiveRoomView(context, attributeSet, defStyleAttr), LifecycleObserver {

    // region 变量 (Header)
    private var isLaunchSuccess = false
    /**
     * Acts as a latch so the split-screen toast in navigateToMain shows at most once per view
     * instance. Nothing in this class sets it back to false.
     */
    private var isInMultiWindowMode = false

    /**
     * context extension
     */
    lateinit var liveWebServer: ILiveWebServer

    /**
     * Recomputed by startTalkOperation each time a start-talk message arrives, then passed to the
     * StartTalkPresenter it builds.
     */
    internal var isPublishStream = false
    /**
     * Volatile, so a write made on one thread is visible to reads on other threads without extra
     * locking.
     */
    @Volatile
    protected var isBackGround = false
    /**
     * Set by setCastScreenMode and cleared whenever the room is switched, refreshed or re-entered.
     * navigateToMenu passes it to the menu so the cast toggle shows the current state.
     */
    private var isOpenCastScreenMode = false
    /**
     * Read when each LoadingView is created to decide whether it shows the tech-support entry.
     * navigateToMain resets it to false.
     */
    private var shouldShowTechSupport = false
    /**
     * Becomes true once the user accepts the guide to the notification-access settings. On the
     * next onResume, if access was granted, do-not-disturb is switched on and the flag is reset.
     * If access was not granted, the flag stays true and the check runs again on the following
     * resume.
     */
    private var isToSetting = false


    /**
     * This container and the lateinit views below are bound in initViews, which runs from the
     * second init block. A lateinit that has not been set throws when read, so code that may run
     * earlier checks isInitialized first, as relocateVideoFragment does for speakFl.
     */
    internal lateinit var alarmClockViewFl: AlarmClockContainer
    private lateinit var gestureFl: FrameLayout
    private lateinit var pptloading: ConstraintLayout
    internal lateinit var teamworkPptContainer: ConstraintLayout
    internal lateinit var speakFl: MicrollView

    @JvmField
    internal var isClearScreen = false
    /**
     * Guards against overlapping snapshots. Every early exit in snapshot sets it back to true. On
     * the path that calls takeSnapshot it is left false here, so later calls return at once until
     * something sets it back to true.
     */
    internal var isSnapShotFinish = true
    internal var collectTime = -1L
    /**
     * Set to true in onResume and to false in onPause, which mirrors whether the host is in the
     * foreground.
     */
    private var mResumed = true
    /**
     * Holds the speak panel's x position. activeRollStart records it, and rollingStart puts it
     * back when it is greater than 0.
     */
    private var preX = 0f
    /**
     * Inflated with no parent, so it is not attached to this view. getNewLogView returns it so
     * another owner can attach it.
     */
    private lateinit var newLogView: ConstraintLayout
    private var waterMarkView: View? = null
    private lateinit var eyeCareFl: FrameLayout
    private lateinit var errorFl: FrameLayout
    private lateinit var debugFL: FrameLayout
    /**
     * The left and right waiting overlays. showWaitLoading and dismissWaitLoading dereference both
     * with !!, so those methods depend on initViews having found them.
     */
    private var leftWaitingView: TextView? = null
    private var rightWaitingView: ConstraintLayout? = null
    /**
     * Kept so that do-not-disturb changes and cast-screen changes can dismiss the open menu.
     * navigateToMenu replaces it on every call.
     */
    private var extraMenuDialog: ExtraMenuDialog? = null
    /**
     * Replaced on each onFeedbackClick. saveKeyBoardInput forwards keyboard text to it only while
     * it is added.
     */
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    /**
     * The current video speak fragment. roomMicrollEnd removes it, and notifySwitchDownLinkType
     * forwards to it when it is present.
     */
    private var videoSpeakFragment: VideoSpeakFragment? = null

    /**
     * Set to true when startTalkOperation shows the start-talk fragment, and set to false by
     * removeStartTalk. It is exposed through getIsOpenStartTalk.
     */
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
    /**
     * navigateToMain unsubscribes the previous subscription before storing a new one, so repeated
     * launches keep a single login-conflict observer.
     */
    private var disposeOfLoginConflict: Disposable? = null
    /**
     * Set by setCheckInAction. teamworkCheckInReport sends a report only when this is non-null.
     */
    private var checkInAction: String? = null
    /**
     * These fragment and presenter references let the removal paths remove fragments by tag and
     * drop their presenters. onRequestPermissionsResult forwards permission results to
     * micUpPresenter and startTalkPresenter.
     */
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
    private var onTeamworkReplaceRoomListener: (() -> Unit)? = null

    /**
     * A non-null debugFragment means the debug panel is showing, and showDebugBtn toggles it.
     * errorFragment lets the error paths skip adding a second error screen while one is already
     * added.
     */
    private var debugFragment: DebugFragment? = null
    private var errorFragment: ErrorFragment? = null

    // endregion

    // region 变量 (Static Variables)
    private var questionType: String? = null
    /**
     * Holds the question id of the last iframe opened with the "open" operation.
     */
    internal var questionId: String? = null
    // endregion 变量

    // region Views
    private val hideControllRunnable = Runnable {
        // unClearScreen posts this runnable 5 seconds after the controller is shown, so the
        // controller hides by itself. clearScreen removes any pending copy first.
        clearScreen()
    }
    /**
     * Bound to the main looper. release removes all callbacks and messages posted to this handler,
     * including the auto-hide runnable and delayed iframe runnables.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * services
     */
    internal val notificationUtils = NotificationUtils().apply {
        // Runs during property initialisation, before the init blocks further down. It casts
        // applicationContext to Application.
        init(this@TeamworkView.context.applicationContext as Application, this@TeamworkView)
        // This is the first call to getILiveWebServer, so it creates the shared server here.
        // teammatesView and classAchievementView later receive the same instance.
        liveWebServer = this@TeamworkView.getILiveWebServer()
    }

    /**
     * Calling inflate with a non-null root attaches the layout to this view and returns that root.
     * Both q and queryPlus therefore search from this view. Kotlin initialises properties top to
     * bottom, so q exists before the later init block calls initViews.
     */
    private val q: QueryPlus = QueryPlus.with(
            LayoutInflater.from(context).inflate(R.layout.layout_view_teamwork, this)
    )
    private val queryPlus: QueryPlus = QueryPlus.with(this)

    /*team work*/
    internal val teammatesView: TeammatesView = TeammatesView(context)

    init {
        // Gives the teammates view the same web server instance that notificationUtils received.
        teammatesView.iLiveWebServer = getILiveWebServer()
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
     * At this point every property above has been initialised, so the child views exist before
     * they are bound and added. roomTypeChangeListener and the permission fields are declared
     * below this block and are not yet set, but none of the three calls reads them.
     */
    init {
        classAchievementView.iLiveWebServer = getILiveWebServer()
        initViews()
        addViews()
        registerCallbacks()
    }

    /**
     * Registered on the teamwork room in setLiveRoom. A change to a non-troop class starts the
     * replace-room teardown, and a change to a troop class does nothing.
     */
    private val roomTypeChangeListener = object : OnRoomTypeChangeListener {
        override fun onRoomTypeChange(isTroopClass: Boolean) {
            if (!isTroopClass) {
                showReplaceRoom()
            }
        }
    }
    /**
     * Requested by snapshot together with REQUEST_PERMISSION_CODE. onRequestPermissionsResult has
     * no branch for that code, so the next snapshot call simply checks the permission again.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    private val REQUEST_PERMISSION_CODE = 2
    // endregion

    // region ViewGetter / Regions

    private fun initViews() {
        // Each lookup goes through q, so every id must exist in layout_view_teamwork. viewT casts
        // the found view to the declared field type.
        errorFl = q.id(R.id.view_teamwork_error).viewT()
        debugFL = q.id(R.id.view_teamwork_debug).viewT()
        speakFl = q.id(R.id.view_teamwork_microll_speak).viewT()
        alarmClockViewFl = q.id(R.id.view_teamwork_alarm_clock_view_container).viewT()
        rightWaitingView = q.id(R.id.view_teamwork_right_waiting).viewT()
        leftWaitingView = q.id(R.id.view_teamwork_left_waiting).viewT()
        pptloading = q.id(R.id.view_teamwork_ppt_loading).viewT()
        eyeCareFl = q.id(R.id.view_teamwork_eye_care).viewT()
        waterMarkView = q.id(R.id.view_teamwork_water_mark).viewT()
        newLogView =
                (LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout)
        gestureFl = q.id(R.id.view_teamwork_gesture).viewT()
        teamworkPptContainer = q.id(R.id.view_teamwork_container).viewT()
        // A tap on the gesture layer toggles between showing and hiding the controller.
        gestureFl.setOnClickListener {
            isClearScreen()
        }

        val pptBackground = ResFlavorManager.getPPTBackground()
        // Masks screenLayout down to its size bucket so large and extra-large screens are treated
        // alike. Large screens decode the waiting background at full size (sample size 1). Smaller
        // screens decode it at half width and half height. The loading image uses sample size 2 in
        // both branches.
        if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pptBackground, 1))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        } else {
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(pptBackground, 2))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }
    }

    /**
     * The toolbox, teammates and controller views are added with explicit MATCH_PARENT params. The
     * other four views go in with the one-argument addView, so they use their own layout params or
     * the container's defaults.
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


    /**
     * Creates a new LoadingView on each call and adds it to the loading container, filling that
     * container. Errors go to showError, back goes to showExit, and a successful launch goes to
     * navigateToMain. A downlink switch notifies both the speak fragment and the teammates' TCP
     * state.
     */
    private fun getLoadingView(): LoadingView {
        return LoadingView(context).also {
            it.setTechSupportVisibility(shouldShowTechSupport)
            it.errorListener = { error -> showError(error) }
            it.backListener = { showExit() }
            it.launchSuccessListener = {
                navigateToMain()
            }
            it.switchDownLinkTypeListener = {
                notifySwitchDownLinkType()
                notifyTCPState()
            }
            queryPlus.id(R.id.view_teamwork_loading)
                    .viewT<FrameLayout>().addView(it, FrameLayout.LayoutParams(-1, -1))
        }
    }

    private fun notifyTCPState() {
        // Forwards the TCP state change to the teammates view.
        teammatesView.notifyTCPState()
    }

    private fun removeLoadingView() {
        // Only the first child is examined. If it is a LoadingView, it is released before the
        // whole container is cleared. An empty container, or one whose first child is some other
        // view, is left unchanged.
        val view = queryPlus.id(R.id.view_teamwork_loading).viewT<FrameLayout>().getChildAt(0)
        if (view != null && view is LoadingView) {
            view.release()
            queryPlus.id(R.id.view_teamwork_loading).viewT<FrameLayout>().removeAllViews()
        }
    }

    /**
     * 注册回调
     */
    private fun registerCallbacks() {

        // Opening the message input also closes the quick-reply panel, so the two never show
        // together.
        toolBoxView.sendMessageBoxOption = {
            navigateToMessageInput()
            quickReplyOption(false)
        }
        toolBoxView.quickReplyBoxOption = { isOpen -> quickReplyOption(isOpen) }

        chatView.showBigPicListener = { url -> showBigChatPic(url) }

        controllerView.topBackListener = { showExit() }
        // Switching the teacher-only chat filter also closes the quick-reply panel.
        controllerView.topOnlyShowTeacherMsgListener = { aBoolean ->
            chatView.onlyShowTeacherMessage(aBoolean)
            quickReplyOption(false)
        }
        controllerView.topShowExtraDialogListener = {
            navigateToMenu(true)
        }
        // Refresh performs a full re-entry: quit the room and then call enterRoom again with the
        // stored parameters.
        controllerView.bottomRefreshListener = {
            doReEnterRoom()
        }
        controllerView.bottomSwitchFullScreenMode = { isFullScreen -> enableFullScreenMode(isFullScreen) }
        // Only the message is used. The second callback argument is ignored.
        controllerView.controlToastListener = { msg, _ ->
            UIToastUtil.showToast(this@TeamworkView.context, msg)
        }
        // The constant string is passed through as the snapshot path argument.
        controllerView.rightSnapShotListener = {
            snapshot("gaotuketang")
        }
        controllerView.rightShowMarkOptionListener = {
            showMarkOption()
        }
    }

    /**
     * Full-screen mode narrows the main container to a 4:3 ratio and hides the right column and
     * the teacher video. The other mode restores 16:9 and shows them again.
     */
    private fun enableFullScreenMode(isFullScreen: Boolean) {
        val layoutFl = queryPlus.id(R.id.view_teamwork_container).viewT<ConstraintLayout>()
        val rightFl = queryPlus.id(R.id.view_teamwork_right_container).viewT<ConstraintLayout>()
        if (isFullScreen) {
            val layoutParams = layoutFl.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = "4:3"
            rightFl.visibility = View.GONE
            liveRoom?.player?.goneVideoView()
        } else {
            val layoutParams = layoutFl.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = "16:9"
            rightFl.visibility = View.VISIBLE
            liveRoom?.player?.visibilityVideoView()
        }
        // post defers the recalculation until the view has handled the visibility change, so
        // measuredWidth and measuredHeight reflect the new layout.
        post {
            computeLayoutParams(measuredWidth, measuredHeight)
        }
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888. inSampleSize divides
     * each dimension, so divide = 2 turns a 1920x1080 image into 960x540, a quarter of the pixels.
     */
    private fun getBitmapDrawables(res: Int, divide: Int): BitmapDrawable {
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        opts.inJustDecodeBounds = false
        opts.inSampleSize = divide
        return BitmapDrawable(resources, BitmapFactory.decodeResource(resources, res, opts))
    }

    /**
     * Stores every argument so that doReEnterRoom can call this method again with the same values.
     */
    fun enterRoom(roomId: Long, sign: String, partnerId: String?, enterUser: IUserModel, roomParam: LiveSDKWithUI.LPRoomParam, teamworkId: String?, teamworkGroupId: String?) {
        this.roomId = roomId
        this.sign = sign
        this.partnerId = partnerId
        // Casts enterUser, which throws if the caller passes any IUserModel other than
        // LiveSDKWithUI.LiveRoomUserModel.
        this.enterUser = enterUser as LiveSDKWithUI.LiveRoomUserModel
        this.teamWorkRoomParam = roomParam
        this.teamworkId = teamworkId
        this.teamworkGroupId = teamworkGroupId

        val loadingView = getLoadingView()

        // The LoadingView is created before the room so it can be handed to LiveSDK.enterRoom. It
        // receives the room reference right after.
        this.teamWorkLiveRoom = LiveSDK.enterRoom(context, roomId, enterUser.number,
                enterUser.name, enterUser.actualName, enterUser.type, enterUser.avatar, sign, partnerId, teamworkId, teamworkGroupId, loadingView)
        loadingView.liveRoom = this.teamWorkLiveRoom
        // Assigning liveRoom goes through the overridden setLiveRoom, which registers listeners on
        // teamWorkLiveRoom. That is why teamWorkLiveRoom is assigned on the line before.
        this.liveRoom = this.teamWorkLiveRoom
        // A re-entry calls addObserver again with the same observer. The lifecycle registry
        // ignores an observer that is already registered.
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).lifecycle.addObserver(this as LifecycleObserver)
        }
        // A logo from the room parameters' skin package takes priority. Without one, the flavor's
        // default live video logo is used.
        val logoRes = roomParam.skinPackage?.get("live_new_logo")
        if (logoRes != null) {
            queryPlus.id(R.id.view_teamwork_xs_logo).view().setBackgroundResource(logoRes)
        } else {
            queryPlus.id(R.id.view_teamwork_xs_logo).view().setBackgroundResource(ResFlavorManager.getLiveVideoLogo())
        }
    }

    /**
     * Runs when the room stops being a troop class. It resets the launch flags, shows the
     * switching wait state, removes every overlay fragment and the loading view, and destroys the
     * global presenter. The replace-room listener is told last.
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
        if (alarmClockView != null && alarmClockViewFl != null) {
            if (alarmClockView != null) {
                alarmClockView?.cancelCountTime()
            }
        }
        onTeamworkReplaceRoomListener?.invoke()
    }

    override fun setLiveRoom(liveRoom: LiveRoom?) {
        // The base class stores the room first. This override then registers the listeners on
        // teamWorkLiveRoom.
        super.setLiveRoom(liveRoom)

        teamWorkLiveRoom?.setOnRoomTypeChangeListener(roomTypeChangeListener)
        // The !! throws if teamWorkLiveRoom is null. A new TeamworkViewLiveRoomListener is created
        // on every call.
        teamWorkLiveRoom!!.setOnLiveRoomListener(TeamworkViewLiveRoomListener(this))
    }

    /**
     * Called from navigateToMain after launch, so every sub-view receives the room that is now
     * active and this view as its router.
     */
    private fun initOtherViews() {
        controllerView.liveRoom = teamWorkLiveRoom
        val listener = this as LiveRoomRouterListener
        controllerView.routerListener = listener
        chatView.liveRoom = teamWorkLiveRoom
        upDownBellView?.liveRoom = teamWorkLiveRoom
        upDownBellView?.router = listener
        classAchievementView.liveRoom = teamWorkLiveRoom
        classAchievementView.router = listener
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

    /**
     * 取消授权音频
     *
     * @param teacherId 老师 id
     */
    fun cancelAuthorizeAudio(teacherId: Long) {
        // These presenter calls use !!, so they throw if they run before navigateToMain has
        // created globalPresenter. The teacher id is passed on as a string.
        globalPresenter!!.cancelAuthorizeAudio(teacherId.toString())
    }

    /**
     * 取消授权推流
     */
    fun cancelAuthorizePublish(teacherId: Long) {
        globalPresenter!!.cancelAuthorizePublish(teacherId.toString())
    }

    /**
     * 显示连麦中标签
     */
    fun publishStart(teacherId: Long) {
        // publishStart and publishStop differ only in the boolean they pass to setOnPublishView:
        // false when starting, true when stopping.
        globalPresenter!!.setOnPublishView(teacherId.toString(), false)
    }

    /**
     * 移除连麦中标签
     */
    fun publishStop(teacherId: Long) {
        globalPresenter!!.setOnPublishView(teacherId.toString(), true)
    }

    /**
     * 授权上讲/下台
     *
     * @param userJson 用户信息
     */
    fun onUpToSpeak(userJson: JSONObject?) {
        // With no presenter the call does nothing. With a presenter, a null userJson throws at the
        // !!.
        if (globalPresenter != null) {
            globalPresenter!!.onUpToSpeak(userJson!!)
        }
    }

    /**
     * true moves the user up to the stage, false moves them back to the desk. Both are skipped
     * while there is no presenter.
     */
    fun onUpToSpeak(enable: Boolean) {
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

    fun setOnTeamworkReplaceRoomListener(onTeamworkReplaceRoomListener: () -> Unit) {
        this.onTeamworkReplaceRoomListener = onTeamworkReplaceRoomListener
    }

    companion object {

        const val SUCCESS_SHOW_LOADING = 1
        const val SUCCESS_USER_OUT = 2

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // mResumed is updated before the null-room check, so it tracks the host state even before
        // the room exists.
        mResumed = true
        if (teamWorkLiveRoom == null) return
        // Only a player view sitting as the first child of the video container is resumed.
        val view = findViewById<FrameLayout>(R.id.view_teamwork_av_video).getChildAt(0)
        if (view is LPPlayerView) {
            view.onResume()
        }
        clickReport("352")//画面切换到前台
        // When background audio is supported, onPause never muted the player, so there is nothing
        // to undo here.
        if (supportBackgroundAudios?.isSupportBackgroundAudio() == true) {
            // do nothing
        } else {
            liveRoom?.player?.unMute()
        }
        UIToastUtil.setShowAble(true)
        businessListeners?.onResume()
        // Re-evaluates do-not-disturb, which finishes enabling it when the user comes back from
        // the notification-access settings.
        onResumeChangeDNDStatus()
        LPNewLog.i("liveroom foreground-background foreground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Mirrors onResume. It pauses the bell and the player view, turns off hubble reporting,
        // mutes unless background audio is supported, suppresses toasts and disables notification
        // blocking while in the background.
        upDownBellView?.onPause()
        mResumed = false
        // Unlike onResume, this does not check whether a room exists. It relies on the video
        // container being present in the inflated layout.
        val view = (queryPlus.id(R.id.view_teamwork_av_video).viewT() as FrameLayout).getChildAt(0)
        if (view is LPPlayerView) {
            view.onPause()
        }
        LPHubbleManager.isNeedReport = false
        clickReport("351")//画面切换到后台
        if (supportBackgroundAudios?.isSupportBackgroundAudio() == true) {
            // do nothing
        } else {
            liveRoom?.player?.mute()
        }
        UIToastUtil.setShowAble(false)
        businessListeners?.onPause()
        setIsOpenNotification(false)
        LPNewLog.i("liveroom foreground-background background")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Removing the start-talk fragment on stop means it is not left open while the host is
        // stopped.
        removeStartTalk()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun release() {
        super.release()
        teamWorkLiveRoom?.quitRoom()
        teamWorkLiveRoom = null
        teammatesView.release()
        upDownBellView?.release()
        notificationUtils.release()
        mHandler.removeCallbacksAndMessages(null)
        LaunchQueueExecuteProxy.getInstance().releaseProxyQueue()
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).lifecycle.removeObserver(this)
        }
    }

    /**
     * Three cases. Coming back from settings with access granted turns do-not-disturb on, reports
     * it and resets the flag. Otherwise, if the room parameters already ask for do-not-disturb and
     * access exists, only notification blocking is switched back on. Anything else reports
     * do-not-disturb as off and disables blocking.
     */
    private fun onResumeChangeDNDStatus() {
        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            isToSetting = false
        } else if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
            setIsOpenNotification(true)
        } else {
            refreshDNDStatusAndCallBack(false)
            setIsOpenNotification(false)
        }
    }

    /**
     * Callers that use the base class's liveRoom therefore see the teamwork room. The value
     * becomes null after release.
     */
    override fun getLiveRoom(): LiveRoom? = teamWorkLiveRoom

    /**
     * Hides the logo when the room engine type is AV_SDK and shows it for other engines. It swaps
     * a fresh LPPlayerView into the video container and plays the teacher's video in it.
     */
    override fun notifyTeamworkInitTeacherVideos() {
        val user = liveRoom?.teacherUser
        if (liveRoom?.roomEngineType == LPPlayerType.AV_SDK) {
            queryPlus.id(R.id.view_teamwork_xs_logo).gone()
        } else {
            queryPlus.id(R.id.view_teamwork_xs_logo).visible()
        }
        val view = LPPlayerView(context)
        (queryPlus.id(R.id.view_teamwork_av_video).viewT() as FrameLayout).removeAllViews()
        queryPlus.id(R.id.view_teamwork_av_video).visible()
        (queryPlus.id(R.id.view_teamwork_av_video).viewT() as FrameLayout).addView(view, FrameLayout.LayoutParams(-1, -1))
        // Uses the PPT container's measured size. If the container has not been measured yet, both
        // values are 0.
        val model = ComputeLayoutUtil.computeMultiStreamLayoutParams(teamworkPptContainer.measuredWidth, teamworkPptContainer.measuredHeight, context)
        liveRoom!!.player.setLayoutParams(model.layoutParamsLeft, model.layoutParamsRight)
        LPFileLog.d(TeamworkView::class.java, "teamworkPptContainer.measuredWidth = " + teamworkPptContainer.measuredWidth + " " +
                "teamworkPptContainer.measuredHeight = " + teamworkPptContainer.measuredHeight)
        liveRoom?.teamworkPlayer?.playVideo(user, view)
    }

    override fun notifyTeamworkMicrollPick() {
        teammatesView.notifyTeamworkMicrollPick()
    }

    override fun notifyTeamworkMicrollDownOrEnd() {
        teammatesView.notifyTeamworkMicrollDownOrEnd()
    }

    /**
     * Shows at most one network error screen. It returns early when an error fragment is already
     * added, or when the error container already holds two or more children.
     */
    fun showNetError(title: String, error: LPError) {
        if (errorFragment != null && errorFragment!!.isAdded) {
            return
        }
        if (errorFl.childCount >= 2) { // 防止开启多个
            return
        }
        errorFragment = ErrorFragment.newInstance(title, error.message, ErrorFragment.TYPE_NETWORK)
        errorFragment!!.setRouterListener(this)
        errorFl.visibility = View.VISIBLE
        addFragment(errorFragment!!,
                R.id.view_teamwork_error, ErrorFragment.TAG)
        // Stops the room's RS check once the network error screen is shown.
        teamWorkLiveRoom!!.stopRSCheck()
    }

    override fun showError(error: LPError) {
        // Error code -21 shows the blocking kick-out dialog instead of the error screen.
        if (error.code == -21L) {
            showKickOutDlg(error)
        } else {
            if (errorFragment != null && errorFragment!!.isAdded) {
                return
            }
            if (errorFl.childCount >= 2) { // 防止开启多个
                return
            }
            // The loading view is removed first so the error screen is not layered over the
            // loading animation.
            removeLoadingView()
            errorFragment = ErrorFragment.newInstance(context.getString(R.string.live_override_error), error.message, 1)
            errorFragment!!.setRouterListener(this)
            errorFl.visibility = View.VISIBLE
            addFragment(errorFragment!!,
                    R.id.view_teamwork_error, ErrorFragment.TAG)
        }
    }

    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        chatView.forbiddenByTeacher(isOn, isForbidAllChat)
        // While the teacher forbids chat, the toolbox is disabled as well.
        toolBoxView.setEnable(!isOn)
    }

    override fun sendResultMsg(msg: String?) {
        // The !! throws when no global presenter exists. The result message is shown only when the
        // presenter allows forbid messages to be sent.
        if (globalPresenter!!.isCanSendForbidMsg) {
            chatView.sendResultMsg(msg)
        }
    }

    /**
     * Works as a toggle. The first call adds a debug fragment wired to a DebugPresenter, and the
     * next call removes it and hides the container.
     */
    override fun showDebugBtn() {
        if (debugFragment == null) {
            debugFragment = DebugFragment()
            debugFL.visibility = View.VISIBLE
            val debugPresenter = DebugPresenter(debugFragment)
            debugPresenter.setRouter(this)
            debugFragment!!.setPresenter(debugPresenter)
            addFragment(debugFragment!!,
                    R.id.view_teamwork_debug, DebugFragment.TAG)
        } else {
            removeFragment(DebugFragment.TAG)
            debugFragment = null
            debugFL.visibility = View.GONE
        }
    }

    private fun showKickOutDlg(error: LPError) {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.setMessage(error.message)
                .setPositiveButton(R.string.live_quiz_dialog_confirm) { dialog, _ ->
                    dialog.dismiss()
                    (context as Activity).finish()
                }
                .create()
        // The dialog cannot be cancelled, so the only way out is confirming, which finishes the
        // host Activity.
        alertDialog.setCancelable(false)
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.live_blue))
    }

    /**
     * Marks the hubble manager as re-entering, resets the launch flags, removes all overlay
     * fragments and flushes the transactions. It then destroys the presenter, shows the PPT
     * loading view, quits the current room and calls enterRoom again.
     */
    override fun doReEnterRoom() {
        LPHubbleManager.isReEnterRoom = true
        isLaunchSuccess = false
        isOpenCastScreenMode = false

        if (errorFragment!=null&&errorFragment!!.isAdded) {
            removeFragment(ErrorFragment.TAG)
        }

        removeFragment(MessageSentFragment.TAG)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(TeamworkVoiceMicrophoneFragment.TAG)
        removeStartTalk()
        removeFragment("QuickReplyTeamFragment")

        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()

        globalPresenter?.destroy()
        pptloading.visibility = View.VISIBLE
        teamWorkLiveRoom?.quitRoom()
        // roomId, sign and enterUser are read with !!, so this throws if enterRoom has never been
        // called. getRoomParam also throws in that case.
        enterRoom(roomId!!, sign!!, partnerId, enterUser!!, getRoomParam(), teamworkId, teamworkGroupId)
    }

    override fun doHandleErrorNothing() {
        removeFragment(ErrorFragment.TAG)
    }

    override fun showClassSwitch(isSwitch: Boolean) {
        // Logs the two room numbers in an order that depends on whether the current room is the
        // parent room.
        LPNewLog.i("liveroom changeRoom changeRoomMessage " + if (isParentRoom()) "${getRoomNumber()} ${getSubRoomNumber()}" else "${getSubRoomNumber()} ${getRoomNumber()}")
        isLaunchSuccess = false
        isOpenCastScreenMode = false
        // A switch shows the switching message and wait type. A refresh shows the refresh message
        // and wait type.
        if (isSwitch) {
            showMessage(context.getString(R.string.live_room_switch))
            showWaitLoading(LPConstants.WaitType.Switch_Class)
        } else {
            showMessage(context.getString(R.string.live_room_refresh))
            showWaitLoading(LPConstants.WaitType.Refresh_Class)
        }
        removeFragment(ErrorFragment.TAG)
        removeStartTalk()
        removeFragment(MessageSentFragment.TAG)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(TeamworkVoiceMicrophoneFragment.TAG)
        removeFragment("QuickReplyTeamFragment")


        removeLoadingView()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        if (globalPresenter != null) {
            globalPresenter!!.destroy()
        }
        //抢答倒计时取消
        if(alarmClockView!=null&&::alarmClockViewFl.isInitialized){
            alarmClockView?.cancelCountTime()
        }
        // Only a real switch notifies the listener: false when the current room is the parent
        // room, true otherwise. A refresh does not notify it.
        if (isSwitch) {
            if (isParentRoom()) {
                onSwitchRoomListener?.invoke(false)
            } else {
                onSwitchRoomListener?.invoke(true)
            }
        }
    }

    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {
        // A null sync is ignored. Action 0 cancels the countdown. Any other action adds the alarm
        // view if it is not already a child, moves the container back to the top and starts
        // counting the given duration.
        sync?.let {
            if (sync.action == 0) {
                alarmClockView?.cancelCountTime()
            } else {
                // indexOfChild returns -1 when the view is absent, so the alarm view is added only
                // once however many syncs arrive.
                if (alarmClockViewFl.indexOfChild(alarmClockView?.view) ==-1) {
                    alarmClockViewFl.addView(alarmClockView?.view)
                }
                alarmClockViewFl.y = 0f
                alarmClockView?.startCountTime(sync.duration)
            }
        }
    }

    override fun notifySwitchDownLinkType() {
        videoSpeakFragment?.notifySwitchDownLinkType()
    }

    /**
     * 切换班级上报
     */
    private fun doBusinessReprot(liveRoom: LiveRoom) {
        // Builds a class-switch report from the given room's parent flag and both room numbers.
        // Nothing is built while there are no business listeners.
        if (businessListeners != null) {
            val report = LPCommendModel().apply {
                isParentRoom = liveRoom.isParentRoom
                roomNum = getRoomNumber()
                subRoomNum = getSubRoomNumber()
            }
            businessListeners!!.reportClassSwitch(report)
        }
    }

    /**
     * 关闭等待+loading动画
     */
    override fun dismissWaitLoading() {
        // INVISIBLE hides both waiting views but keeps their layout space. The !! throws if
        // initViews did not find them.
        leftWaitingView!!.visibility = View.INVISIBLE
        rightWaitingView!!.visibility = View.INVISIBLE
    }

    /**
     * 等待时候 ： 展示+loading动画
     */
    override fun showWaitLoading(waitType: LPConstants.WaitType) {
        // Every wait type other than Connect_Video calls dismissLoading with an empty size model
        // whose frame type is Left. For example, Teacher_Not_In_Class hides the PPT loading view,
        // shows the absent-teacher message when there is no teacher, and removes the loading view.
        // Connect_Video keeps the loading state.
        leftWaitingView!!.visibility = View.VISIBLE
        rightWaitingView!!.visibility = View.VISIBLE
        // 关闭加载中页面
        if (waitType!=LPConstants.WaitType.Connect_Video || waitType== LPConstants.WaitType.Teacher_Not_In_Class) {
            dismissLoading(LPVideoSizeModel("", 0, 0, LPConstants.FirstFrameType.Left))
        } else if (waitType==LPConstants.WaitType.Teacher_Leave_Class) {
            pptloading.visibility = View.GONE
        }
    }

    /**
     * 动画消失时触发
     */
    override fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel) {
        // With no teacher, the PPT loading view is always hidden. With a teacher, a RightTop first
        // frame leaves it visible, and any other frame type hides it.
        if (getLiveRoom()!!.teacherUser == null) {
            //停止动画
            pptloading.visibility = View.GONE
        } else {
            if (lpVideoSizeModel.firstFrameType!=LPConstants.FirstFrameType.RightTop) {
                // 停止动画
                pptloading.visibility = View.GONE
            }
        }
        // Hides any error container once loading ends, notifies business listeners and removes the
        // loading view. getLiveRoom()!! throws if this runs after release.
        errorFl.visibility = View.GONE
        if (getLiveRoom()!!.teacherUser==null) {
            showMessage("老师不在教室")
        }
        businessListeners?.onLoadingDismiss()


        removeLoadingView()
    }

    /**
     * 护眼模式开关状态
     */
    override fun onEyeCareStateChange(isOpen: Boolean) {
        // Opening eye care shows a color overlay from BlueFilterUtil and reports "on". Closing it
        // hides the overlay and reports "off".
        if (isOpen) {
            eyeCareFl.visibility = View.VISIBLE
            eyeCareFl.setBackgroundColor(BlueFilterUtil.getColor(30))

            getLiveRoom()?.hubbleManager?.onEyeCareClickReport("50460574", "on")
        } else {
            eyeCareFl.visibility = View.GONE
            getLiveRoom()?.hubbleManager?.onEyeCareClickReport("50460574", "off")
        }
    }

    override fun getRoomParam(): LiveSDKWithUI.LPRoomParam {
        // Throws when enterRoom has not set the room parameters yet.
        return teamWorkRoomParam!!
    }

    private fun onEyeCareNotice() {
        // HOUR_OF_DAY runs from 0 to 23, so the prompt appears from midnight to 06:59 and from
        // 20:00 on. At 19:30 nothing shows, and at 06:15 the dialog opens.
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        if (hour in 0..6 || hour in 20..24) {
            CommonDialog.getInstance(context)
                    .title(resources.getString(R.string.live_eye_care_notice_title))
                    .content(resources.getString(R.string.live_eye_care_notice_content))
                    .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
                    .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
                    .cancelAble(true)
                    .setAlertListener(object : CommonDialog.AlertListener {
                        // Accepting turns the overlay on and saves the preference. On the next
                        // launch, onNavigateToMainEvent turns eye care on directly instead of
                        // asking again. Cancelling stores nothing, so the prompt comes back on a
                        // later launch within those hours.
                        override fun ok() {
                            onEyeCareStateChange(true)
                            SharedPreferencesUtil.getInstance().putData(context, LPConstants.SPKey.IS_EYE_CARE.getSpKey(), true)
                        }

                        override fun cancel() {

                        }
                    }).show()
        }
    }

    private fun onNavigateToMainEvent(){
        // Runs once per successful launch. It shows the controller and starts its auto-hide timer,
        // adds the business view and fills the watermark. It then starts the pre-class countdown
        // and applies the eye-care and do-not-disturb preferences.
        unClearScreen()
        changeBusinessPkView()
        fillWaterMark()
        showClazzStartTimeCountDown(false)

        if (SharedPreferencesUtil.getInstance().getBoolean(context, LPConstants.SPKey.IS_EYE_CARE.getSpKey(),false)) {
            onEyeCareStateChange(true)
        } else {
            onEyeCareNotice()
        }
        // Notification listener services need API level 18 or higher, so older devices skip
        // restarting the service and restoring do-not-disturb.
        if (Build.VERSION.SDK_INT >= 18) {
            context.apply {
                reStartNotificationListenerService(this)
                if (getRoomParam().isOpenDND && isNotificationListenersEnabled(this)) {
                    setIsOpenNotification(true)
                }
            }
        }

        // Sends the check-in report when a check-in action has been set.
        teamworkCheckInReport()
    }

    /**
     * 水印显示
     */
    private fun fillWaterMark() {
        // The watermark has two lines: the room parameters' message and the current user's number.
        // Any exception, such as a missing room or watermark view, is printed and the watermark is
        // skipped.
        try {
            val watermarkList = mutableListOf<String>().apply {
                add("用户手机号:" + getRoomParam().horseRaceMsg)
                add("用户ID:" + getLiveRoom()!!.currentUser.number)
            }

            waterMarkView!!.setBackgroundDrawable(WaterMarkDrawable(context, watermarkList))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun changeBusinessPkView() {
        // The report is always built. Its session is filled in and it is handed to doAddView only
        // when business listeners exist.
        val report = LPCommendModel().apply {
            key = "pk"
            isParentRoom = getLiveRoom()!!.isParentRoom
            roomNum = getRoomNumber()
            subRoomNum = getSubRoomNumber()
        }
        if (businessListeners != null) {
            report.session = getSession()
            Log.e("businessListener", "" + businessListeners)
            businessListeners!!.doAddView(report)
        }
    }

    /**
     * An empty public method; calling it has no effect.
     */
    fun initAutoWiredComponent() {}

    private fun showClazzStartTimeCountDown(isShow: Boolean) {
        // The parameter works inverted: false in a parent room starts the countdown from the class
        // start time in seconds. true, or any non-parent room, stops the countdown, hides its view
        // and sends the countdown report. navigateToMain passes false, and the start of cloud
        // recording passes true.
        if (globalPresenter != null && isParentRoom && !isShow) {
            globalPresenter!!.startTimeCountDown(liveRoom!!.clazzStartTime, TimeUnit.SECONDS)
        } else if (null != globalPresenter) {
            globalPresenter!!.stopTimeCountDown()
            if (null != timeCountView) {
                timeCountView!!.visibility = View.GONE
            }
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        // Called back while the countdown runs. Time that is not over, in a parent room, shows and
        // advances the view. Otherwise the view is hidden, the presenter's countdown is stopped
        // and the countdown report is sent.
        if (!isOver && isParentRoom) {
            if (null != timeCountView) {
                timeCountView!!.visibility = View.VISIBLE
            }
            if (null != timeCountView) {
                timeCountView!!.start(time)
            }
        } else {
            if (null != timeCountView) {
                timeCountView!!.visibility = View.GONE
            }
            if (null != globalPresenter) {
                globalPresenter!!.stopTimeCountDown()
            }
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    /**
     * 课堂截屏
     *
     */
    override fun snapshot(path: String) {
        // Only one snapshot runs at a time. The flag is cleared here and set back on every path
        // that does not reach takeSnapshot.
        if (!isSnapShotFinish) {
            return
        }
        isSnapShotFinish = false
        // On API 21 or lower the method only resets the flag and takes no snapshot.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Asks for storage permission and ends this attempt. The user has to trigger the
                // snapshot again after granting it.
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                isSnapShotFinish = true
            } else {
                var lpPlayerView: LPPlayerView? = null
                val frameLayout = queryPlus.id(R.id.view_teamwork_av_video).view() as FrameLayout
                // A snapshot needs the player view to be the first child of the video container.
                // Without it, a toast says the class is not on.
                if (frameLayout.getChildAt(0) != null && frameLayout.getChildAt(0) is LPPlayerView) {
                    val playerView = frameLayout.getChildAt(0) as LPPlayerView
                    lpPlayerView = playerView
                }
                if (lpPlayerView != null) {
                    val snap_shot_view = findViewById<View>(R.id.view_teamwork_snap_shot) as FrameLayout
                    // Shows the flash overlay, hides the controller and plays the shutter sound.
                    // The overlay fades to full opacity over 320 ms and is then reset to
                    // transparent and gone, ready for the next snapshot.
                    snap_shot_view.visibility = View.VISIBLE
                    clearScreen()
                    if (upDownBellView != null) {
                        upDownBellView!!.playClassBell("snap_shot.mp3")
                    }
                    snap_shot_view.animate().alpha(1.0f).setDuration(320).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator?) {}

                        override fun onAnimationEnd(animator: Animator?) {
                            snap_shot_view.alpha = 0.0f
                            snap_shot_view.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator?) {}

                        override fun onAnimationRepeat(animator: Animator?) {}
                    })
                    // The listener receives this view and the path, and the capture result is
                    // handled there.
                    lpPlayerView.takeSnapshot(TeamworkViewSnapshotFinishListener(this, path))
                } else {
                    isSnapShotFinish = true
                    UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_class_not_on))
                }
            }
        } else {
            isSnapShotFinish = true
        }
    }

    override fun onFeedbackClick() {
        // A previous feedback dialog is removed first, so only one exists at a time. The new
        // dialog gets a fixed width of 250 dp and a FeedbackPresenter routed back to this view.
        if (feedbackDialogFragment != null) {
            removeFragment(FeedbackDialogFragment.TAG)
            feedbackDialogFragment = null
        }
        feedbackDialogFragment = FeedbackDialogFragment()
        val feedbackPresenter = FeedbackPresenter(feedbackDialogFragment)
        feedbackPresenter.setRouter(this as BaseRouter)
        val bundle = Bundle()
        bundle.putInt("profiled_screen_dialog_width", DisplayUtils.dip2px(context, 250f))
        feedbackDialogFragment!!.arguments = bundle
        feedbackPresenter.setRouter(this as BaseRouter)
        feedbackDialogFragment!!.setPresenter(feedbackPresenter)
        showDialogFragment(feedbackDialogFragment!!)
        if (businessListeners != null) {
            businessListeners!!.doClickFeedBack()
        }
        // Sends the feedback click report through the hubble manager. liveRoom!! throws when there
        // is no room.
        liveRoom!!.hubbleManager.onClickReport("4817858090985472")
    }

    //回传消息
    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
        // Only the two feedback input types are forwarded, and only while the dialog is added. Any
        // other input type is dropped.
        if (type == LPConstants.InputType.FeedBack_Phone || type == LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null) {
                if (feedbackDialogFragment!!.isAdded) {
                    feedbackDialogFragment!!.saveInput(msg, type)
                }
            }
        }
    }

    override fun onCastScreen() {
        if (businessListeners != null) {
            // Hands cast-screen handling to business listeners along with appNotify, then sends
            // the cast-screen click report.
            businessListeners!!.onCastScreen(appNotify)
        }
        liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    override fun changeDNDModeStatus(isOpen: Boolean) {
        // The menu that triggered the change is dismissed and dropped before do-not-disturb is
        // applied.
        if (extraMenuDialog != null) {
            extraMenuDialog!!.dismissAllowingStateLoss()
            removeFragment(ExtraMenuDialog.TAG)
            extraMenuDialog = null
        }
        doNotDisturbMode(context, isOpen)
    }

    override fun getNewLogView(): ConstraintLayout {
        return newLogView
    }

    override fun getILiveWebServer(): ILiveWebServer {
        // Created lazily on the first call, using the application context and the SDK's deploy
        // type. Later calls return the same instance.
        if (this::liveWebServer.isInitialized) {
            return liveWebServer
        } else {
            liveWebServer = ILiveWebServer()
            liveWebServer.init(context.applicationContext, LiveSDK.getDeployType())
            return liveWebServer
        }
    }

    override fun notifyStartTimeCountDown() {
        (liveRoom?.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
    }

    private fun doNotDisturbMode(context: Context, isOpenDND: Boolean) {
        // Turning do-not-disturb off always works. Turning it on works directly only with
        // notification access. Without access a guide dialog appears, and accepting it opens the
        // settings and sets isToSetting, so onResume finishes the switch.
        if (!isOpenDND) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            liveRoom!!.hubbleManager.onClickDNDReport("6200168678844416")
        } else {
            if (isNotificationListenersEnabled(context)) {
                onDNDModeStateChange(context, true)
                refreshDNDStatusAndCallBack(true)
                liveRoom!!.hubbleManager.onClickDNDReport("6200165749188608")
            } else {
                // Without notification access, guide the user to the system settings
                val dialog = PermissionGuideDialog.getInstance(context)
                        .title(context.resources.getString(R.string.live_permission_guide_title))
                        .content(context.resources.getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                        .setAlertListener(object : PermissionGuideDialog.AlertListener {
                            override fun ok() {
                                goToNotificationAccessSetting()
                                isToSetting = true
                            }

                            override fun cancel() {}
                        })
                dialog.show()
            }
        }
    }

    /**
     * Switches notification blocking and shows a toast that matches the new state.
     */
    private fun onDNDModeStateChange(context: Context, isOpened: Boolean) {
        if (isOpened) {
            setIsOpenNotification(true)
            UIToastUtil.showToast(context, "免打扰已开启")
        } else {
            setIsOpenNotification(false)
            UIToastUtil.showToast(context, "免打扰已关闭")
        }
    }

    private fun refreshDNDStatusAndCallBack(isOpenDND: Boolean) {
        if (businessListeners != null) {
            businessListeners!!.onDNDStatusChange(isOpenDND)
        }
        // Updating the room parameters keeps the menu's toggle and onResume's check in line with
        // the choice just made.
        roomParam.isOpenDND = isOpenDND
    }

    private fun goToNotificationAccessSetting() {
        // The action string is the platform's notification listener settings action. A device with
        // no activity for it only prints the exception.
        try {
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    override fun navigateToMain() {

        // Logs the parent room number in a parent room and the sub-room number otherwise.
        val roomNumber = if (isParentRoom) getRoomNumber() else getSubRoomNumber()
        LPNewLog.i("liveroom userInOrOut userIn $roomNumber")

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { // 分屏
            if ((context as Activity).isInMultiWindowMode && !isInMultiWindowMode) {
                isInMultiWindowMode = true
                UIToastUtil.showToast(context, "分屏模式下，界面展示可能存在问题")
            }
        }

        // In portrait on API 24 or higher, outside split screen, the dimensions are swapped so the
        // layout is computed for landscape. For example, 1080x1920 is computed as 1920x1080.
        if (measuredWidth < measuredHeight && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                && !(context as Activity).isInMultiWindowMode) {
            computeLayoutParams(measuredHeight, measuredWidth)
        } else {
            computeLayoutParams(measuredWidth, measuredHeight)
        }

        // Without a room, only the layout is computed and everything that follows is skipped.
        if (liveRoom == null) {
            return
        }

        if (liveRoom!!.teacherUser == null) {
            timeCountView?.setTeacherStatus(TeamworkTimeCountDownView.TEACHER_OUT_ROOM)
        } else {
            timeCountView?.setTeacherStatus(TeamworkTimeCountDownView.TEACHER_IN_ROOM)
        }

        //观察是否在线（被踢）
        RxUtils.unSubscribe(disposeOfLoginConflict)
        disposeOfLoginConflict = liveRoom!!.observableOfLoginConflict.observeOn(AndroidSchedulers.mainThread()).subscribe(LoginConflictConsumer(this))
        if (roomParam.lPExtraInfo != null) { //风向扩展字段
            liveRoom!!.changeExtension(roomParam.lPExtraInfo.chatExtension)
            liveRoom!!.hubbleManager.setLessonNumber(roomParam.lPExtraInfo.lessonNumber)
        }
        // Resets a static value on EmojiFragment shared by all instances.
        EmojiFragment.lastUseList = 0

        isLaunchSuccess = true

        // showReplaceRoom, doReEnterRoom and showClassSwitch destroy the global presenter. A
        // destroyed presenter is replaced here and preSubscribed before subscribe is called again.
        if (globalPresenter!!.isDestroyed) {
            globalPresenter = GlobalPresenter()
            globalPresenter!!.setRouter(this)
            globalPresenter!!.preSubscribe()
        }
        globalPresenter!!.subscribe()

        liveRoom!!.observableOfBroadcast.observeOn(AndroidSchedulers.mainThread()).subscribe(object : LPErrorPrintSubscriber<LPKVModel>() {
            override fun call(lpkvModel: LPKVModel) {
                // 接收优质课程的回调
                if (lpkvModel.key == "gsx_course_recommend") {
                    val param = lpkvModel.value
                    businessListeners?.doGoodCourseRecommendInfoRequest(getContext(), param)
                }
            }
        })

        val audioType = liveRoom!!.audioType
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var volume = audioManager.getStreamVolume(audioType)
        // Low volume is raised by 4 steps. With a maximum of 15 the threshold is 15/2 = 7, so 7
        // becomes 11 while 8 is left unchanged.
        if (volume <= audioManager.getStreamMaxVolume(audioType) / 2) {
            volume += 4
            audioManager.setStreamVolume(audioType, volume, 0)
        }
        initOtherViews()
        if (shareListeners != null) {
            shareListeners!!.getShareData(context, liveRoom!!.roomInfoData.getCurRoomId())
        }

        //添加观察者
        shouldShowTechSupport = false
        if (businessListeners != null) {
            // appNotify is created once and reused for every later registration.
            if (appNotify == null) {
                appNotify = TeamworkAppNotify(this)
            }
            if (businessListeners != null) {
                businessListeners!!.onRegisterEvent(appNotify)
            }
        }

        onNavigateToMainEvent()

        // Unmutes the player unless background audio is supported, matching the rule used in
        // onResume.
        if ((null == supportBackgroundAudios || !supportBackgroundAudios!!.isSupportBackgroundAudio()) && null != liveRoom && null != liveRoom!!.player) {
            liveRoom!!.player.unMute()
        }

        // The teammates view gets this view as its router and a coin callback, and then recovers
        // its network connection.
        teammatesView.router = this
        teammatesView.addCoinListener = { businessListeners?.refreshSelfCoin() }
        teammatesView.netConnectRecover()
    }

    override fun getEmojiMap(): Map<String, LiveSDKWithUI.Sticker>? {
        return emojiMap
    }

    override fun startTalkOperation(lpJsonModel: LPJsonModel) {
        try {
            // Reset before parsing, so a malformed message still leaves it false. Any parse error
            // is printed and leaves the fragments unchanged.
            isPublishStream = false
            val state = lpJsonModel.data.get("value").asJsonObject.get("state").asInt
            // The chant id becomes an empty string when absent. The same applies to the mixer id
            // below.
            val question_id =
                    if (lpJsonModel.data.get("value").asJsonObject.get("chant_id") == null) ""
                    else lpJsonModel.data.get("value").asJsonObject.get("chant_id").asString
            // For any state other than 1, the start-talk fragment is removed.
            if (state == 1) { // 代表开始连麦
                LPNewLog.i("liveroom chant openChantMessage $question_id")
                val currentUsers = lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("users").asJsonArray
                var mixerId = if (lpJsonModel.data.get("value").asJsonObject.get("mixer") == null) "" else lpJsonModel.data.get("value").asJsonObject.get("mixer").asString
                // Publishing is turned on when the current user's id is in the users array. For
                // example, users ["12","34"] with a current user of "34" sets it to true.
                for (i in 0 until currentUsers.size()) {
                    val userId = currentUsers[i].asString
                    if (userId == liveRoom!!.currentUser.userId) {
                        isPublishStream = true
                    }
                }

                if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP
                        && liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) { //只有在xstreamsdk tcp模式下才判断是talker还是looker
                    isPublishStream = false
                }

                // A new fragment and presenter are created each time. replaceFragment swaps out
                // any start-talk fragment already in the container.
                startTalkFragment = StartTalkFragment()
                startTalkPresenter = StartTalkPresenter(startTalkFragment, isPublishStream, mixerId)
                startTalkPresenter!!.setRouter(this)
                startTalkFragment!!.setPresenter(startTalkPresenter)
                replaceFragment(R.id.view_teamwork_start_talk, startTalkFragment!!, StartTalkFragment.TAG)
                isOpenStartTalk = true

                liveRoom!!.hubbleManager.setStartTalkQuestionId(question_id)
                liveRoom!!.hubbleManager.onStartTalkClickReport("5066241354065920")
            } else { // 连麦停止
                LPNewLog.i("liveroom chant closeChantMessage $question_id")
                LPNewLog.i("liveroom chant closeChant success")
                removeStartTalk()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getIsOpenStartTalk(): Boolean {
        return isOpenStartTalk
    }

    override fun removeStartTalk() {
        // The close report is sent only when a fragment existed. The presenter and flag are
        // cleared in every case, so repeated calls only clear them again.
        if (null != startTalkFragment) {
            removeFragment(StartTalkFragment.TAG)
            startTalkFragment = null
            liveRoom?.hubbleManager?.onStartTalkClickReport("5066243778766848")
        }
        startTalkPresenter = null
        isOpenStartTalk = false
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel) {
        // Passes the new announcement to the controller view.
        controllerView.notifyNewAffice(iAnnouncementModel)
    }

    /**
     * These three flags come straight from the room parameters, so getRoomParam's rule applies:
     * they throw before enterRoom.
     */
    override fun isSupportShare(): Boolean {
        return roomParam.isSupportShare
    }

    override fun isSupportAirplay(): Boolean {
        return roomParam.isSupportAirplay
    }

    override fun isSupportCallServicePhone(): Boolean {
        return roomParam.isSupportCallServicePhone
    }

    override fun sendVideoSnap(bitmap: Bitmap) {
        // Forwards the frame with the current room id as a string and the user number. It is
        // skipped when no business listeners exist.
        if (businessListeners != null) {
            businessListeners!!.sendVideoSnap(bitmap, teamWorkLiveRoom!!.roomInfoData.getCurRoomId().toString(), teamWorkLiveRoom!!.currentUser.number)
        }
    }

    private fun computeLayoutParams(w: Int, h: Int) {
        // Stores the left and right video layout params in the base class's fields. Callers pass
        // the dimensions already swapped for portrait.
        val layoutParams = ComputeLayoutUtil.computeMultiStreamLayoutParams(w, h, context)
        layoutParamsLeft = layoutParams.layoutParamsLeft
        layoutParamsRight = layoutParams.layoutParamsRight
    }

    override fun relocateVideoFragment() {
        // A speak panel dragged above its parent's top edge is snapped back to y = 0.
        if (this::speakFl.isInitialized && speakFl.y < 0) {
            speakFl.setY(0.0f)
        }
    }

    override fun doAutoSwitchRoom() {
        // The report's first argument is "1" when auto switching is on and "2" when it is off.
        // Only the "1" case schedules a switch.
        if (roomParam.isAutoSwitchRoom) {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("1", "7257721533523968")
            showMessage("正在切换至下一节课，请稍等...")
            // This Handler is separate from mHandler, so release's removeCallbacksAndMessages does
            // not cancel a pending switch. As an example, nextInt(30) returning 12 delays the
            // switch by 12000 ms.
            val mHandler = Handler()
            val random = Random()
            // switch after a random delay of 0-29 seconds
            mHandler.postDelayed(AutoSwitchRoomRunnable(this), random.nextInt(30).toLong() * 1000)
        } else {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("2", "7257721533523968")
        }
    }

    override fun showMicrophoneHint(
        msg: String?,
    ) {
        // Animates the hint in from the left and out again after 3000 ms, on a handler separate
        // from mHandler.
        val tv = findViewById<View>(R.id.view_teamwork_video_speak_microll_hint) as TextView
        tv.text = msg
        MicHelper.leftEnterAnim(context, tv)
        val mHandler = Handler()
        mHandler.postDelayed({ MicHelper.leftExitAnim(context, tv) }, 3000)
    }

    override fun navigateToMessageInput(
    ) {
        // A new message input fragment and presenter are created on each call. Missing or empty
        // emoji data triggers a new load.
        val sendFragment: MessageSendContract.View = MessageSentFragment.newInstance()
        val sendPresenter: MessageSendContract.Presenter = MessageSendPresenter(sendFragment)
        sendPresenter.setRouter(this)
        sendFragment.setPresenter(sendPresenter)
        showDialogFragment(sendFragment as DialogFragment)
        if (emojiMap == null || emojiMap!!.size <= 0) {
            getEmojiList()
        }
    }

    override fun navigateToAnnouncement(
    ) {
        // Closes the menu and hides the controller before opening the announcement dialog at a
        // fixed width of 250 dp.
        extraMenuDialog?.dismissAllowingStateLoss()
        clearScreen()
        val landscapeFragment: AnnouncementContract.View = AnnouncementZFragment.newInstance()
        val bundle = Bundle()
        bundle.putInt("profiled_screen_dialog_width", DisplayUtils.dip2px(context, 250f))
        (landscapeFragment as AnnouncementZFragment).arguments = bundle
        val landscapePresenter: AnnouncementContract.Presenter = AnnouncementPresenter(landscapeFragment)
        landscapePresenter.setRouter(this)
        landscapeFragment.setPresenter(landscapePresenter)
        showDialogFragment(landscapeFragment as DialogFragment)
    }

    override fun quickReplyOption(isOPen: Boolean) {
        // The existing panel is always removed first, so at most one quick-reply panel exists.
        // Closing also clears the toolbox's hot-key selection.
        removeFragment("QuickReplyTeamFragment")
        if (!isOPen) {
            toolBoxView.setHotKeySelectStatus(false)
        } else {
            quickReplyTeamFragment = QuickReplyTeamFragment()
            // Left margin = icon left + 85 dp - half the toolbox width - 10 dp. At a density of 2,
            // an icon left of 300 px and a toolbox width of 600 px give 300 + 170 - 300 - 20 = 150
            // px.
            quickReplyTeamFragment?.setMarginLeft(toolBoxView.getQuickReplyIconLeft() + DisplayUtils.dip2px(context, 85f) -
                    toolBoxView.width / 2 - DisplayUtils.dip2px(context, 10f))
            addFragment(quickReplyTeamFragment!!, R.id.live_view_teamwork_quick_reply, "QuickReplyTeamFragment")
            quickReplyTeamFragment?.setRouterListener(this)
        }
    }

    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        // Expects the menu that triggered the call to still exist; the !! throws otherwise.
        extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
        updateVolumeStatus()
    }

    override fun showBigChatPic(url: String?) {
        // Opens the chat picture viewer for the given url, with its presenter routed back to this
        // view.
        val fragment: ChatPictureViewContract.View = ChatPictureViewFragment.newInstance(url)
        val chatPictureViewPresenter: ChatPictureViewContract.Presenter = ChatPictureViewPresenter()
        chatPictureViewPresenter.setRouter(this)
        fragment.setPresenter(chatPictureViewPresenter)
        showDialogFragment(fragment as DialogFragment)
    }

    /**
     * Applies the same low-volume boost as navigateToMain. The voice-call stream switches the
     * audio manager to communication mode, and any other stream uses normal mode.
     */
    private fun updateVolumeStatus() {
        var volume: Int
        val audioType = liveRoom!!.audioType
        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volume = mAudioManager.getStreamVolume(audioType)
        val max = mAudioManager.getStreamMaxVolume(audioType)
        if (volume <= max / 2) {
            volume += 4
            mAudioManager.setStreamVolume(audioType, volume, 0)
        }
        if (audioType == AudioManager.STREAM_VOICE_CALL && liveRoom != null) {
            mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            mAudioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    override fun getEmojiList() {
        // Emoji loading is delegated to business listeners, which receive appNotify.
        businessListeners?.loadEmoji(appNotify)
    }

    override fun teacherInOrOut(isIn: Boolean) {
        // The teacher status is updated only while the countdown view is visible.
        if (timeCountView!!.visibility == View.VISIBLE) {
            if (isIn) {
                timeCountView!!.setTeacherStatus(TeamworkTimeCountDownView.TEACHER_IN_ROOM)
            } else {
                timeCountView!!.setTeacherStatus(TeamworkTimeCountDownView.TEACHER_OUT_ROOM)
            }
        }
    }

    override fun reportCloudRecordStatus(isRecording: Boolean) {
        // The start of recording ends the pre-class countdown. The room state is reported only
        // when a room exists.
        if (isRecording) {
            showClazzStartTimeCountDown(true)
        }
        teamWorkLiveRoom?.also { room ->
            businessListeners?.reportRoomState(isRecording, room.isParentRoom)
        }
    }

    override fun iFrameOperation(lpJsonModel: LPJsonModel) {
        // Hides the controller so the iframe is not covered.
        if (!isClearScreen) clearScreen()
        val lpCommendModel = LPCommendModel()
        lpCommendModel.iFrameData = lpJsonModel.data
        liveRoom!!.currentUser?.let {
            lpCommendModel.groupId = it.groupId
        }
        lpCommendModel.isParentRoom = liveRoom!!.isParentRoom
        lpCommendModel.value = lpJsonModel.data.get("value").asJsonObject.toString()
        lpCommendModel.operation = lpJsonModel.data.get("value").asJsonObject.get("operation").asString
        lpCommendModel.key = lpJsonModel.data.get("key").asString
        lpCommendModel.session = session
        // A "close" operation carries only the key, value, operation, session, group and parent
        // flag. Every other operation also carries data, url, cache flag, room numbers and public
        // params.
        if (lpCommendModel.operation != "close") {
            if (lpJsonModel.data.get("value").asJsonObject.get("data") != null) {
                lpCommendModel.data = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.toString()
            }
            lpCommendModel.iframeUrl = if (lpJsonModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else lpJsonModel.data.get("value").asJsonObject.get("iframeUrl").asString
            lpCommendModel.isCache = lpJsonModel.isCache
            lpCommendModel.roomNum = getRoomNumber()
            lpCommendModel.subRoomNum = getSubRoomNumber()
            lpCommendModel.publicParams = getIFramePublicParams("", "")
        }
        // The link report and footmark report are sent before business listeners receive the
        // model.
        globalPresenter?.linkReport("318", lpCommendModel.iFrameData.toString() + " group_id = " + lpCommendModel.groupId + " isParentRoom = " + lpCommendModel.isParentRoom + " isCache = " + lpCommendModel.isCache + " roomNum = " + lpCommendModel.roomNum
                + " subRoomNum = " + lpCommendModel.subRoomNum + " publicParams = " + lpCommendModel.publicParams + " profiledWidth = " + lpCommendModel.profiledWidth)
        iframeLinkReportCallBack("直播教室, iframe回调业务方")
        globalPresenter?.iFrameFootMarkReport(lpJsonModel, LPHubbleManager.SenderType.Sdk)
        businessListeners?.doCommondIFrameOperation(context, lpCommendModel)


        try {
            // Each quiz key reads its question id from a different field of value.data. A missing
            // field throws, and the catch below only prints the exception.
            when (lpCommendModel.key) {
                "iframe_operation_preClassQuiz" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_interactiveQuiz" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_voiceQuiz" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
                "iframe_operation_selectionCard" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_survey" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
            }

            // Opening an iframe closes the chat input. A selection card with selType "1" is
            // recorded as type "0", and every other case as "1".
            if (lpCommendModel.operation == "open") {
                removeFragment(MessageSentFragment.TAG)//移除直播间聊天面板
                questionId = lpCommendModel.questionId
                questionType = if (lpCommendModel.key == "iframe_operation_selectionCard") {
                    if (lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("selType").asString == "1") {
                        "0"
                    } else {
                        "1"
                    }
                } else {
                    "1"
                }
            }

            // && binds tighter than ||, so this matches any "update", or a "close" of the
            // interactive quiz. For example, "close" with the survey key does not match, while
            // "update" with the survey key does.
            if (lpCommendModel.operation == "update" || lpCommendModel.operation == "close" && lpCommendModel.key == "iframe_operation_interactiveQuiz") {
                // This return leaves the whole method, so the frame event report at the end is not
                // sent either.
                if (lpCommendModel.key == "iframe_operation_selectionCard" && questionType != "0") {
                    return
                }
                teammatesView.clearQuizStatus()
                // Clears the teammates' quiz status now and runs the follow-up 3000 ms later on
                // mHandler, so release cancels it.
                mHandler.postDelayed(IFrameOperationRunnable(this, lpCommendModel), 3000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reports the question id, using an empty string when there is none, together with the key
        // and operation.
        val reportMap = BusinessConstants.resetReportMap()
        reportMap["biz_question_id"] = lpCommendModel.questionId ?: ""
        reportMap["question_type"] = lpCommendModel.key
        reportMap["action"] = lpCommendModel.operation
        teamWorkLiveRoom!!.hubbleManager.onFrameEventReport("5563767981828096", reportMap)
    }

	
	override fun showMarkOption() {
        // Saves a custom mark for the current room, user and session, with title type "0". errNo 0
        // shows success and marks the controller. Any other result or an error shows the failure
        // message.
        val dotInfo = LPDotInfo()
        dotInfo.roomId = liveRoom!!.roomInfoData.getCurRoomId()
        dotInfo.title = resources.getString(R.string.live_mark_option_custom)
        dotInfo.userNumber = liveRoom!!.currentUser.number
        dotInfo.titleType = Integer.toString(0) //自定义标签
        dotInfo.sessionId = session
        liveRoom!!.setLiveDotInfo(dotInfo).subscribe(object :LPErrorPrintSubscriber<LPShortResult<*>>(){
            override fun call(lpShortResult: LPShortResult<*>) {
                if (lpShortResult.errNo == 0) {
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

    override fun markDotSuccess() {
		// Tells the controller that the mark was saved.
		controllerView.markDotSuccess()
	}

	override fun navigateToMenu(isClearScreen: Boolean) {
		if (isClearScreen) {
			clearScreen()
		}
		// The previous menu is destroyed and replaced, so the arguments always reflect the current
		// state.
		if (extraMenuDialog != null) {
			extraMenuDialog!!.onDestroy()
			extraMenuDialog = null
		}
		extraMenuDialog = ExtraMenuDialog()
		val extras = Bundle()
		extras.putBoolean("menu_share", getVisibilityOfShareBtn()) // 分享
		extras.putInt("profiled_screen_dialog_width", DisplayUtils.dip2px(context, 250f))
		extras.putBoolean("menu_feedback", true) // 反馈
		val isOpenEyeCare: Boolean
		// The eye-care state is read from the overlay's visibility rather than from stored
		// preferences.
		isOpenEyeCare = eyeCareFl.visibility == View.VISIBLE
		extras.putBoolean("is_open_eye_care", isOpenEyeCare)
		extras.putBoolean("is_open_do_not_distrub", roomParam.isOpenDND)
		extras.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
		extras.putBoolean("key_is_support_call_service_phone",
				roomParam.isSupportCallServicePhone)
		extras.putBoolean("key_is_support_airplay", roomParam.isSupportAirplay)
		extras.putBoolean("key_is_support_share", roomParam.isSupportShare)
		extraMenuDialog!!.setArguments(extras)
		extraMenuDialog!!.setMenuActionListener(this)
		val presenter = ExtraMenuPresenter(extraMenuDialog)
		presenter.setRouter(this)
		extraMenuDialog!!.setPresenter(presenter)
		showDialogFragment(extraMenuDialog!!)
	}

    override fun isClearScreen() {
        // Shares its name with the field but toggles it: a visible controller is hidden, and a
        // hidden controller is shown.
        if (!isClearScreen) {
            clearScreen()
        } else {
            unClearScreen()
        }
    }

	override fun dismissAnnouncementNotice(){
        // Dismisses the controller's announcement notice.
        controllerView.dismissNotice()
    }

    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel) {
        // The "nothing" rolling type is ignored. Otherwise the group map is loaded first when
        // missing.
        if (mediaModel.rollingType == LPConstants.MicrollType.Nothing.type) {
            return
        }
        // The success and error consumers both start the roll, so a failed group-map request still
        // starts it.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(getRoomNumber())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { groupMap ->
                        liveRoom!!.changeGroupMap(groupMap)
                        activeRollStart(mediaModel)
                    }, Consumer { activeRollStart(mediaModel) })
        } else {
            activeRollStart(mediaModel)
        }
    }

	override fun roomMicrollStart(rollingType: Int, microllId: String) {
        // Follows the same rule as userActiveMicrollStart: the group map is fetched when missing,
        // and the roll starts whether or not the fetch succeeds.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(getRoomNumber())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { groupMap ->
                        liveRoom!!.changeGroupMap(groupMap)
                        rollingStart(rollingType, microllId)
                    }, Consumer { rollingStart(rollingType, microllId) })
        } else {
            rollingStart(rollingType, microllId)
        }
    }

	/**
	 * A video roll lets the panel move horizontally only outside the parent room. A voice roll
	 * never moves horizontally and is fixed at 350 dp wide. Other types only reposition the panel.
	 */
	private fun rollingStart(rollingType: Int, microllId: String) {
		if (rollingType == LPConstants.MicrollType.Video.type) {
			videoSpeakFragment = VideoSpeakFragment()
			val args = Bundle()
			args.putInt("right_margin", 0)
			args.putInt("bottom_margin", 0)
			videoSpeakFragment!!.arguments = args
			micUpPresenter = MicUpPresenter(videoSpeakFragment, rollingType, microllId)
			micUpPresenter!!.setRouter(this)
			videoSpeakFragment!!.setPresenter(micUpPresenter)
			speakFl.setSupportMoveX(!isParentRoom)
			replaceFragment(R.id.view_teamwork_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
		} else if (rollingType == LPConstants.MicrollType.Voice.type) {
			speakFl.setSupportMoveX(false)
			microphoneFragment = TeamworkVoiceMicrophoneFragment()
			val args = Bundle()
			args.putInt("viewWidth", DisplayUtils.dip2px(context, 350f))
			microphoneFragment!!.arguments = args
			micUpPresenter = MicUpPresenter(microphoneFragment, rollingType, microllId)
			micUpPresenter!!.setRouter(this)
			microphoneFragment!!.setPresenter(micUpPresenter)
			replaceFragment(R.id.view_teamwork_microll_speak, microphoneFragment!!, TeamworkVoiceMicrophoneFragment.TAG)
		}
		// Pin the speak view to the bottom of its parent, restoring the last horizontal position
		if (speakFl.parent != null) {
            // Pins the panel to the bottom of its parent. With a parent 720 px tall and a panel
            // 200 px tall, y becomes 520. preX is restored only when it is greater than 0.
            speakFl.y = (speakFl.parent as ViewGroup).height.toFloat() - speakFl.height
            if (preX > 0)
                speakFl.x = preX
        }
	}

    /**
     * 开始roll
     */
    private fun activeRollStart(mediaModel: LPMicrollActiveUserModel) {
        // Records the current x position before replacing the fragment, so a later rollingStart
        // can restore it.
        preX = speakFl.x
        if (mediaModel.rollingType == LPConstants.MicrollType.Video.type) {
            videoSpeakFragment = VideoSpeakFragment()
            val args = Bundle()
            args.putInt("right_margin", 0)
            args.putInt("bottom_margin", 0)
            videoSpeakFragment!!.arguments = args
            // Unlike rollingStart, this passes the active users' media models to the presenter and
            // does not reposition the panel.
            micUpPresenter = MicUpPresenter(videoSpeakFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this)
            speakFl.setSupportMoveX(!isParentRoom)

            videoSpeakFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.view_teamwork_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
        } else if (mediaModel.rollingType == LPConstants.MicrollType.Voice.type) {
            microphoneFragment = TeamworkVoiceMicrophoneFragment()
            val args = Bundle()
            args.putInt("viewWidth", DisplayUtils.dip2px(context, 350f))
            microphoneFragment!!.arguments = args
            micUpPresenter = MicUpPresenter(microphoneFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this)
            speakFl.setSupportMoveX(false)

            microphoneFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.view_teamwork_microll_speak, microphoneFragment!!, TeamworkVoiceMicrophoneFragment.TAG)
        }

    }

    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel) {
        // Removes whichever speak fragment exists and drops the presenter.
        if (videoSpeakFragment != null) {
            removeFragment(VideoSpeakFragment.TAG)
            videoSpeakFragment = null
        }
        if (microphoneFragment != null) {
            removeFragment(TeamworkVoiceMicrophoneFragment.TAG)
            microphoneFragment = null
        }
        micUpPresenter = null
        // When still publishing, attached video and audio are detached before publishing stops.
        if (liveRoom!!.recorder != null && liveRoom!!.recorder.isPublishing) {
            if (liveRoom!!.recorder.isVideoAttached)
                liveRoom!!.recorder.detachVideo()
            if (liveRoom!!.recorder.isAudioAttached)
                liveRoom!!.recorder.detachAudio()
            liveRoom!!.recorder.stopPublishing()
        }
    }

    /**
     * These router callbacks are empty, so this view takes no action for them.
     */
    override fun setRemoteView(view: View?) {
    }

    override fun removeFullScreenView() {
    }

    override fun notifyNextStageChange() {
    }

    override fun chatOption(chatIsOpen: Boolean) {
    }

    override fun sendImageMessage(imagePath: String) {
    }

    override fun notifyCloudRecordBroadcastStatusChange(status: Boolean) {
    }

    override fun clearScreen() {
        // Removes the pending auto-hide so it cannot fire after a manual hide. Hiding also closes
        // the quick-reply panel.
        mHandler.removeCallbacks(hideControllRunnable)
        isClearScreen = true
        quickReplyOption(false)
        controllerView.hide()
    }

    override fun unClearScreen() {
        // Each call posts another auto-hide without removing earlier ones. clearScreen removes all
        // of them at once.
        mHandler.postDelayed(hideControllRunnable, 5000)
        isClearScreen = false
        controllerView.show()
    }

    /**
     * This is not a View callback, so the host Activity has to forward its permission results
     * here. The request codes come from the base class.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            codePermissionCamera -> {
                // An empty result means the request was interrupted, so nothing is done.
                if (grantResults.isEmpty()) return
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    micUpPresenter?.requestMicroll()
                    onCameraPermissionGranted()
                } else {
                    showSystemSettingDialog(codePermissionCamera)
                    micUpPresenter?.checkPermissionFailed()
                }
            }
            codePermissionMic -> {
                if (grantResults.isEmpty()) return
                val permissionResult = grantResults[0]
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    // openStartTalk runs when the left side evaluates to null, for example when
                    // there is no micUpPresenter.
                    micUpPresenter?.requestMicroll() ?: startTalkPresenter?.openStartTalk()
                } else {
                    showSystemSettingDialog(codePermissionMic)
                    startTalkPresenter?.permissionFailed()
                    micUpPresenter?.checkPermissionFailed()
                }
            }
            codePremissionCameraMic -> {
                if (permissions.isEmpty()) return
                // Handles each permission in the combined request on its own, using its index into
                // grantResults.
                permissions.forEachIndexed { index, permission ->
                    if (permission == Manifest.permission.RECORD_AUDIO) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            onMicPermissionGranted()
                        } else {
                            showSystemSettingDialog(codePermissionMic)
                            onMicPermissionDenied()
                        }
                    }
                    if (permission == Manifest.permission.CAMERA) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            onCameraPermissionGranted()
                        } else {
                            showSystemSettingDialog(codePermissionCamera)
                            onCameraPermissionDenied()
                        }
                    }
                }
            }

        }

    }

    private fun onCameraPermissionGranted() {
        // Notifies the teammates view that camera permission was approved.
        teammatesView.onCameraPermissionApproved()
    }

    /**
     * These grant and deny handlers are empty, except camera granted, which notifies the teammates
     * view.
     */
    private fun onCameraPermissionDenied() {

    }

    private fun onMicPermissionGranted() {
    }

    private fun onMicPermissionDenied() {
    }

    private fun requestCameraMicPermission(requestList: Array<String>?) {
        // A null list requests nothing. Otherwise the combined code is used, so results arrive in
        // the combined-code branch.
        requestList?.let {
            ActivityCompat.requestPermissions(context as Activity, it, codePremissionCameraMic)
        }
    }

    override fun checkPermissionGuide() {
        // The guide dialog cannot be cancelled and has no title. Confirming runs the camera
        // permission check.
        com.baijiahulian.live.ui.mentoring.selfvideo.PermissionGuideDialog(context).run {
            requestWindowFeature(Window.FEATURE_NO_TITLE) //隐藏标题
            setCancelable(false)
            setClickListener(object : com.baijiahulian.live.ui.mentoring.selfvideo.PermissionGuideDialog.ButtonClickListener {
                override fun ok() {
                    checkCameraPermission()
                }
            })
            show()
            // Also passes the shown dialog to VdsAgent.showDialog.
            VdsAgent.showDialog(this as Dialog)
        }

    }

    /**
     * Returns true only when camera permission is granted. On the two listed device brands at API
     * 23 or lower, a test open of the camera must also succeed.
     */
    override fun checkCameraPermission(): Boolean {
        val checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        return if (checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
            //部分手机（例如vivo、oppo）检测摄像头权限出现误判，进行二次检测
            if (DeviceInfoUtil.getDeviceBrand() == "vivo" ||
                DeviceInfoUtil.getDeviceBrand() == "OPPO") {
                if (Build.VERSION.SDK_INT<=23){
                    var camera: Camera? = null
                    try {
                        // A failed open counts as denied. The settings dialog is shown on the UI
                        // thread, and finally releases any camera that was opened.
                        camera = Camera.open()
                    } catch (exception: Exception) {
                        OkUtils.runOnUiThread {
                            showSystemSettingDialog(codePermissionCamera)
                            onCameraPermissionDenied()
                        }
                        return false
                    } finally {
                        camera?.release()
                    }
                }
            }
            true
        } else {
            // Returns false right away. The result arrives later in the camera branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA),codePermissionCamera)
            false
        }
    }

    override fun checkCameraMicPermissionStatus() {
        // Collects the permissions that are missing and requests them together. For example, with
        // the mic granted and the camera not, only CAMERA is requested, and the answer comes back
        // under the combined code.
        val permissionList = ArrayList<String>()
        val checkMicPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        if (checkMicPermission == PackageManager.PERMISSION_GRANTED) {
            onMicPermissionGranted()
        } else{
            permissionList.add(Manifest.permission.RECORD_AUDIO)
        }
        val checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
            //部分手机（例如vivo）检测摄像头权限出现误判，进行二次检测
            if ((DeviceInfoUtil.getDeviceBrand() == "vivo" ||
                DeviceInfoUtil.getDeviceBrand() == "OPPO") && Build.VERSION.SDK_INT<=23) {
                var camera: Camera? = null
                var cameraOpened = false
                try {
                    camera = Camera.open()
                    cameraOpened = true
                } catch (exception: Exception) {
                    onCameraPermissionDenied()
                } catch (error: Throwable) {
                    onCameraPermissionGranted()
                    throw error
                }
                // Only a successful open counts as granted; a failed open leaves the camera denied
                if (cameraOpened) {
                    camera?.release()
                    onCameraPermissionGranted()
                }
            } else {
                onCameraPermissionGranted()
            }
        } else {
            permissionList.add(Manifest.permission.CAMERA)
        }
        if (permissionList.size>0){
            val permissions = permissionList.toTypedArray()
            requestCameraMicPermission(permissions)
        }

    }

    private fun teamworkCheckInReport() {
        // Sends the enter-room check-in report only when a check-in action has been set.
        checkInAction?.let {
            (getLiveRoom()?.hubbleManager as GTLPHubbleManager).teamworkReport("enter_live_room", "enter_live_room_check_in", "-", it, "6182011583293440")
        }
    }

    fun setCheckInAction(action: String) {
        // Stores the action that teamworkCheckInReport sends on the next launch.
        checkInAction = action
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //适配分屏场景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (w < h && !(context as Activity).isInMultiWindowMode) {
                computeLayoutParams(h, w)
            } else {
                computeLayoutParams(w, h)
            }
        } else {
            computeLayoutParams(w, h)
        }

    }
}
