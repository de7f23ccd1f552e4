/*
 * Hosts the live classroom screen: it inflates one layout of FrameLayout slots and fills them with
 * the player view, chat, the top, right and bottom menus, the mic and chant panels, the loading
 * screen and error screens, and it acts as the router that their presenters call back into.
 * setLiveRoom registers the view as a lifecycle observer and room listener, and showLoading adds
 * the loading screen. navigateToMain then computes the layout, subscribes to room streams, builds
 * the menus and the LPAppNotify bridge for the host app, and sets isLaunchSuccess.
 * layoutParamsLeft and layoutParamsRight, written only by computeLayoutParams here, size nearly
 * every panel, so that method must run before any of those panels is built. Switching, re-entering
 * or replacing the room tears down the same set of fragments so that the next navigateToMain can
 * rebuild them.
 */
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
import android.app.Activity
import android.os.Build
import android.widget.ImageView
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingFragment
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingPresenter
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil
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
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.viewsupport.WaterMarkDrawable
import com.valravia.android.zenberix_basesdk.util.CommonDialog
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import android.os.Bundle
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.google.gson.JsonArray
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.baijiahulian.live.ui.microphone.MicHelper
import com.baijiahulian.live.ui.newlive.widget.MeetingRedEnvelopeView
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.models.LPParentMeetingCoinsModel
import com.zenberix.livecore.models.LPUserModel
import com.zenberix.livecore.utils.DisplayUtils
import android.animation.Animator
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.baijiahulian.live.ui.debug.DebugPresenter
import com.google.gson.JsonObject
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import io.reactivex.schedulers.Schedulers
import com.baijiahulian.live.ui.BusinessConstants
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPShortResult
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.teamwork.toolbox.quickreply.QuickReplyLiveFragment

/**
 * Besides routing for its presenters, the view observes the activity lifecycle: setLiveRoom adds
 * it as an observer, and release removes it on ON_DESTROY, so onPause, onStop and onResume are
 * driven by the activity rather than called by hand.
 */
class AvatarLiveRoomView(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AvatarBaseLiveRoomView(context, attributeSet, defStyleAttr),
        LifecycleObserver {

    /**
     * This field is public lateinit, so reading it before getILiveWebServer has created it throws;
     * code that needs the server should go through getILiveWebServer.
     */
    lateinit var liveWebServer: ILiveWebServer
    /**
     * activity是否在后台
     */
    @Volatile
    protected var isBackGround = false

    /**
     * The player view, when one is present, is child 0 of this container. onPause, onResume,
     * snapshot, reqPPTSnap and removeFullScreenView all rely on that position.
     */
    internal lateinit var remoteFl: FrameLayout
    private lateinit var loadingFl: FrameLayout
    private lateinit var upDownBellFl: FrameLayout
    internal lateinit var upDownBellView: UpDownBellView
    private var topBarZFragment: TopBarZFragment? = null
    private var bottomMenuView: BottomMenuView? = null
    private var centerRightMenuFragment: CenterRightMenuFragment? = null
    internal lateinit var chatZFragment: ChatZFragment
    private lateinit var chatPresenter: ChatPresenter
    private var debugFragment: DebugFragment? = null
    internal var startTalkFragment: StartTalkFragment? = null
    private var microphoneFragment: VoiceMicrophoneFragment? = null
    private var videoSpeakFragment: VideoSpeakFragment? = null
    internal var startTalkPresenter: StartTalkPresenter? = null
    private var isOpenStartTalk = false

    private lateinit var topFl: FrameLayout
    private lateinit var rightFl: FrameLayout
    internal lateinit var speakFl: MicrollView
    private lateinit var interactFl: FrameLayout
    /**
     * adjustInteract reassigns this field to the interact container's current params object on
     * every call, so it never holds stale values from an earlier layout.
     */
    private lateinit var interactFLParams: ConstraintLayout.LayoutParams
    private lateinit var bottomFl: FrameLayout
    private lateinit var debugFL: FrameLayout
    internal lateinit var alarmClockViewFl: AlarmClockContainer
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    //设置屏幕是否被清空
    private var isClearScreen: Boolean = false

    /**
     * unClearScreen posts this runnable after 5000 ms, so the controls hide themselves again
     * unless clearScreen or another toggle runs first.
     */
    private val hideControllRunnable = Runnable { clearScreen() }

    /**
     * The handler is bound to the main looper, so the auto-hide runnable touches views on the UI
     * thread no matter which thread posts it.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private lateinit var alarmClockView: AlarmClockView
    var loginConflictExitListener: (() -> Unit)? = null
    private var timeCountView: TimeCountDownView? = null

    //分屏模式
    private var isInMultiWindowMode: Boolean = false
    /**
     * showError and showNetError check this field, together with the child count of errorFl, so
     * that they never stack a second error screen.
     */
    private var errorFragment: ErrorFragment? = null
    private lateinit var errorFl: FrameLayout
    /**
     * When it is set, a mic-rolling session is active. onRequestPermissionsResult prefers it over
     * startTalkPresenter when the microphone permission returns, and roomMicrollEnd clears it.
     */
    private var micUpPresenter: MicUpPresenter? = null
    /**
     * This value is passed to the extra menu as is_open_cast_screen_mode. doReEnterRoom and
     * showClassSwitch reset it to false because the room is being rebuilt.
     */
    private var isOpenCastScreenMode: Boolean = false

    private var extraMenuDialog: ExtraMenuDialog? = null

    /**
     * Set when the user is sent to the notification-access settings. When the user returns,
     * onResumeChangeDNDStatus reads this flag so that it can finish turning do-not-disturb on.
     */
    private var isToSetting = false

    // 移动网络提示弹窗是否已显示
    internal var mobileNetworkDialogShown: Boolean = false

    private lateinit var eyeCareFl: FrameLayout
    /**
     * This map stays null until the host app calls loadEmojiSucess through appNotify.
     * navigateToMessageInput requests it when it is null or empty.
     */
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    //是否显示技术支持
    private var shouldShowTechSupport: Boolean = false
    private var waterMarkView: View? = null
    /**
     * This disposable tracks the parent-meeting coin request; release disposes it together with
     * the login-conflict and broadcast subscriptions.
     */
    private var disposeOfParentMeeting: Disposable? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var disposeOfBroadcast: Disposable? = null

    /**
     * Holds the height of speakFl's parent, measured in rollingStart and used to pin the mic panel
     * to the bottom.
     */
    private var parentHeight: Float = 0.toFloat()

    /**
     * activeRollStart saves speakFl's horizontal position here before building a new panel, and
     * rollingStart restores it when it is greater than zero.
     */
    private var preX = 0f
    /**
     * Built once, the first time navigateToMain runs while businessListeners is set. Later entries
     * reuse the same object, which is registered again each time.
     */
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null

    private var leftWaitingView: TextView? = null
    private var rightWaitingView: ConstraintLayout? = null
    /**
     * Called at the end of a room switch with false when the view was in the parent room and true
     * otherwise.
     */
    var onSwitchRoomListener: ((Boolean) -> Unit)? = null
    /**
     * Invoked after showReplaceRoom has torn the room UI down, so the host can rebuild it for the
     * parent room.
     */
    var onTeamworkReplaceRoomListener: (() -> Unit)? = null
    private lateinit var newLogView: ConstraintLayout
    /**
     * Passed to StartTalkPresenter. startTalkOperation resets it to false on every message, so it
     * is true only when the latest open message listed the current user.
     */
    internal var isPublishStream = false
    /**
     * When this flag is true, the next cloud-record report goes through showCheckIn instead of a
     * plain state report. The report clears the flag and showClassSwitch restores it, so that
     * happens once per room entry.
     */
    private var canCheckIn = true
    private var mResumed = true
    /**
     * Blocks overlapping snapshots. snapshot clears it and sets it back once the capture ends, the
     * permission request is made, or the player is missing.
     */
    internal var isSnapShotFinish = true
    internal var collectTime = -1L

    /**
     * onKeyDown only mutes or unmutes the player while this flag is true. It becomes true in
     * navigateToMain and false again in doReEnterRoom and showClassSwitch.
     */
    private var isLaunchSuccess = false
    private lateinit var pptloading: ConstraintLayout

    /**
     * Kotlin runs this block before the properties declared below it are initialized. initViews
     * must therefore not read roomTypeChangeListener, PERMISSIONS_STORAGE or
     * REQUEST_PERMISSION_CODE, which are still null or zero at that point.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_view, this)
        initViews()
    }

    /**
     * Only a change to the parent room triggers showReplaceRoom. A change to a child room is
     * ignored here.
     */
    private val roomTypeChangeListener = object : OnRoomTypeChangeListener {
        override fun onRoomTypeChange(isParentRoom: Boolean) {
            if (isParentRoom) showReplaceRoom()
        }
    }

    /**
     * These two permissions are requested by snapshot with code 2 when writing external storage
     * has not been granted.
     */
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")
    private val REQUEST_PERMISSION_CODE = 2

    /**
     * Every container lookup here must succeed before any other method runs, because most of these
     * fields are non-null lateinit or are force-unwrapped later.
     */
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
        // This view is inflated without a parent and is never attached here. getNewLogView hands
        // it out, and showLoading sets its logo image.
        newLogView = LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout
        leftWaitingView = findViewById(R.id.live_view_left_waiting)
        rightWaitingView = findViewById(R.id.live_view_right_waiting)
        pptloading = findViewById(R.id.live_room_ppt_loading)
        waterMarkView = findViewById(R.id.activity_live_room_water_mark)
        alarmClockView = AlarmClockView(context)
        alarmClockViewFl = findViewById(R.id.live_room_alarm_clock_view_container)

        // The returned value is used as a drawable resource id, because getBitmapDrawables passes
        // it to BitmapFactory.decodeResource.
        val bitMap = ResFlavorManager.getPPTBackground()
        // Masking screenLayout leaves only the size class. LARGE and XLARGE both pass the >=
        // check, so tablets decode the left waiting background at full size, and smaller screens
        // decode it at half size.
        val config: Int = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (config >= Configuration.SCREENLAYOUT_SIZE_LARGE) { // 大于7寸, 使用1倍图

            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(bitMap, 1))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        } else { //小于7寸 , 使用2倍图
            leftWaitingView?.setBackgroundDrawable(getBitmapDrawables(bitMap, 2))
            pptloading.setBackgroundDrawable(getBitmapDrawables(R.drawable.live_room_loading_image, 2))
        }

        // Tapping the video area toggles the menus. This is the same toggle as isClearScreen(),
        // only driven by a click.
        remoteFl.setOnClickListener {
            if (isClearScreen) {
                unClearScreen()
            } else {
                clearScreen()
            }
        }
        // The countdown view is optional in the layout: every use goes through a null-safe call
        // except teacherInOrOut, which asserts the view exists.
        timeCountView = findViewById(R.id.live_view_time_count_down)
    }

    // 以RGB_565和给定采样率解码资源图片
    private fun getBitmapDrawables(bitMaps: Int, siza: Int): BitmapDrawable {
        val opts = BitmapFactory.Options()
        // RGB_565 stores 2 bytes per pixel and drops alpha. A 1920x1080 image decoded with sample
        // size 2 becomes 960x540, or about 1 MB instead of about 8 MB at ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        opts.inJustDecodeBounds = false
        // The sample size shrinks each dimension by that factor, so 2 gives a quarter of the
        // pixels. The decoder rounds values down to a power of two.
        opts.inSampleSize = siza
        val bitmap = BitmapFactory.decodeResource(
                resources, bitMaps, opts)
        return BitmapDrawable(resources, bitmap)
    }

    /**
     * This method is called from navigateToMain on every entry, so each room entry gets fresh
     * chat, top bar, bottom menu, right menu and bell instances. The teardown paths must remove
     * the previous ones first, or the containers would hold duplicates.
     */
    private fun initOtherViews() {
        //Chat
        chatZFragment = ChatZFragment()
        chatPresenter = ChatPresenter(chatZFragment)
        chatPresenter.setRouter(this)
        chatZFragment.setPresenter(chatPresenter)
        // The chat fragment is created before the others because appNotify.sendResultMsg and
        // several router methods reach chatZFragment directly. They check isInitialized only to
        // cover calls made before the first entry.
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
        bottomMenuPresenter = BottomMenuPresenter(bottomMenuView!!)
        bottomMenuPresenter.setRouter(this)
        bottomMenuView!!.setPresenter(bottomMenuPresenter)
        // The bottom menu is a plain view, not a fragment, so the teardown paths remove it with
        // bottomFl.removeView instead of removeFragment.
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
        // The bell view gets the room as it is when this method runs. A later setLiveRoom does not
        // update it until initOtherViews runs again.
        upDownBellView.liveRoom = liveRoom
        upDownBellView.router = this
        upDownBellFl.addView(upDownBellView)
    }
    

    /**
     * Fills layoutParamsLeft (courseware area) and layoutParamsRight (teacher video box) for a
     * landscape size w x h, using the multi-stream calculation for XStream_SDK rooms and the
     * standard one otherwise. It then resizes the waiting placeholders, the chat area and the
     * countdown to match.
     */
    private fun computeLayoutParams(w: Int, h: Int) {
        if (this.liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) {
            val preLayoutParamsModel =
                    ComputeLayoutUtil.computeMultiStreamLayoutParams(w, h, this.getContext())
            layoutParamsLeft = preLayoutParamsModel.layoutParamsLeft
            layoutParamsRight = preLayoutParamsModel.layoutParamsRight
        } else {
            val preLayoutParamsModel =
                    ComputeLayoutUtil.computeLayoutParams(w, h, this.getContext())
            layoutParamsLeft = preLayoutParamsModel.layoutParamsLeft
            layoutParamsRight = preLayoutParamsModel.layoutParamsRight
        }
        // New params are copied from the old ones so that the constraints from the layout XML are
        // kept. Assigning a new params object also makes the view lay itself out again.
        val oldRightParms = rightWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val newRightParms = ConstraintLayout.LayoutParams(oldRightParms)
        newRightParms.width = layoutParamsRight!!.width

        val oldLeftParms = leftWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val newLeftParms = ConstraintLayout.LayoutParams(oldLeftParms)
        newLeftParms.width = layoutParamsLeft!!.width
        newLeftParms.leftMargin = layoutParamsLeft!!.leftMargin
        newLeftParms.topMargin = layoutParamsLeft!!.topMargin
        leftWaitingView!!.layoutParams = newLeftParms
        rightWaitingView!!.layoutParams = newRightParms

        // adjustInteract reads the params computed just above, so it must run after them.
        adjustInteract(w, h)

        timeCountView?.resetLayoutParams(layoutParamsLeft!!)
    }

    /**
     * Places the chat/interaction area directly under the right video box and gives it the same
     * width. The bottom edge differs by engine: XStream_SDK rooms use the full view height h, and
     * other engines stop at the bottom of the courseware area.
     */
    private fun adjustInteract(w: Int, h: Int) {
        interactFLParams = interactFl.layoutParams as ConstraintLayout.LayoutParams
        interactFLParams.width = layoutParamsRight!!.width
        if (liveRoom!!.roomEngineType == LPPlayerType.XStream_SDK) {
            // Example: with h = 1080, a right box height of 300 and a top margin of 20, the area
            // is 780 tall and starts at a top margin of 320.
            interactFLParams.height = h - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin,
                    layoutParamsRight!!.height + layoutParamsRight!!.topMargin,
                    layoutParamsRight!!.rightMargin,
                    0)
        } else {
            // Example: with a courseware height of 900 and a right box height of 300, the area is
            // 600 tall, and its bottom margin matches the courseware's bottom margin.
            interactFLParams.height = layoutParamsLeft!!.height - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin,
                    layoutParamsRight!!.height + layoutParamsRight!!.topMargin,
                    layoutParamsRight!!.rightMargin,
                    layoutParamsLeft!!.bottomMargin)
        }
        // Assigning the params back is what requests the new layout. Changing the fields of the
        // existing object alone would not.
        interactFl.layoutParams = interactFLParams
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (liveRoomIsInit()) {
            // The activity cast and isInMultiWindowMode are evaluated only when the SDK check
            // passes, because || stops early. That call exists only from API 24 on.
            if (liveRoom != null) {
                // Portrait outside multi-window mode: lay out with swapped dimensions
                if (w >= h || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                        || (context as Activity).isInMultiWindowMode) {
                    computeLayoutParams(w, h)
                } else {
                    // Example: a portrait window of 1080x2340 is computed as 2340x1080, so the
                    // courseware and video boxes are laid out as if the screen were landscape.
                    computeLayoutParams(h, w)
                }
            }
            // The player update is posted so that it runs after this layout pass, when the new
            // params computed above are in place.
            this.post {
                liveRoom?.let {
                    it.player?.setLayoutParams(layoutParamsLeft, layoutParamsRight)
                    it.player?.onSizeChanged(it.getTeacherUser()?.userId)
                }
            }
        }
    }

    /**
     * Installs the player's render view as the only child of remoteFl, recomputing the layout
     * first with the same portrait swap that onSizeChanged uses.
     */
    override fun setRemoteView(view: View?) {
        val w = remoteFl.measuredWidth
        val h = remoteFl.measuredHeight
        // measuredWidth and measuredHeight are zero before the first measure pass, so calling this
        // method before layout computes the boxes from a 0x0 size.
        if (w < h && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !(context as Activity).isInMultiWindowMode) {
            computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }
        // Any earlier render view is removed, so that child 0 is always the current player.
        remoteFl.removeAllViews()
        // On XStream_SDK the view fills the container, and the player positions its streams itself
        // from the left and right params it is given.
        if (liveRoom!!.roomEngineType == LPPlayerType.XStream_SDK) {
            remoteFl.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            liveRoom!!.player.setLayoutParams(layoutParamsLeft, layoutParamsRight)
        } else if (liveRoom!!.roomEngineType === LPPlayerType.AV_SDK) {
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layoutParams.setMargins(layoutParamsLeft!!.leftMargin, layoutParamsLeft!!.topMargin,
                    layoutParamsRight!!.rightMargin, layoutParamsLeft!!.bottomMargin)
            remoteFl.addView(view, layoutParams)
        }
    }

    /**
     * Shows the entry loading screen wired to a new presenter for this room and user. It also
     * chooses the logo on the detached log view, taking the skin package's live_new_logo entry
     * when present and the flavor's default logo otherwise.
     */
    override fun showLoading(roomId: Long, sign: String, partnerId: String?,
                             enterUser: LiveSDKWithUI.LiveRoomUserModel) {
        val loadingFragment = AvatarLoadingFragment()
        val presenter = AvatarLoadingPresenter(loadingFragment, roomId,
                sign, partnerId, enterUser)
        presenter.setRouter(this)
        loadingFragment.setPresenter(presenter)
        addFragment(loadingFragment, R.id.live_view_loading_fl, AvatarLoadingFragment.TAG)

        // The skin entry is used as an image resource id.
        roomParam.skinPackage?.let{pakage->
            pakage.get("live_new_logo")?.let {
                val xsicon=newLogView.findViewById<View>(R.id.view_xs_logo) as ImageView
                xsicon.setImageResource(it)
                // This return leaves showLoading itself, not just the let block, so the default
                // logo below is skipped.
                return
            }
        }
        val xsicon=newLogView.findViewById<View>(R.id.view_xs_logo) as ImageView
        xsicon.setImageResource(ResFlavorManager.getLiveVideoLogo())
    }

    /**
     * Hides the slide loading image and removes the loading fragment once video size information
     * arrives. The image stays visible only when a teacher is present and the first frame is
     * RightTop.
     */
    override fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel) {
        if (liveRoom!!.teacherUser == null) {
            pptloading.visibility = View.GONE
        } else {
            if (lpVideoSizeModel.firstFrameType === LPConstants.FirstFrameType.RightTop) {

            } else {
                pptloading.visibility = View.GONE

            }
        }
        // A second call finds no loading fragment and returns here, so onLoadingDismiss and the
        // no-teacher message fire at most once per loading screen.
        if (findFragment(AvatarLoadingFragment.TAG)==null) {
            return
        }
        removeFragment(AvatarLoadingFragment.TAG)
        // The error container is hidden as well, so an error screen left over from an earlier
        // attempt does not cover the room.
        businessListeners?.onLoadingDismiss()
        errorFl.visibility = View.GONE
        if (liveRoom!!.teacherUser == null) {
            showMessage("老师不在教室")
        }
    }

    /**
     * Updates the teacher status only while the countdown is showing. A hidden countdown gets its
     * status from navigateToMain instead. The non-null assertion throws if the layout has no
     * countdown view.
     */
    override fun teacherInOrOut(isIn: Boolean) {
        var timeCountView=this.timeCountView!!
        if (timeCountView.visibility == View.VISIBLE) {
            if (isIn) {
                timeCountView.setTeacherStatus(TimeCountDownView.TEACHER_IN_ROOM)
            } else {
                timeCountView.setTeacherStatus(TimeCountDownView.TEACHER_OUT_ROOM)
            }
        }
    }

    override fun getEmojiMap():  Map<String, LiveSDKWithUI.Sticker>? {
        return emojiMap
    }

    /**
     * Runs when room entry succeeds. Its order matters: the layout is computed before any panel is
     * sized, subscriptions are replaced rather than stacked, initOtherViews builds the menus, and
     * appNotify is registered before onNavigateToMainEvent so that the business callbacks already
     * have a bridge. The player is unmuted last.
     */
    override fun navigateToMain() {
        LPNewLog.i("liveroom userInOrOut userIn ${if (isParentRoom()) roomNumber else subRoomNumber}")

        // The same rule as in onSizeChanged: portrait on API 24+ outside multi-window swaps the
        // dimensions. All other cases, including multi-window and older releases, use them as
        // measured.
        if (remoteFl.measuredWidth < remoteFl.measuredHeight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if ((context as Activity).isInMultiWindowMode) {
                    computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
                } else {
                    computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
                }
            } else {
                computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
            }
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }

        // Nothing in this class sets isInMultiWindowMode back to false, so the split-screen
        // warning is shown at most once for the life of this view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if( (context as Activity).isInMultiWindowMode && !isInMultiWindowMode){
                // 进入多任务窗口页面
                UIToastUtil.showToast(context, "分屏模式下，界面展示可能存在问题")
                isInMultiWindowMode = true
            }
        }

        // This null check comes after the layout step above, so the layout is computed before the
        // room is known to be set.
        if (liveRoom == null) {
            return
        }

        // This sets the countdown's initial teacher state, so that it is correct even before the
        // first teacherInOrOut event.
        if (liveRoom!!.teacherUser == null) {
            timeCountView?.teacherStatus = TimeCountDownView.TEACHER_OUT_ROOM
        } else {
            timeCountView?.teacherStatus = TimeCountDownView.TEACHER_IN_ROOM
        }

        // Disposing first keeps one login-conflict subscriber when the room is entered again.
        // Otherwise each entry would add another.
        RxUtils.unSubscribe(disposeOfLoginConflict)
        disposeOfLoginConflict = liveRoom!!.observableOfLoginConflict
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LoginConflictConsumer(this))

        // The chat extension and lesson number come from the launch parameters and are applied
        // only when extra info was provided.
        if (roomParam.lPExtraInfo != null) {
            liveRoom!!.changeExtension(roomParam.lPExtraInfo.chatExtension)
            liveRoom!!.hubbleManager.setLessonNumber(roomParam.lPExtraInfo.lessonNumber)
        }

        // EmojiFragment.lastUseList is reset to 0 on every entry, so no state carries over from an
        // earlier room.
        EmojiFragment.lastUseList = 0
        // From here on, the volume keys in onKeyDown may mute and unmute the player.
        isLaunchSuccess = true

        // doReEnterRoom, showClassSwitch and showReplaceRoom destroy the global presenter. A
        // destroyed one is replaced with a new instance, which has preSubscribe called before the
        // subscribe call that every entry makes.
        if (globalPresenter!!.isDestroyed) {
            globalPresenter = GlobalPresenter()
            globalPresenter!!.router = this
            globalPresenter!!.preSubscribe()
        }
        globalPresenter!!.subscribe()


        // The broadcast subscription is replaced the same way as the login-conflict one, and it is
        // delivered on the main thread.
        RxUtils.unSubscribe(disposeOfBroadcast)
        disposeOfBroadcast = liveRoom!!.observableOfBroadcast.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<LPKVModel> { lpkvModel ->
                if (lpkvModel.key.equals("gsx_course_recommend")) { // 好课推荐开始
                    val body = lpkvModel.value
                    if (businessListeners != null) {
                        businessListeners!!.doGoodCourseRecommendInfoRequest(context, body)
                    }
                }
        }, Consumer<Throwable> { throwable -> throwable.printStackTrace() })

        // The volume is raised by 4 steps when it is at or below half the maximum, with flag 0 so
        // that no system volume UI appears. For example, with a maximum of 15, half is 7 by
        // integer division: 7 becomes 11, while 8 stays 8.
        val audioType = liveRoom!!.audioType
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var volume = audioManager.getStreamVolume(audioType)
        val maxVolume = audioManager.getStreamMaxVolume(audioType)
        if (volume <= (maxVolume / 2)) {
            volume += 4
            audioManager.setStreamVolume(audioType, volume, 0)
        }

        // The menus are built only after the room is known to be set, because the bell view and
        // the presenters read liveRoom.
        initOtherViews()
        if (shareListeners != null) {
            shareListeners!!.getShareData(context, liveRoom!!.roomInfoData.getCurRoomId())
        }
        // This clears the flag that release sets, so a later doReEnterRoom passes
        // show_tech_support = true only if release has run since this entry.
        shouldShowTechSupport = false

        // appNotify is built only when businessListeners is present. Without a listener nothing is
        // registered, and calls that pass appNotify hand on null.
        if(businessListeners != null){
            // appNotify is created once and then kept. Its methods read this view's current fields
            // at call time, so they pick up new layout params and rooms after a switch.
            if(null == appNotify){
                appNotify = object: LiveSDKWithUI.LPAppNotify{

                    /**
                     * 外部通知LiveSDK事件
                     */
                    override fun onEvent(event: LiveSDKWithUI.LPEvent) {
                    }

                    /**
                     * 返回课件区域移动后的布局参数
                     * @return RelativeLayout.LayoutParams
                     */
                    override fun getLayoutParamsLeft(): RelativeLayout.LayoutParams? = this@AvatarLiveRoomView.layoutParamsLeft

                    /**
                     * 返回课件区域右边后的布局参数
                     * @return RelativeLayout.LayoutParams
                     */
                    override fun getLayoutParamsRight(): RelativeLayout.LayoutParams? = this@AvatarLiveRoomView.layoutParamsRight

                    /**
                     * 显示Fragment，tag已有对应的Fragment时优先显示已有的
                     * @param professionalFragment BaseDialogFragment 想要显示的BaseDialogFragment
                     * @param tag String 查找已有Fragment所用的tag
                     */
                    override fun showFragment(professionalFragment: BaseDialogFragment, tag: String) {
                        // The lookup also requires the activity to be a FragmentActivity. A
                        // fragment registered under the tag must be a BaseDialogFragment, or the
                        // cast fails.
                        val postHandlerFragment = if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
                            null
                        } else {
                            (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment
                        }

                        // The existing fragment is shown when its dialog is null or not
                        // showing. Override-pop fragments go through showDialogFragment. Other
                        // fragments go through showPopDialogFragment only if the passed
                        // fragment's dialog is not already showing.
                        if (postHandlerFragment != null && (postHandlerFragment.getDialog() == null || !postHandlerFragment.getDialog()!!.isShowing())) {
                            // isOverridePop on the passed fragment decides the display path even
                            // when the fragment being shown is the existing one.
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(postHandlerFragment)
                            } else {
                                if (professionalFragment.getDialog() != null && professionalFragment.getDialog()!!.isShowing()) {

                                } else {
                                    showPopDialogFragment(postHandlerFragment)
                                }
                            }
                        } else {
                            if (professionalFragment.isOverridePop()) {
                                showDialogFragment(professionalFragment)
                            } else {
                                if (professionalFragment.getDialog() != null && professionalFragment.getDialog()!!.isShowing()) {

                                } else {
                                    showPopDialogFragment(professionalFragment)
                                }
                            }
                        }
                        // After any fragment is shown through this bridge, the feedback, share,
                        // announcement and extra menu dialogs are removed, so they cannot stay
                        // open underneath it.
                        removeFragment(FeedbackDialogFragment.TAG)
                        removeFragment(LPShareDialog.TAG)
                        removeFragment(AnnouncementZFragment.TAG)
                        removeFragment(ExtraMenuDialog.TAG)
                    }


                    /**
                     * 找回某个UI进行个性化操作
                     * @return BaseDialogFragment 找到后返回，没找到返回null
                     */
                    override fun findFragment(key: String): BaseDialogFragment? {
                        // When the context is not a FragmentActivity, the result is null, the same
                        // as when no fragment has the key.
                        if (context is FragmentActivity) {
                            return (context as FragmentActivity).supportFragmentManager.findFragmentByTag(key) as BaseDialogFragment?
                        }
                        return null
                    }

                    /**
                     * 将session共享给外界
                     * @return String session
                     */
                    override fun getSessionId(): String? = getSession()

                    /**
                     * 获取LiveRoom音视频版本号
                     * @return String 音视频版本号
                     */
                    override fun getVersion(): String? = liveRoom?.getAVVersion()

                    /**
                     * 是否是父直播间
                     * @return Boolean true代表父直播间，false代表子直播间
                     */
                    override fun isParentRoom(): Boolean = liveRoom!!.isParentRoom


                    /**
                     * 发送表情消息
                     * @param message LPMessageDataModel 消息体
                     * @param content String 消息的内容
                     * @param userRole Int 用户角色
                     */
                    override fun sendEmoji(message: LPMessageDataModel, content: String, userRole: Int) {
                        liveRoom!!.chatVM.sendEmojiMessage(message, content, userRole)
                    }

                    /**
                     * 更新LPChatExtension
                     * @param extension LPChatExtension
                     */
                    override fun changeExtension(extension: LPChatExtension) {
                        // Only the parent room takes extension updates. The first update installs
                        // the whole object, and later ones copy only the user's hit count, title,
                        // label URL and title URL into the existing extension.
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

                    /**
                     * 交给ChatZFragment发送结果消息
                     * @param msg String 消息内容
                     */
                    override fun sendResultMsg(msg: String) {
                        // This guard lets the host send results before the chat exists, or after
                        // it has failed, without crashing. The message is then dropped.
                        try {
                            if (this@AvatarLiveRoomView::chatZFragment.isInitialized) {
                                chatZFragment.sendResultMsg(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    /**
                     * 控制清屏和取消清屏
                     * @param isOpen true代表取消清屏，false代表清屏
                     */
                    override fun closeOrOpenControl(isOpen: Boolean) {
                        // The control state changes only when it differs from the request. true
                        // while cleared shows the controls, false while shown hides them, and
                        // every other combination does nothing.
                        if (isOpen && isClearScreen) {
                            unClearScreen()
                        } else if (!isOpen && !isClearScreen) {
                            clearScreen()
                        }
                    }

                    override fun notifyTeamWorkAnswerResults(
                            answerDuration: Long,
                            answerSubmitClazzGroup: Any?,
                            isCorrect: Boolean,
                            respondent: Int,
                            sign: String?,
                            curClassType: String?,
                            answerList: List<String>?) {
                    }

                    /**
                     * iframe上报
                     * @param infoType String 上报的内容
                     */
                    override fun iFrameReport(infoType: String) {
                        // Empty or null report types are dropped before reaching iframeLinkReport.
                        if (TextUtils.isEmpty(infoType)) {
                            return
                        }
                        iframeLinkReport(infoType)
                    }

                    /**
                     * 通用按钮上报
                     * @param params HashMap<String,String> 需要上报的参数
                     */
                    override fun commonClickReport(params: HashMap<String, String>) {
                        this@AvatarLiveRoomView.commonClickReport(params)
                    }

                    /**
                     * 表情通道的表情加载成功后进行回调，传递一个全局的Map
                     *
                     * mapEmoji  加载成功后的表情的列表
                     */
                    override fun loadEmojiSucess(mapEmoji: Map<String, LiveSDKWithUI.Sticker>) {
                        // Setting the map here completes the request made by getEmojiList. Later
                        // message inputs skip the request while the map is not empty.
                        this@AvatarLiveRoomView.emojiMap = mapEmoji
                    }

                    /**
                     * 展示或隐藏FL pk控制器
                     */
                    override fun showFLBusinessPk(isShow: Boolean) {
                        bottomMenuView?.showFLBusinessPk(isShow)
                    }

                    override fun reqPPTSnap(listener: OnSnapshotFinishListener) {
                        // The snapshot runs only when child 0 is the player view. In every other
                        // case the listener is never called, so callers must not wait on it.
                        if (remoteFl.getChildAt(0) is LPPlayerView) {
                            val lpPlayerView = remoteFl.getChildAt(0) as LPPlayerView
                            lpPlayerView.takeSnapshot(listener);
                        }
                    }


                    /**
                     * 设置金币数量
                     */
                    override fun setGoldNumber(goldNumber: Int) {
                        bottomMenuView?.setGoldNumber(goldNumber)
                    }

                    /**
                     * 设置clazzId信息
                     */
                    override fun setClazzId(lpClazzIdInfo: LiveSDKWithUI.LPClazzIdInfo) {
                        // The clazz ids are applied only after the room has been initialized, and
                        // the cast requires the hubble manager to be a GTLPHubbleManager.
                        if (liveRoomIsInit()) {
                            liveRoom?.hubbleManager?.let {
                                val gtyHubbleManger = it as GTLPHubbleManager
                                gtyHubbleManger.setClazzId(
                                        lpClazzIdInfo.clazzId,
                                        lpClazzIdInfo.subClazzId,
                                        lpClazzIdInfo.liveRoomType
                                )
                            }
                        }
                    }
                }


            }
            // Registration repeats on every entry with the same appNotify object, so the host
            // always holds the current bridge.
            if(this.businessListeners != null){
                businessListeners!!.onRegisterEvent(appNotify)
            }
        }
        // This runs before the mute decision below, so it is not affected by the early return for
        // background audio.
        onNavigateToMainEvent()

        // When background audio is supported, onPause never mutes the player, so there is nothing
        // to undo and the unmute below is skipped.
        if (supportBackgroundAudios != null && supportBackgroundAudios!!.isSupportBackgroundAudio) {
            return
        }

        if (liveRoom != null && liveRoom!!.player != null) {
            liveRoom!!.player.unMute()
        }
    }

    /**
     * Draws a two-line watermark, the phone text from the room params and the current user number,
     * as the background of the watermark view. Any failure, for example a missing room or view, is
     * printed and ignored, so entry continues without a watermark.
     */
    private fun fillWaterMark() {
        try {
            val msg: MutableList<String> = ArrayList()
            msg.add("用户手机号:" + roomParam.horseRaceMsg)
            msg.add("用户ID:" + liveRoom!!.currentUser.number)
            waterMarkView!!.background =WaterMarkDrawable(context, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs once per successful entry. It shows the controls and starts their 5-second auto-hide,
     * asks the business side for the PK view, draws the watermark, starts the class countdown in a
     * parent room, reports coin status 1, restores or offers eye care, and reapplies
     * do-not-disturb.
     */
    private fun onNavigateToMainEvent() {
        unClearScreen()
        changeBusinessPkView()
        fillWaterMark()
        showClazzStartTimeCountDown(false)
        requestParentMeetingSendCoin(1)
        // A saved eye-care setting is applied directly. Otherwise the user may be offered it,
        // depending on the hour.
        if (SharedPreferencesUtil.getInstance().getBoolean(context,LPConstants.SPKey.IS_EYE_CARE.spKey,false)) {
            onEyeCareStateChange(true)
        } else {
            onEyeCareNotice()
        }
        // Restarting the notification listener and blocking notifications is done only on API 18
        // and above, and blocking is enabled only when DND was requested and listener access is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            reStartNotificationListenerService(context);
            if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
                setIsOpenNotification(true);
            }
        }
    }

    /**
     * Offers eye care at night. HOUR_OF_DAY runs from 0 to 23, so the offer appears from 00:00 to
     * 06:59 and from 20:00 to 23:59. At 21:00 it is shown, and at 07:00 it is not.
     */
    private fun onEyeCareNotice() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        //只在0~6，20~24点提示开启护眼模式
        if (hour in 0..6 || hour in 20..24)
        // The whole builder chain is the body of the if above, so no dialog is built outside those
        // hours.
        CommonDialog.getInstance(context)
            .title(resources.getString(R.string.live_eye_care_notice_title))
            .content(resources.getString(R.string.live_eye_care_notice_content))
            .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
            .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
            .cancelAble(true)
            .setAlertListener(object : CommonDialog.AlertListener {
                override fun cancel() {

                }
                // Accepting both applies the overlay and saves the choice, so later entries skip
                // the prompt and turn eye care on directly.
                override fun ok() {
                    onEyeCareStateChange(true)
                    SharedPreferencesUtil.getInstance().putData(
                        context,
                        LPConstants.SPKey.IS_EYE_CARE.spKey,
                        true
                    )
                }
            }).show()
    }

    /**
     * A false argument in a parent room starts the countdown to the class start time, in seconds.
     * Every other case stops it, hides the view and sends the countdown report.
     * reportCloudRecordStatus passes true when recording starts, which ends the countdown.
     */
    private fun showClazzStartTimeCountDown(isShow: Boolean) {
        if (globalPresenter != null && isParentRoom && !isShow) {
            globalPresenter!!.startTimeCountDown(liveRoom!!.clazzStartTime, TimeUnit.SECONDS)
        } else if (globalPresenter != null) {
            // The report below casts the hubble manager to GTLPHubbleManager and asserts that the
            // room is set.
            globalPresenter!!.stopTimeCountDown()
            if (timeCountView != null)
                timeCountView!!.visibility = View.GONE
            (liveRoom!!.hubbleManager   as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    /**
     * An empty result array, which Android returns when the request is interrupted, is ignored.
     * Otherwise only the first entry is checked, since each request here covers one permission.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

        // If the camera permission is granted, the mic request goes ahead. If it is denied, the
        // settings dialog is shown and the mic presenter is told the check failed.
        if ((requestCode) == codePermissionCamera) {
            if(grantResults.isEmpty()){
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                micUpPresenter?.requestMicroll()
            } else {
                showSystemSettingDialog(codePermissionCamera)
                micUpPresenter?.checkPermissionFailed()
            }
        } else if (requestCode == codePermissionMic) {
            if(grantResults.isEmpty()){
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // For the microphone, an active mic session takes priority. Only when there is
                // none does the grant open the chant panel.
                if (micUpPresenter != null) {
                    micUpPresenter!!.requestMicroll()
                } else {
                    startTalkPresenter?.openStartTalk()
                }
            } else {
                //拒绝权限时调用showSystemSettingDialog
                showSystemSettingDialog(codePermissionMic)
                startTalkPresenter?.permissionFailed()
                micUpPresenter?.checkPermissionFailed()
            }
        }
    }

    /**
     * Reports a parent-meeting stage to the server and shows a reward if the response grants
     * coins. The call sites here pass 1 on entry, 2 when cloud recording stops and 3 on the next
     * stage.
     */
    private fun requestParentMeetingSendCoin(status: Int) {
        // The session string must be numeric or null. A null session is sent as 0, and any
        // non-numeric value makes parseInt throw here, before the request is made.
        val sessionId = if (liveRoom?.roomInfoData?.getSession() == null)
            0
        else
            Integer.parseInt(liveRoom?.roomInfoData?.getSession()!!)
        // The role is sent as 1 for the parent room and 2 for a child room.
        val role = if (isParentRoom) 1 else 2
        // A failed request is only printed. Nothing is retried and no reward is shown.
        disposeOfParentMeeting = getILiveWebServer()
            .requestParentMeetingSendCoin(
                lessonNumber,
                roomNumber,
                sessionId,
                status,
                subRoomNumber,
                enterUserNumber,
                role
            )
            .subscribe(Consumer { parentMeetingCoinsModel -> notifyUpdateParentMeetingCoin(parentMeetingCoinsModel) },
                Consumer<Throwable> { throwable -> throwable.printStackTrace() });
    }

    /**
     * Asks the business side to add its PK view, describing the room by parent flag and room
     * numbers. Without businessListeners nothing is sent, and the session is filled only in that
     * case.
     */
    private fun changeBusinessPkView() {
        val commendModel =LPCommendModel()
        commendModel.key = "pk"
        commendModel.isParentRoom = liveRoom!!.isParentRoom
        commendModel.roomNum = roomNumber
        commendModel.subRoomNum = subRoomNumber
        if (businessListeners != null) {
            commendModel.session = session
            Log.e("businessListener", businessListeners.toString() + "")
            businessListeners!!.doAddView(commendModel)
        }

    }

    /**
     * Hides the controls: the top bar becomes INVISIBLE and keeps its space, while the bottom and
     * right menus become GONE. Quick reply is closed as well.
     */
    override fun clearScreen() {
        // removeCallbacks drops every pending auto-hide, including ones posted by repeated
        // unClearScreen calls.
        mHandler.removeCallbacks(hideControllRunnable)
        isClearScreen = true
        topFl.visibility = View.INVISIBLE
        bottomFl.visibility = View.GONE
        rightFl.visibility = View.GONE
        quickReplyOption(false)
    }

    /**
     * Shows the controls and schedules them to hide after 5 seconds. A second call within that
     * time posts another runnable, and each one that fires calls clearScreen.
     */
    override fun unClearScreen() {
        mHandler.postDelayed(hideControllRunnable,5000)
        isClearScreen = false
        topFl.visibility = View.VISIBLE
        bottomFl.visibility = View.VISIBLE
        rightFl.visibility = View.VISIBLE
        quickReplyOption(false)
    }

    /**
     * A null sync is ignored. Action 0 cancels the timer, and any other action shows the clock and
     * starts it with the sync's duration.
     */
    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {
        if (sync!=null){
            val action = sync.action
            if (action==0){
                alarmClockView?.cancelCountTime()
            }else{
                // The clock view is added only when it is not already a child, so repeated start
                // messages do not stack copies.
                if(alarmClockViewFl.indexOfChild(alarmClockView?.view)==-1){
                    alarmClockViewFl.addView(alarmClockView?.view)
                    if(layoutParamsLeft!=null){
                        val layoutParams = alarmClockView?.view?.layoutParams
                                as FrameLayout.LayoutParams
                        // The clock's left edge lines up with the courseware area. If the layout
                        // has not been computed yet, the XML margin is kept.
                        layoutParams.leftMargin = layoutParamsLeft!!.leftMargin
                        alarmClockView!!.view.layoutParams = layoutParams //使layout更新
                    }
                }
                // Resetting y brings the container back to the top in case it was moved earlier.
                alarmClockViewFl.y = 0f

                alarmClockView?.startCountTime(sync.duration)
            }
        }
    }

    /**
     * 音量键调节直播音量，其他按键交给父类处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys return true so the system does not adjust the volume a second time. Any
        // other key goes to the parent. An exception, such as no room being set, returns false,
        // which lets the system handle the key.
        var result = true
        try {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    val audioManagerDown = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // 音量降到1及以下时静音播放器
                    if (audioManagerDown.getStreamVolume(liveRoom!!.audioType) <= 1) {
                        // The mute check reads the volume before lowering it. At volume 1 the
                        // player is muted and the stream then drops to 0, while at volume 3 it
                        // only drops to 2.
                        if (isLaunchSuccess && liveRoom != null && liveRoom!!.player != null)
                            liveRoom!!.player.mute()
                    }
                    audioManagerDown.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    val audioManagerUp = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The up key raises the volume first and then unmutes at 1 or more, which
                    // undoes the mute from the down key. For example, 0 goes to 1, and the player
                    // is unmuted.
                    audioManagerUp.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                    // 恢复播放
                    if (audioManagerUp.getStreamVolume(liveRoom!!.audioType) >= 1) {
                        if (isLaunchSuccess && liveRoom != null && liveRoom!!.player != null)
                            liveRoom!!.player.unMute()
                    }
                }
                else -> result = super.onKeyDown(keyCode, event)
            }
        } catch (e:Exception) {
            return false
        }

        return result
    }

    /**
     * 云录制打开/关闭时会通知
     *
     * @param status 是否开启云录制
     */
    override fun notifyCloudRecordBroadcastStatusChange(status: Boolean) {
        // Only the recording-stopped event reports a meeting stage, as status 2. The start event
        // does nothing here.
        if (!status) {
            requestParentMeetingSendCoin(2)
        }
    }

    /**
     * 整个Activity生命周期结束，释放所有消耗资源
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun release() {
        LPNewLog.i("liveroom userInOrOut userOut ${if (isParentRoom) {
            roomNumber
        } else {
            subRoomNumber
        }}")
        // The base class release runs first. The bell is then released only if initOtherViews ever
        // created it.
        super.release()
        // upDownBellView is lateinit and exists only after a successful entry, hence the
        // isInitialized check.
        if (this::upDownBellView.isInitialized) {
            upDownBellView.release()
        }
        // 标识是否需要显示错误对话框
        shouldShowTechSupport = true

        RxUtils.unSubscribe(disposeOfLoginConflict)
        RxUtils.unSubscribe(disposeOfParentMeeting)
        // After the subscriptions are disposed, the launch queue is cleared, and this view stops
        // observing the activity lifecycle, so no further lifecycle callbacks reach it.
        RxUtils.unSubscribe(disposeOfBroadcast)
        // 清空队列
        LaunchQueueExecuteProxy.getInstance().releaseProxyQueue()

        (context as? AppCompatActivity)?.lifecycle?.removeObserver(this)
    }

    /**
     * 网络错误时，显示错误Fragment
     *
     * @param title 错误标题
     * @param error 错误
     */
    fun showNetError(title: String, error: LPError) {
        // At most one error screen is shown: the call is skipped when the error fragment is
        // already attached or the error container already holds two or more children.
        if (errorFragment != null && errorFragment!!.isAdded) return
        if (errorFl.getChildCount() >= 2) return

        // The network type is used so the error screen knows the failure came from the network,
        // and it routes retry actions back to this view.
        errorFragment = ErrorFragment.newInstance(title, error.message, ErrorFragment.TYPE_NETWORK)
        errorFragment!!.setRouterListener(this)
        errorFl.visibility = View.VISIBLE
        addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG)
        // 暂停RS上报
        liveRoom!!.stopRSCheck()
    }

    /**
     * Rebuilds the room from scratch. It removes every room fragment and view, flushes the
     * removals, destroys the global presenter, quits the room and shows a new loading screen. The
     * next navigateToMain then recreates the presenter and the menus.
     */
    override fun doReEnterRoom() {
        // This static flag is global, so any code reading it sees the re-entry, not only this
        // view.
        LPHubbleManager.isReEnterRoom = true
        isLaunchSuccess = false
        isOpenCastScreenMode = false
        if (errorFragment?.isAdded == true) {
            removeFragment(ErrorFragment.TAG)
        }
        // The same teardown list appears in showClassSwitch and showReplaceRoom. A new fragment
        // added to the room must be added to all three, or it survives the rebuild.
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        removeFragment(CenterRightMenuFragment.TAG)
        bottomFl.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeStartTalk()
        removeFragment(AvatarLoadingFragment.TAG)
        removeFragment("QuickReplyLiveFragment")
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        // executePendingTransactions, called just above, has already run the removals
        // synchronously, so the fragments are gone before the presenter is destroyed and before
        // the loading fragment takes their tag slots.
        if (globalPresenter != null) globalPresenter?.destroy()
        pptloading.visibility = View.VISIBLE
        // The slide loading image is shown again before quitting, so the blank area is covered
        // until the next first frame arrives.
        liveRoom!!.quitRoom()
        val loadingFragment = AvatarLoadingFragment()
        val bundle = Bundle()
        // The tech-support flag is true only when release has run since the last successful entry.
        bundle.putBoolean("show_tech_support", shouldShowTechSupport)
        loadingFragment.arguments = bundle
        val loadingPresenter = AvatarLoadingPresenter(loadingFragment, roomId, sign, partnerId, enterUser)
        // bindVP is used here, while showLoading wires the presenter by hand. In both cases the
        // presenter is created with the same room id, sign, partner and user.
        bindVP(loadingFragment, loadingPresenter)
        addFragment(loadingFragment, R.id.live_view_loading_fl, AvatarLoadingFragment.TAG)
    }

    /**
     * Handles a chant message whose data.value holds state, chant_id, users and mixer. State 1
     * opens the chant panel, and any other state closes it.
     */
    override fun startTalkOperation(lpJsonModel: LPJsonModel) {
        try {
            // The reset runs before parsing, so a message that fails to parse leaves publishing
            // off.
            isPublishStream = false
            // A missing value or state throws here and is caught below, so the message is ignored
            // and the panel is left as it was.
            val state = lpJsonModel.data["value"].asJsonObject["state"].asInt
            val quesid = if (lpJsonModel.data["value"].asJsonObject["chant_id"] == null) {
                ""
            } else {
                lpJsonModel.data["value"].asJsonObject["chant_id"].asString
            }
            // A missing chant_id becomes an empty question id, and a missing mixer becomes an
            // empty string.
            if (state == 1) {
                LPNewLog.i("liveroom chant openChantMessage $quesid")
                val users: JsonArray = lpJsonModel.data["value"].asJsonObject["users"].asJsonArray
                var mixer = ""
                if (lpJsonModel.data["value"].asJsonObject["mixer"] != null) {
                    mixer = lpJsonModel.data["value"].asJsonObject["mixer"].asString
                }
                // Example: with users ["a","b"] and a current user id of "b", isPublishStream
                // becomes true. Matching compares ids exactly.
                for (i in 0 until users.size()) {
                    val userid = users.get(i).asString
                    if (userid == liveRoom!!.currentUser.userId) {
                        isPublishStream = true
                    }
                }
                // A TCP link on the XStream engine never publishes
                if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP && liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) {
                    isPublishStream = false
                }
                // replaceFragment puts the new chant panel in place of any previous one in the
                // same container, so a second open message swaps panels instead of stacking them.
                startTalkFragment = StartTalkFragment()
                startTalkPresenter = StartTalkPresenter(startTalkFragment, isPublishStream, mixer)
                startTalkPresenter!!.setRouter(this)
                startTalkFragment!!.setPresenter(startTalkPresenter)
                // The question id is stored before the open report, so that the report can refer
                // to this chant.
                replaceFragment(R.id.activity_live_room_start_talk, startTalkFragment!!, StartTalkFragment.TAG)
                isOpenStartTalk = true
                liveRoom!!.hubbleManager.setStartTalkQuestionId(quesid)
                liveRoom!!.hubbleManager.onStartTalkClickReport("5066241354065920")
            } else {
                LPNewLog.i("liveroom chant closeChantMessage $quesid")
                LPNewLog.i("liveroom chant closeChant success")
                // Closing goes through removeStartTalk, the same path that onStop and the room
                // teardowns use.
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
        // The close report is sent only when a panel actually existed. The presenter and the open
        // flag are cleared in every case.
        if (startTalkFragment != null) {
            removeFragment(StartTalkFragment.TAG)
            startTalkFragment = null
            liveRoom?.hubbleManager?.onStartTalkClickReport("5066243778766848")
        }
        startTalkPresenter = null
        isOpenStartTalk = false
    }

    /**
     * Creates the web server on first use with the application context, so it does not hold on to
     * the activity, and returns the same instance afterward.
     */
    override fun getILiveWebServer(): ILiveWebServer {
        if (!this::liveWebServer.isInitialized) {
            liveWebServer = ILiveWebServer()
            liveWebServer.init(context.applicationContext, LiveSDK.getDeployType())
        }
        return liveWebServer
    }

    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        // This is reached from the extra menu, which must be open. The menu is dismissed first,
        // then the cast mode is stored and the audio mode updated.
        extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
        updateVolumeStatus()
    }

    /**
     * Uses the same volume rule as navigateToMain: at or below half the maximum, the volume is
     * raised by 4 steps. The audio mode follows the room's stream type: communication mode for the
     * voice-call stream and normal mode for any other stream.
     */
    private fun updateVolumeStatus() {
        val type = liveRoom!!.audioType
        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = mAudioManager.getStreamMaxVolume(type)
        val current = mAudioManager.getStreamVolume(type)
        if (current <= max / 2) {
            mAudioManager.setStreamVolume(type, current + 4, 0)
        }
        if (type == AudioManager.STREAM_VOICE_CALL && liveRoom != null) {
            mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            mAudioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    /**
     * A countdown that is not over shows and starts only in a parent room. An expired countdown,
     * or a child room, hides it, stops the presenter's timer and sends the countdown report.
     */
    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        if (!isOver && isParentRoom()) {
            timeCountView?.visibility = View.VISIBLE
            timeCountView?.start(time)
        } else {
            timeCountView?.visibility = View.GONE
            globalPresenter?.stopTimeCountDown()
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    /**
     * Opens a full-screen preview of a chat picture as a dialog fragment. The url is passed
     * through unchecked.
     */
    override fun showBigChatPic(url: String?) {
        val ChatPictureViewFragment = ChatPictureViewFragment.newInstance(url)
        val ChatPictureViewPresenter = ChatPictureViewPresenter()
        ChatPictureViewPresenter.setRouter(this)
        ChatPictureViewFragment.setPresenter(ChatPictureViewPresenter)
        showDialogFragment(ChatPictureViewFragment)
    }

    override fun doHandleErrorNothing() {
        removeFragment(ErrorFragment.TAG)
    }

    /**
     * After removing the mic panels, micUpPresenter is nulled, so a microphone permission result
     * that arrives later goes to the chant presenter instead.
     */
    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel?) {
        // Mic sequence ended: drop the mic views and stop publishing
        if (videoSpeakFragment != null) {
            removeFragment(VideoSpeakFragment.TAG)
            videoSpeakFragment = null
        }
        if (microphoneFragment != null) {
            removeFragment(VoiceMicrophoneFragment.TAG)
            microphoneFragment = null
        }
        micUpPresenter = null
        // Publishing is stopped only when the recorder exists and is publishing at that moment.
        if (liveRoom!!.recorder != null && liveRoom!!.recorder.isPublishing) liveRoom!!.recorder.stopPublishing()
    }




    /**
     * Only one feedback dialog exists at a time: the old one is removed before a new one is built.
     */
    override fun onFeedbackClick() {
        if (feedbackDialogFragment != null) {
            removeFragment(FeedbackDialogFragment.TAG)
            feedbackDialogFragment = null
        }
        feedbackDialogFragment = FeedbackDialogFragment()
        val feedbackPresenter: FeedbackPresenter = FeedbackPresenter(feedbackDialogFragment)
        feedbackPresenter.setRouter(this)
        val dialogBundle = Bundle()
        // The dialog width covers the video box and its right margin plus 30 dp. For example, 600
        // + 24 + 90 px at 3x density gives 714 px.
        dialogBundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.width + layoutParamsRight!!.rightMargin + DisplayUtils.dip2px(context, 30f))
        feedbackDialogFragment!!.setArguments(dialogBundle)
        feedbackPresenter.setRouter(this)
        feedbackDialogFragment!!.setPresenter(feedbackPresenter)
        showDialogFragment(feedbackDialogFragment as DialogFragment)
        if (businessListeners != null) {
            businessListeners!!.doClickFeedBack()
        }
        liveRoom!!.getHubbleManager().onClickReport("4817858090985472")
    }

    /**
     * A response with zero coins, or a null response, shows nothing. Otherwise state 1 picks the
     * attendance-reward text, every other state picks the completion-reward text, and each sends
     * its own report.
     */
    private fun notifyUpdateParentMeetingCoin(model: LPParentMeetingCoinsModel?) {
        if (model != null && model.coinsCount != 0) {
            val message = if (model.state == 1)
            {
                (liveRoom!!.getHubbleManager() as GTLPHubbleManager).parentMeetingSendCoinReport("6703029083465728")
                "家长会到课福利"
            }
            else
            {
                (liveRoom!!.getHubbleManager() as GTLPHubbleManager).parentMeetingSendCoinReport("6703034034907136")
                "家长会完课福利"
            }
            // The envelope is added to this view itself, on top of every container.
            val envelopeView = MeetingRedEnvelopeView(context).setContent(message).setCoins(model!!.coinsCount).view
            addView(envelopeView)
            // The envelope removes itself after 5 seconds, whether or not the user interacts with
            // it.
            Handler().postDelayed({
                removeView(envelopeView)
            }, 5000)
            // The host is asked to refresh the user's coin balance so that it shows the newly
            // granted coins.
            if (businessListeners != null)
            {
                businessListeners!!.refreshSelfCoin()
            }
        }
    }

    /**
     * Reports parent-meeting stage 3 when the room moves to the next stage.
     */
    override fun notifyNextStageChange() {
        requestParentMeetingSendCoin(3)
    }

    /**
     * The hubble manager is cast to GTLPHubbleManager without a null check, so this requires a
     * room with that manager.
     */
    override fun notifyStartTimeCountDown() {
        (liveRoom?.getHubbleManager() as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
    }

    /**
     * Runs when the room becomes the parent room. It shows the switch message and wait
     * placeholders, tears down the room UI the same way as showClassSwitch, stops the alarm clock,
     * and then hands control to onTeamworkReplaceRoomListener.
     */
    private fun showReplaceRoom() {
        showMessage(context.getString(R.string.live_room_switch))
        showWaitLoading(LPConstants.WaitType.Switch_Class)
        removeFragment(ErrorFragment.TAG)
        removeStartTalk()
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        removeFragment(CenterRightMenuFragment.TAG)
        bottomFl!!.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(AvatarLoadingFragment.TAG)
        removeFragment("QuickReplyLiveFragment")
        // The render view is dropped, so the next setRemoteView starts from an empty container.
        remoteFl!!.removeAllViews()
        (context as FragmentActivity).getSupportFragmentManager().executePendingTransactions()
        // The destroyed presenter is rebuilt by navigateToMain on the next entry, because it
        // checks isDestroyed.
        if (globalPresenter != null) {
            globalPresenter!!.destroy()
        }
        if (alarmClockView != null && alarmClockViewFl != null) {
            alarmClockView?.cancelCountTime()
        }
        // The listener runs last, after the fragment removals have been flushed.
        onTeamworkReplaceRoomListener?.let {
            it.invoke()
        }
    }

    /**
     * Besides storing the room in the base class, this attaches the view to the room and the
     * activity.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        super.setLiveRoom(liveRoom)
        // The lifecycle observer is added only for an AppCompatActivity. For any other context,
        // onPause, onStop, onResume and release are not driven by the lifecycle.
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).getLifecycle().addObserver(this)
        }
        // Only one room-type listener is set, the field created with this view, so reassigning the
        // room reuses it.
        liveRoom.setOnRoomTypeChangeListener(roomTypeChangeListener)
        // Room callbacks go through SetLiveRoomListener, which is given this view.
        liveRoom.setOnLiveRoomListener(SetLiveRoomListener(this))
    }

    override fun getNewLogView(): ConstraintLayout {
        return newLogView
    }

    override fun showMessageClassEnd() {
        super.showMessageClassEnd()
    }

    /**
     * The extra menu is closed and dropped before the mode changes, so it does not stay open
     * showing the old state.
     */
    override fun changeDNDModeStatus(isOpen: Boolean) {
        if (extraMenuDialog != null) {
            extraMenuDialog!!.dismissAllowingStateLoss()
            removeFragment(ExtraMenuDialog.TAG)
            extraMenuDialog = null
        }
        doNotDisturbMode(context, isOpen)
    }

    /**
     * Turning DND off always works. Turning it on needs notification listener access, and without
     * it the guide dialog is shown instead. Each change that is applied shows a toast, updates the
     * room params and the host, and sends an on or off report.
     */
    private fun doNotDisturbMode(context: Context, isOpen: Boolean) {
        if (!isOpen) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            liveRoom!!.getHubbleManager().onClickDNDReport("6200168678844416")
        } else if (isNotificationListenersEnabled(context)) {
            // Enabling goes through onDNDModeStateChange for the toast and the notification block,
            // and then refreshDNDStatusAndCallBack to store the state.
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            liveRoom!!.getHubbleManager().onClickDNDReport("6200165749188608")
        } else {
            // The guide does not enable DND itself. If the user goes to settings, isToSetting lets
            // onResume finish the change once access is granted.
            val permissionGuideDialog = PermissionGuideDialog.getInstance(context)
                .title(context.getResources().getString(R.string.live_permission_guide_title))
                .content(context.getResources().getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                .setAlertListener(object : PermissionGuideDialog.AlertListener {
                    override fun ok() {
                        // The flag is set after starting the settings screen, so onResume can tell
                        // that the user came back from it.
                        goToNotificationAccessSetting()
                        isToSetting = true
                    }

                    override fun cancel() {
                    }
                })
            permissionGuideDialog.show()
            VdsAgent.showDialog(permissionGuideDialog as Dialog)
        }
    }

    /**
     * Both directions change notification blocking and show a toast. Neither one stores the state,
     * which refreshDNDStatusAndCallBack does.
     */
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
     * The host is told first, then the room params hold the state, which the menu and onResume
     * read later.
     */
    private fun refreshDNDStatusAndCallBack(isOpen: Boolean) {
        if (businessListeners != null)
        {
            businessListeners!!.onDNDStatusChange(isOpen)
        }
        getRoomParam().isOpenDND = isOpen
    }

    private fun goToNotificationAccessSetting() {
        try {
            // The action string is the standard settings action for notification listener access.
            // Devices without that screen throw ActivityNotFoundException, which is printed and
            // ignored.
            val notifySetting = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(notifySetting)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Opens the extra menu, first clearing the screen if asked. A menu that already exists is
     * destroyed and replaced, so settings read at open time, such as eye care, DND and cast mode,
     * are always current.
     */
    override fun navigateToMenu(isClearScreen: Boolean) {
        if (isClearScreen) {
            clearScreen()
        }
        if (extraMenuDialog != null) {
            extraMenuDialog!!.onDestroy()
            extraMenuDialog = null
        }
        extraMenuDialog = ExtraMenuDialog()
        val bundle = Bundle()
        bundle.putBoolean("menu_share", visibilityOfShareBtn)
        bundle.putBoolean("menu_feedback", true)
        // The eye-care state is read from the overlay's visibility, not from preferences, so the
        // menu shows what is on screen.
        bundle.putBoolean("is_open_eye_care", eyeCareFl!!.getVisibility() == View.VISIBLE)
        bundle.putBoolean("is_open_do_not_distrub", getRoomParam().isOpenDND)
        val layoutParamsRight = layoutParamsRight
        // Before the layout has been computed, the width and margin are left out, and the dialog
        // uses its own defaults.
        if (layoutParamsRight != null) {
            val width = DisplayUtils.dip2px(context, 30f)
            // The width is the video box width plus 30 dp, and the right margin lines the dialog
            // up with the box's edge.
            bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.width + width)
            bundle.putInt("right_margin", layoutParamsRight!!.rightMargin)
        }
        // Passing the stored cast mode lets the menu show the current state. setCastScreenMode
        // updates it when the menu reports a change.
        bundle.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
        extraMenuDialog!!.setArguments(bundle)
        extraMenuDialog!!.setMenuActionListener(this)
        val extraMenuPresenter = ExtraMenuPresenter(extraMenuDialog)
        extraMenuPresenter.setRouter(this)
        extraMenuDialog!!.setPresenter(extraMenuPresenter)
        showDialogFragment(extraMenuDialog as DialogFragment)
    }

    /**
     * Eye care is a colored overlay over the whole room. Turning it on or off changes only its
     * visibility and reports the new state, and saving the choice is left to the callers.
     */
    override fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            eyeCareFl!!.setVisibility(View.VISIBLE)
            VdsAgent.onSetViewVisibility(eyeCareFl, View.VISIBLE)
            // The overlay tint comes from BlueFilterUtil for the level passed.
            eyeCareFl!!.setBackgroundColor(BlueFilterUtil.getColor(30))
            liveRoom?.let {
                it.getHubbleManager()?.onEyeCareClickReport("50460574", "on")
            }
        } else {
            eyeCareFl!!.setVisibility(View.GONE)
            VdsAgent.onSetViewVisibility(eyeCareFl, View.GONE)
            liveRoom?.let {
                it.getHubbleManager()?.onEyeCareClickReport("50460574", "off")
            }
        }
    }

    /**
     * The input dialog is sized from the video container's height, and emojis are loaded lazily
     * the first time the map is missing or empty.
     */
    override fun navigateToMessageInput() {
        val htFragmentMessageSent = MessageSentFragment.newInstance()
        // This must run after layout, because a measured height of 0 would size the input area to
        // nothing.
        htFragmentMessageSent.setContainerHeight(remoteFl!!.getMeasuredHeight())
        val messageSendPresenter = MessageSendPresenter(htFragmentMessageSent)
        messageSendPresenter.setRouter(this)
        htFragmentMessageSent.setPresenter(messageSendPresenter)
        showDialogFragment(htFragmentMessageSent as DialogFragment)
        // The loaded map arrives later through appNotify.loadEmojiSucess, so this dialog may open
        // before emojis are available.
        if (emojiMap == null || emojiMap!!.isEmpty()) {
            getEmojiList()
        }
    }

    /**
     * Without businessListeners no request is made, and emojiMap stays as it is.
     */
    override fun getEmojiList() {
        if (businessListeners != null) {
            businessListeners!!.loadEmoji(appNotify)
        }
    }

    /**
     * Shows the hint sliding in and slides it out 3 seconds later. Calls in quick succession each
     * schedule their own exit.
     */
    override fun showMicrophoneHint(msg: String?) {
        val microHint: TextView = findViewById(R.id.live_view_video_speak_microll_hint)
        microHint.setText(msg)
        MicHelper.leftEnterAnim(context, microHint)
        // Handler() uses the looper of the calling thread, so this must be called on a thread that
        // has one, normally the main thread.
        Handler().postDelayed({
            MicHelper.leftExitAnim(context, microHint)
        }, 3000)
    }

    /**
     * If the mic panel has been dragged above its parent's top edge, it is moved back to y = 0.
     */
    override fun relocateVideoFragment() {
        if (this::speakFl.isInitialized) {
            if (speakFl.y < 0) {
                speakFl.y = 0f
            }
        }
    }

    /**
     * Starts mic rolling once the group map is known, fetching it on the IO scheduler if it is
     * missing. Both success and failure continue on the main thread into rollingStart, so the roll
     * never waits on the map.
     */
    override fun roomMicrollStart(rollingType: Int, microllId: String) {
        // A map that is already cached skips the request entirely.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { groupMapModel ->
                    liveRoom!!.changeGroupMap(groupMapModel)
                    rollingStart(rollingType, microllId)
                },
                object : Consumer<Throwable> {
                    // Rolling starts even when the request fails, without a group map.
                    override fun accept(t: Throwable) {
                        // start rolling even if the group map request fails
                        rollingStart(rollingType, microllId)
                    }
                })
        } else {
            rollingStart(rollingType, microllId)
        }
    }

    /**
     * Builds the video or voice mic panel for a roll that the room started, and then pins the
     * panel container to the bottom of its parent. Any other rolling type builds no panel but
     * still repositions the container.
     */
    private fun rollingStart(rollingType: Int, rollingId: String) {
        when (rollingType) {
            // The video panel gets zero right and bottom margins. Horizontal dragging is allowed
            // only outside the parent room.
            LPConstants.MicrollType.Video.type -> {
                videoSpeakFragment = VideoSpeakFragment()
                videoSpeakFragment?.apply {
                    val bd = Bundle()
                    bd.putInt("right_margin", 0)
                    bd.putInt("bottom_margin", 0)
                    arguments = bd
                    micUpPresenter = MicUpPresenter(this, rollingType, rollingId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    setPresenter(micUpPresenter)
                    speakFl.setSupportMoveX(!isParentRoom())
                    replaceFragment(R.id.live_view_microll_speak, this, VideoSpeakFragment.TAG)
                }
            }

            LPConstants.MicrollType.Voice.type -> {
                // The voice panel never moves sideways, and it takes the courseware area's width,
                // so the layout must already be computed.
                speakFl.setSupportMoveX(false)
                microphoneFragment = VoiceMicrophoneFragment()
                microphoneFragment?.apply {
                    arguments = Bundle().apply {
                        putInt("viewWidth", layoutParamsLeft!!.width)
                    }
                    micUpPresenter = MicUpPresenter(this, rollingType, rollingId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    setPresenter(micUpPresenter)
                    replaceFragment(R.id.live_view_microll_speak, this, VoiceMicrophoneFragment.TAG)
                }
            }
        }
        // keep speakFl at the bottom of its parent
        if (speakFl.parent != null) {
            // Example: with a parent 1080 px tall and a panel 240 px tall, y becomes 840. A
            // container that is not yet laid out has height 0 and sits at the parent's full
            // height.
            parentHeight = (speakFl.parent as ViewGroup).height.toFloat()
            speakFl.y = parentHeight - speakFl.height
            // This restores the horizontal position saved by activeRollStart. Zero counts as
            // unset, so a panel dragged exactly to x = 0 is not restored.
            if (preX > 0F)
                speakFl.x = preX
        }
    }

    override fun sendVideoSnap(bitmap: Bitmap) {
        businessListeners?.sendVideoSnap(bitmap, liveRoom!!.roomInfoData.getCurRoomId().toString(), liveRoom!!.currentUser.number)
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel) {
        topBarZFragment?.notifyNewAffice(iAnnouncementModel)
    }

    override fun isSupportShare(): Boolean {
        return roomParam.isSupportShare
    }

    override fun isSupportAirplay(): Boolean {
        return roomParam.isSupportAirplay
    }

    override fun isSupportCallServicePhone(): Boolean {
        return roomParam.isSupportCallServicePhone
    }

    /**
     * Handles a roll in which this user is already active, with the media models supplied. A
     * Nothing rolling type is ignored, and group-map loading works the same way as in
     * roomMicrollStart.
     */
    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel) {
        if (mediaModel.rollingType == LPConstants.MicrollType.Nothing.type) return
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { groupMapModel ->
                    liveRoom!!.changeGroupMap(groupMapModel)
                    activeRollStart(mediaModel)
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // start rolling even if the group map request fails
                        activeRollStart(mediaModel)
                    }
                })
        } else {
            activeRollStart(mediaModel)
        }
    }

    private fun activeRollStart(mediaModel: LPMicrollActiveUserModel) {
        // The current horizontal position is saved before the panel is replaced, so that
        // rollingStart can put a later panel back in the same spot. This path does not reposition
        // the container itself.
        preX = speakFl.x
        when (mediaModel.rollingType) {
            LPConstants.MicrollType.Video.type -> {
                videoSpeakFragment = VideoSpeakFragment()
                videoSpeakFragment?.apply {
                    val bd = Bundle()
                    bd.putInt("right_margin", 0)
                    bd.putInt("bottom_margin", 0)
                    arguments = bd
                    micUpPresenter = MicUpPresenter(this, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    // As in rollingStart, dragging the video panel sideways is allowed only in a
                    // child room.
                    speakFl.setSupportMoveX(!isParentRoom())
                    setPresenter(micUpPresenter)
                    replaceFragment(R.id.live_view_microll_speak, this, VideoSpeakFragment.TAG)
                }
            }

            LPConstants.MicrollType.Voice.type -> {
                microphoneFragment = VoiceMicrophoneFragment()
                microphoneFragment?.apply {
                    // The voice panel is locked horizontally and sized to the courseware width.
                    speakFl.setSupportMoveX(false)
                    arguments = Bundle().apply {
                        putInt("viewWidth", layoutParamsLeft!!.width)
                    }
                    micUpPresenter = MicUpPresenter(this, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    setPresenter(micUpPresenter)
                    replaceFragment(R.id.live_view_microll_speak, this, VoiceMicrophoneFragment.TAG)
                }
            }
        }
    }

    /**
     * A start event ends the class-start countdown through the else branch of
     * showClazzStartTimeCountDown. The first event after entry goes through showCheckIn, and later
     * events only report the room state.
     */
    override fun reportCloudRecordStatus(isStart: Boolean) {
        if (isStart)
            showClazzStartTimeCountDown(true)
        if (canCheckIn) {
            showCheckIn(isStart)
            canCheckIn = false
        } else {
            // These later events are still reported to the host, with the current parent flag.
            businessListeners?.reportRoomState(isStart, liveRoom!!.isParentRoom)
        }
    }

    /**
     * The state is always reported. In a parent room, check-in is also opened as an iframe
     * operation, which clears the screen.
     */
    private fun showCheckIn(classState: Boolean) {
        businessListeners?.reportRoomState(classState, liveRoom!!.isParentRoom)
        if (liveRoom!!.isParentRoom)
            iFrameOperation(makeCheckInJsonObject())
    }

    /**
     * Builds the message that iFrameOperation expects: data holds key = checkIn, empty class_id
     * and user_id, and a value with a fixed from field, operation = open and an empty data object.
     * isCache is false so the host does not reuse a cached page.
     */
    private fun makeCheckInJsonObject(): LPJsonModel {
        val lpJsonModel = LPJsonModel()
        lpJsonModel.isCache = false
        val data = JsonObject()
        val value = JsonObject()
        val valueData = JsonObject()
        value.add("data", valueData)
        value.addProperty("from", "gaotu")
        value.addProperty("operation", "open")
        data.addProperty("key", "checkIn")
        data.addProperty("class_id", "")
        data.addProperty("user_id", "")
        data.add("value", value)

        // iFrameOperation reads value.operation and key without checks, so both fields must stay
        // in this structure.
        lpJsonModel.data = data
        return lpJsonModel
    }

    /**
     * Toggles the debug panel: the first call adds it and shows its container, the next removes it
     * and hides the container.
     */
    override fun showDebugBtn() {
        if (debugFragment == null) {
            debugFragment = DebugFragment()
            debugFL.visibility = View.VISIBLE
            debugFragment?.apply {
                val presenter = DebugPresenter(this)
                presenter.setRouter(this@AvatarLiveRoomView)
                setPresenter(presenter)
                addFragment(this, R.id.live_view_debug, DebugFragment.TAG)
            }
        } else {
            removeFragment(DebugFragment.TAG)
            debugFragment = null
            debugFL.visibility = View.GONE
        }
    }

    /**
     * Captures the player's current frame and passes it to sendVideoSnap. Calls are ignored while
     * a capture is in progress, and on API 21 and below this does nothing at all.
     */
    override fun snapshot(path: String) {
        if (!isSnapShotFinish) {
            return
        }
        // The in-progress flag is set before the permission check, and every branch below sets it
        // back, the capture branch doing so from its callback.
        if (Build.VERSION.SDK_INT > 21) {
            isSnapShotFinish = false
            // 0 is PackageManager.PERMISSION_GRANTED. Without write access the permission is
            // requested and nothing is captured, so the user has to trigger the snapshot again
            // after granting it.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                isSnapShotFinish = true
            } else {
                // The capture needs the player view as child 0. Otherwise a class-not-started
                // toast is shown.
                if (remoteFl.getChildAt(0) is LPPlayerView) {
                    val layout = findViewById(R.id.live_view_snap_shot) as FrameLayout
                    layout.visibility = View.VISIBLE
                    clearScreen()
                    upDownBellView.playClassBell("snap_shot.mp3")
                    // The flash overlay fades to full opacity over 320 ms and is then hidden with
                    // alpha set back to 0, ready for the next capture.
                    layout.animate().alpha(1f).setDuration(320).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            layout.alpha = 0f
                            layout.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                    (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(object : OnSnapshotFinishListener {
                        // A null bitmap shows a save-failed toast. In both cases the guard is
                        // released, so another snapshot can be taken.
                        override fun onFinish(bitmap: Bitmap?) {
                            if (bitmap != null) {
                                sendVideoSnap(bitmap)
                            } else {
                                UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_fail))
                            }
                            isSnapShotFinish = true
                        }
                    })
                } else {
                    isSnapShotFinish = true
                    UIToastUtil.showToast(
                        context,
                        resources.getString(R.string.live_snap_shot_save_class_not_on)
                    )
                }
            }
        }
    }

    override fun markDotSuccess() {
        centerRightMenuFragment?.markDotSuccess()
    }

    /**
     * Saves a custom mark at the current point of the room, with title type 0 and the current
     * session. An errNo of 0 counts as success and updates the right menu, while any other errNo,
     * or an error, shows the failure message.
     */
    override fun showMarkOption() {
        val dotInfo = LPDotInfo()
        dotInfo.roomId = liveRoom!!.roomInfoData.getCurRoomId()
        dotInfo.title = resources.getString(R.string.live_mark_option_custom)
        dotInfo.userNumber = liveRoom!!.currentUser.number
        dotInfo.titleType = 0.toString()
        dotInfo.sessionId = session
        liveRoom!!.setLiveDotInfo(dotInfo)
            .subscribe(object : LPErrorPrintSubscriber<LPShortResult<*>>() {
                override fun onError(throwable: Throwable) {
                    showMessage(resources.getString(R.string.live_mark_save_dot_failed))
                }

                override fun call(lpShortResult: LPShortResult<*>) {
                    if (lpShortResult.errNo == 0) {
                        showMessage(resources.getString(R.string.live_mark_save_dot_success))
                        markDotSuccess()
                    } else {
                        showMessage(resources.getString(R.string.live_mark_save_dot_failed))
                    }
                }
            })
    }

    /**
     * Forwards an iframe command from the room to the host app as an LPCommendModel, after
     * clearing the screen so the page has room. A close operation carries only the identifying
     * fields, while other operations also carry data, URL, cache flag, room numbers, public params
     * and width.
     */
    override fun iFrameOperation(operationModel: LPJsonModel) {
        if (!isClearScreen) {
            clearScreen()
        }
        val model = LPCommendModel()
        model.iFrameData = operationModel.data
        if (liveRoom!!.currentUser != null) {
            model.groupId = liveRoom!!.currentUser.groupId
        }
        model.isParentRoom = liveRoom!!.isParentRoom
        // key and value.operation must be present: missing ones throw here, outside the try below,
        // and the exception reaches the caller.
        model.value = operationModel.data.get("value").asJsonObject.toString()
        model.operation =
            operationModel.data.get("value").asJsonObject.get("operation").asString
        model.key = operationModel.data.get("key").asString
        model.session = session
        // value.data is copied only when present, and a missing iframeUrl becomes an empty string.
        if (model.operation != "close") {
            if (operationModel.data.get("value").asJsonObject.get("data") != null) {
                model.data = operationModel.data.get("value").asJsonObject.get("data").asJsonObject
                    .toString()
            }
            model.iframeUrl = if (operationModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else operationModel.data.get("value").asJsonObject.get("iframeUrl").asString
            model.isCache = operationModel.isCache
            model.roomNum = roomNumber
            model.subRoomNum = subRoomNumber
            model.publicParams = getIFramePublicParams("", "")
            // The width passed is the courseware area's right margin, which is the horizontal
            // space left beside it.
            model.profiledWidth = layoutParamsLeft!!.rightMargin
        }
        // The link report records the whole model as built so far, before the host sees it.
        globalPresenter?.linkReport("318", model.iFrameData.toString() + " group_id = " + model.groupId + " isParentRoom = " + model.isParentRoom
                + " isCache = " + model.isCache + " roomNum = " + model.roomNum + " subRoomNum = " + model.subRoomNum
                + " publicParams = " + model.publicParams + " profiledWidth = " + model.profiledWidth)

        iframeLinkReportCallBack("直播教室, iframe回调业务方") //iframe链路打点

        globalPresenter?.iFrameFootMarkReport(operationModel, LPHubbleManager.SenderType.Sdk)
        // The host gets the model before questionId is filled in below. It sees the id only if it
        // keeps the model object and reads it later.
        businessListeners?.doCommondIFrameOperation(context, model)
        // The question id field depends on the key. For example, a preClassQuiz takes data.quizId.
        // An unknown key, or a missing field, leaves questionId null, and the failure is printed
        // and ignored.
        try {
            when (model.key) {
                "iframe_operation_preClassQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_survey" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
                "iframe_operation_selectionCard" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_interactiveQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_voiceQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val map: HashMap<String, String> = BusinessConstants.resetReportMap()
        // A null question id is reported as an empty string, together with the key and operation.
        map["biz_question_id"] = if (model.questionId == null) "" else model.questionId
        map["question_type"] = model.key
        map["action"] = model.operation
        liveRoom!!.hubbleManager.onFrameEventReport("5563767981828096", map)
    }

    /**
     * The waiting placeholders become INVISIBLE rather than GONE, so they keep their layout params
     * for the next showWaitLoading.
     */
    override fun dismissWaitLoading() {
        leftWaitingView!!.visibility = View.INVISIBLE
        rightWaitingView!!.visibility = View.INVISIBLE
    }

    override fun showWaitLoading(waitType: LPConstants.WaitType) {
        leftWaitingView!!.visibility = View.VISIBLE
        rightWaitingView!!.visibility = View.VISIBLE
        // Every wait type other than Connect_Video also runs dismissLoading with a Left
        // first-frame model, which hides the slide loading image and removes the loading fragment
        // if there is one.
        if (waitType != LPConstants.WaitType.Connect_Video || waitType == LPConstants.WaitType.Teacher_Not_In_Class) {
            dismissLoading(LPVideoSizeModel("", 0, 0, LPConstants.FirstFrameType.Left))
        } else if (waitType == LPConstants.WaitType.Teacher_Leave_Class) {
            pptloading.visibility = View.GONE
        }
    }

    /**
     * Runs when the room switches (isSwitch) or refreshes. It resets the per-entry flags, shows
     * the matching message and wait placeholders, and tears down the same fragments as
     * doReEnterRoom, without quitting the room. For a switch, it then tells onSwitchRoomListener
     * which way the switch goes.
     */
    override fun showClassSwitch(isSwitch: Boolean) {
        LPNewLog.i("liveroom changeRoom changeRoomMessage " + (if (isParentRoom) roomNumber
                                                               + " " + subRoomNumber else subRoomNumber + " " + roomNumber))
        // These resets make the next navigateToMain behave like a first entry: volume keys leave
        // mute alone until then, check-in runs again, and cast mode starts off.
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
        removeFragment(ErrorFragment.TAG)
        //开始上课
        removeStartTalk()
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        removeFragment(CenterRightMenuFragment.TAG)
        // The bottom menu is removed as a view, because initOtherViews added it with addView.
        bottomFl.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(AvatarLoadingFragment.TAG)
        removeFragment("QuickReplyLiveFragment")
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        // The pending removals have been flushed by this point, so the presenter is destroyed
        // after its views are gone. navigateToMain rebuilds it.
        if (globalPresenter != null) {
            globalPresenter?.destroy()
        }
        // The isInitialized check covers a switch that arrives before initViews has finished
        // finding the clock container.
        if (alarmClockView != null && this::alarmClockViewFl.isInitialized) {
            if (null != alarmClockView) {
                alarmClockView!!.cancelCountTime()
            }
        }
        // Only a switch notifies the listener. A refresh does not. Example: in the parent room the
        // listener gets false.
        if (isSwitch) {
            if (isParentRoom) {
                onSwitchRoomListener?.invoke(false)
            } else {
                onSwitchRoomListener?.invoke(true)
            }
        }
    }

    private fun doBusinessReprot(liveRoom: LiveRoom) {
        var model: LPCommendModel? = null
        if (businessListeners != null) {
            model = LPCommendModel()
            model.isParentRoom = liveRoom.isParentRoom
            model.roomNum = roomNumber
            model.subRoomNum = subRoomNumber
            businessListeners!!.reportClassSwitch(model)
        }
    }

    override fun removeFullScreenView() {
        val childView: View = remoteFl.getChildAt(0)
        remoteFl.removeView(childView)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Pausing stops the player view, turns off reporting through the static
        // LPHubbleManager.isNeedReport flag, mutes unless background audio is supported, pauses
        // the bell, suppresses toasts, and lifts notification blocking while the activity is away.
        mResumed = false

        if (this::remoteFl.isInitialized) {
            if (remoteFl.getChildAt(0) is LPPlayerView) {
                (remoteFl.getChildAt(0) as LPPlayerView).onPause()
            }
        }
        // This flag is static, so turning reporting off affects every user of that manager, not
        // only this view.
        LPHubbleManager.isNeedReport = false
        clickReport("351")

        // A null supportBackgroundAudios counts as unsupported, so the player is muted.
        if (supportBackgroundAudios?.isSupportBackgroundAudio != true) {
            // 静音
            if (liveRoom != null && liveRoom?.player != null) {
                liveRoom?.player?.mute()
            }
        }
        if (this::upDownBellView.isInitialized) {
            upDownBellView.onPause()
        }
        // While toasts are suppressed, messages produced in the background are not shown when the
        // user returns.
        UIToastUtil.setShowAble(false)
        businessListeners?.onPause()

        // Notification blocking is turned off in the background so DND applies only while the room
        // is on screen. onResume turns it back on.
        setIsOpenNotification(false)
        LPNewLog.i("liveroom foreground-background background")
    }

    /**
     * Leaving the foreground closes any open chant panel, and it is not restored on return.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        //移除在话
        removeStartTalk()
    }

    /**
     * Mirrors onPause: it resumes the player view, reports and unmutes once the room is
     * initialized, re-enables toasts, and rechecks DND, since the user may have changed
     * notification access meanwhile.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mResumed = true
        if (this::remoteFl.isInitialized) {
            if (remoteFl.getChildAt(0) is LPPlayerView) {
                (remoteFl.getChildAt(0) as LPPlayerView).onResume()
            }
        }

        // The resume report is sent only when the room is initialized. The first resume, which can
        // come before entry, sends nothing.
        if (liveRoomIsInit()) {
            clickReport("352")
        }

        // The unmute pairs with the mute in onPause, and both are skipped when background audio is
        // supported.
        if (supportBackgroundAudios?.isSupportBackgroundAudio != true) {
            if (liveRoomIsInit() && liveRoom != null) {
                // 取消静音
                if (liveRoom?.player != null) {
                    liveRoom?.player?.unMute()
                }
            }
        }
        UIToastUtil.setShowAble(true)
        businessListeners?.onResume()
        if (liveRoomIsInit()) {
            onResumeChangeDNDStatus()
        }
        LPNewLog.i("liveroom foreground-background foreground")

    }

    /**
     * Coming back from the settings screen with access granted finishes enabling DND and clears
     * isToSetting. Otherwise DND stays on only if it was requested and access is still granted. In
     * every other case it is turned off and the host is told, for example after access is revoked.
     */
    private fun onResumeChangeDNDStatus() {
        // 判断DND权限是否打开
        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            isToSetting = false
            return
        }

        // 判断有在开dnd的条件下是否有dnd权限
        if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
            // Blocking is restored without a toast, since the state did not change.
            setIsOpenNotification(true)
        } else {
            // The stored state is set to off before blocking is lifted, so the menu and the host
            // see DND as off.
            refreshDNDStatusAndCallBack(false)
            setIsOpenNotification(false)
        }
    }

    override fun doAutoSwitchRoom() {
        //no use
    }

    override fun notifyTeamworkInitTeacherVideos() {
    }

    /**
     * Only an open video mic panel is told about the downlink change. A voice panel is not.
     */
    override fun notifySwitchDownLinkType() {
        if (videoSpeakFragment != null) {
            videoSpeakFragment?.notifySwitchDownLinkType()
        }
    }

    /**
     * At most one quick-reply panel exists: any existing one is removed before a new one is added,
     * and a false argument just closes it.
     */
    override fun quickReplyOption(isOPenQuickReply: Boolean) {
        removeFragment("QuickReplyLiveFragment")
        if (isOPenQuickReply) {
            val quickReplyLiveFragment = QuickReplyLiveFragment()
            // The panel lines up with the video box's right margin and width. Its bottom offset is
            // 0 on XStream_SDK and the courseware bottom margin otherwise, matching
            // adjustInteract.
            if (liveRoom!!.roomEngineType == LPPlayerType.XStream_SDK) {
                quickReplyLiveFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, 0)
            } else {
                quickReplyLiveFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, layoutParamsLeft!!.bottomMargin)
            }

            addFragment(quickReplyLiveFragment, R.id.live_view_quick_reply, "QuickReplyLiveFragment")
            quickReplyLiveFragment.setRouterListener(this)
        } else {
            // Closing also clears the quick-reply key selection in the chat, so the chat does not
            // show a panel that is gone.
            if (this::chatZFragment.isInitialized) {
                chatZFragment.setHotKeySelectStatus(false)
            }
        }

    }

    /**
     * Closes the extra menu and clears the screen before opening the announcement dialog.
     */
    override fun navigateToAnnouncement() {
        if (extraMenuDialog != null) {
            extraMenuDialog!!.dismissAllowingStateLoss()
        }
        clearScreen()

        val announcementPresenter = AnnouncementZFragment.newInstance()

        val bundle = Bundle()
        // The dialog width is the video box's right margin plus its width plus 30 dp, the same
        // measure as the feedback dialog. It requires the layout to have been computed.
        bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.rightMargin + layoutParamsRight!!.width + DisplayUtils.dip2px(context, 30f))
        announcementPresenter.arguments = bundle

        val presenter = AnnouncementPresenter(announcementPresenter)
        presenter.setRouter(this)
        announcementPresenter.setPresenter(presenter)

        showDialogFragment(announcementPresenter)
    }

    /**
     * When chatIsOpen is true the chat shows only teacher messages. The call is ignored before the
     * chat exists.
     */
    override fun chatOption(chatIsOpen: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.onlySeeTeacher(chatIsOpen)
        }
    }

    /**
     * This toggles the controls, even though it shares its name with the state field.
     */
    override fun isClearScreen() {
        if (!isClearScreen) {
            clearScreen()
        } else {
            unClearScreen()
        }
    }

    override fun dismissAnnouncementNotice() {
        if (topBarZFragment != null) {
            topBarZFragment!!.dismissNotice()
        }

    }

    override fun onCastScreen() {
        businessListeners?.onCastScreen(appNotify)
        liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
            // Only the feedback phone and feedback detail inputs are saved, and only while the
            // feedback dialog is attached.
            if (type == LPConstants.InputType.FeedBack_Phone || type == LPConstants.InputType.FeedBack_More) {
                if (feedbackDialogFragment != null && feedbackDialogFragment!!.isAdded) {
                    feedbackDialogFragment!!.saveInput(msg, type)
                }
        }
    }

    /**
     * Chat is restricted by the teacher, and quick reply is closed even when the chat does not
     * exist yet.
     */
    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.forbiddenByTeacher(isOn, isForbidAllChat)
        }
        quickReplyOption(false)
    }

    override fun sendImageMessage(imagePath: String?) {
        //no use
    }

    /**
     * Result messages go to the chat only while the global presenter allows forbidden-state
     * messages. This requires both the presenter and the chat to exist.
     */
    override fun sendResultMsg(msg: String) {
        if (globalPresenter!!.isCanSendForbidMsg) {
            chatZFragment.sendResultMsg(msg)
        }
    }

    /**
     * Error code -21 gets a blocking dialog that closes the activity. Any other error removes the
     * loading screen and shows a retryable error screen, unless one is already shown.
     */
    override fun showError(error: LPError) {
        // -21：被踢出房间
        if (error.code == -21L) {
            showKickOutDlg(error)
        } else {
            // These checks match showNetError, so a general error and a network error never stack.
            if (errorFragment != null && errorFragment!!.isAdded) {
                return
            }
            if (errorFl.childCount >= 2) {
                return
            }
            removeFragment(AvatarLoadingFragment.TAG)
            // Type 1 is passed to the error screen, while showNetError uses
            // ErrorFragment.TYPE_NETWORK.
            errorFragment = ErrorFragment.newInstance(context.getString(R.string.live_override_error), error.message, 1)
            errorFragment!!.setRouterListener(this)
            errorFl.visibility = View.VISIBLE
            addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG)
        }
    }

    /**
     * The dialog cannot be canceled, so the only way out is the confirm button, which finishes the
     * activity.
     */
    private fun showKickOutDlg(error: LPError) {
        val dialog = AlertDialog.Builder(context)
                .setMessage(error.message)
                .setPositiveButton(R.string.live_quiz_dialog_confirm) { dialog, which ->
                    dialog.dismiss()
                    (context as Activity).finish()
                }.create()
        dialog.setCancelable(false)
        dialog.show()
        // getButton returns a button only after show(), which is why the color is set last.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.live_blue))
    }
}
