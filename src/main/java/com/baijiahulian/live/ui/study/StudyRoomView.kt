/*
 * Hosts the study-room live screen: it inflates a set of stacked FrameLayout containers and fills
 * them with the control, chat, video pager, error and red-envelope views once the room has
 * launched. A LiveRoom is bound through setLiveRoom, whose listener turns room errors into
 * messages, the network error panel or a full re-entry. Room-type changes move the video pager
 * between the chat view and its own full-size container. Class-time ticks drive the elapsed-time
 * display and reports. Menu, feedback, announcement, share, keyboard and cast-screen dialogs are
 * shown as fragments, and do-not-disturb state is kept in step with the system
 * notification-listener setting.
 */
package com.baijiahulian.live.ui.study

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.BusinessConstants
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.baijiahulian.live.ui.keyboardinput.FixIssueKeyBoardInputDialogFragment
import com.baijiahulian.live.ui.keyboardinput.KeyboardInputPresenter
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.loading.LoadingPresenter
import com.baijiahulian.live.ui.share.LPShareDialog
import com.baijiahulian.live.ui.study.adapter.LPAppNotifyAdapter
import com.baijiahulian.live.ui.study.chat.InteractView
import com.baijiahulian.live.ui.study.control.ControlView
import com.baijiahulian.live.ui.study.error.ErrorView
import com.baijiahulian.live.ui.study.listener.AutoExitListener
import com.baijiahulian.live.ui.study.listener.OnExitListener
import com.baijiahulian.live.ui.study.redenvelope.RedEnvelopeView
import com.baijiahulian.live.ui.study.util.MediaPlayerHelper
import com.baijiahulian.live.ui.study.videopager.pager.VideoPagerAdapter
import com.baijiahulian.live.ui.study.videopager.pager.VideoPagerView
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.baijiahulian.live.ui.utils.SkinAnalysisEngine
import com.baijiahulian.live.ui.utils.TimeUtils
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix_basesdk.emoji.EmojiLoader
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment
import com.valravia.android.zenberix_basesdk.service.NotificationService
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.listener.OnDetectResultCallBack
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPExpressionModel
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.imodels.ILoginConflictModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.nio.ByteBuffer

/**
 * 直播视图
 */
class StudyRoomView(context: Context, attrs: AttributeSet) : BaseStudyRoomView(context, attrs) {

    /**
     * The lateinit child views are created lazily in initOtherViews and checked with isInitialized
     * wherever they may be touched before launch or after re-entry.
     */
    internal lateinit var controlView: ControlView
    internal lateinit var interactView: InteractView
    internal lateinit var videoPagerView: VideoPagerView
    internal lateinit var errorView: ErrorView
    internal lateinit var redEnvelopeView: RedEnvelopeView

    private lateinit var remoteFl: FrameLayout
    private lateinit var loadingFl: FrameLayout
    private lateinit var controlFl: FrameLayout
    private lateinit var businessFl: FrameLayout
    private lateinit var errorFl: FrameLayout
    private lateinit var eyeCareFl: FrameLayout
    private lateinit var interactFl: FrameLayout
    private lateinit var videoPagerFl: FrameLayout
    private lateinit var gestureFl: FrameLayout
    private lateinit var redEnvelopeFl: FrameLayout
    private lateinit var noticeRl: ConstraintLayout
    private lateinit var noticeTv: AppCompatTextView
    private lateinit var newLogView: ConstraintLayout
    /**
     * Set when the do-not-disturb guide sends the user to the notification-access settings, so
     * onResume knows to re-check the permission and switch the mode on.
     */
    private var isToSetting = false
    /**
     * Rewritten by every adjustInteract call and then applied to interactFl on the next UI frame.
     */
    private lateinit var interactFLParams: ConstraintLayout.LayoutParams
    private var exitListener: OnExitListener? = null
    private var businessListener: LiveSDKWithUI.LPBusinessListener? = null
    private var autoExitListener: AutoExitListener? = null
    protected var shareListeners: LiveSDKWithUI.LPShareListener? = null
    private var extraMenuDialog: ExtraMenuDialog? = null
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    private var errorFragment: ErrorFragment? = null
    /**
     * Subscription to login-conflict events, made in onLiveRoomLaunchSuccess and disposed in
     * release.
     */
    private var disposeOfLoginConflict: Disposable? = null
    private val roomTag = "StudyRoomView"
    private val spKey1 = "stayInRoomCount"
    /**
     * Count of in-class ticks, loaded from and written back to SharedPreferences under a key made
     * of the room id, roomTag and spKey1, so the total carries over when the room is re-entered.
     */
    private var stayInRoomCount = 0
    /**
     * Updated only from reportCloudRecordStatus when a non-null value arrives.
     */
    private var isClassIn = true
    private var disposeOf2SecondCountDown: Disposable? = null
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null

    /**
     * Last applied pager mode; onStudyRoomTypeChange uses it to skip repeated changes, and
     * initOtherViews re-applies it after re-entry, falling back to PPT.
     */
    private var mode: VideoPagerView.VideoPagerMode? = null
    private var isClearScreen = false
    private var isOpenCastScreenMode = false

    /**
     * Guard against overlapping snapshots: cleared when a snapshot starts and set again on every
     * exit path and in the snapshot callback.
     */
    internal var isSnapShotFinish = true
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    private val REQUEST_PERMISSION_CODE = 2

    /**
     * Inflating the layout into this view first lets initViews resolve every container by id
     * straight away.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_view, this)
        initViews()
    }

    private fun initViews() {
        eyeCareFl = findViewById(R.id.live_view_eye_care)
        remoteFl = findViewById(R.id.study_view_remote_fl)
        loadingFl = findViewById(R.id.study_view_loading_fl)
        controlFl = findViewById(R.id.study_view_control_fl)
        businessFl = findViewById(R.id.study_view_business_fl)
        errorFl = findViewById(R.id.study_view_error_fl)
        interactFl = findViewById(R.id.study_view_interact_fl)
        videoPagerFl = findViewById(R.id.study_view_video_pager)
        gestureFl = findViewById(R.id.study_view_gesture_fl)
        redEnvelopeFl = findViewById(R.id.red_envelope_fl)
        noticeRl = findViewById(R.id.study_view_notice_rl)
        noticeTv = findViewById(R.id.study_view_notice_tv)
        // Inflated with a null parent so it can be handed out through getNewLogView and attached
        // elsewhere; showLoading sets its logo image.
        newLogView = LayoutInflater.from(context).inflate(R.layout.live_new_log_layout, null) as ConstraintLayout
    }

    /**
     * Called from initOtherViews after controlView exists, and again on every re-entry, so the
     * callbacks always belong to the current controlView.
     */
    private fun initCallbacks() {
        controlView.rightSnapShotListener = { snapshot("demoalbum") }
        controlView.rightShowMarkOptionListener = { showMarkOption() }
    }

    /**
     * Builds a dot record for the current room, user and session and sends it through the room;
     * errNo 0 shows the success message and calls markDotSuccess, while any other errNo or an
     * error in the stream shows the failure message.
     */
    override fun showMarkOption() {
        val lpDotInfo = LPDotInfo()
        lpDotInfo.roomId = getLiveRoom().roomInfoData.getCurRoomId()
        lpDotInfo.title = resources.getString(R.string.live_mark_option_custom)
        lpDotInfo.userNumber = getLiveRoom().currentUser.number
        lpDotInfo.titleType = "0"
        lpDotInfo.sessionId = getSession()
        getLiveRoom().setLiveDotInfo(lpDotInfo)
                .subscribe(object : LPErrorPrintSubscriber<LPShortResult<*>>() {
                    override fun call(lpShortResult: LPShortResult<*>) {
                        if (lpShortResult.errNo == 0) {
                            showMessage(this@StudyRoomView.getResources().getString(R.string.live_mark_save_dot_success))
                            markDotSuccess()
                        } else {
                            showMessage(this@StudyRoomView.getResources().getString(R.string.live_mark_save_dot_failed))
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        showMessage(this@StudyRoomView.getResources().getString(R.string.live_mark_save_dot_failed))
                    }
                })
    }

    /**
     * Takes a snapshot of the player view in remoteFl only on SDK versions above 21; on older
     * versions the guard flag is reset and nothing happens.
     */
    override fun snapshot(path: String?) {
        if (!isSnapShotFinish) {
            return
        }
        // The flag is cleared before any branch runs, and every branch that does not start a
        // snapshot sets it back, so a second tap can never start a second capture.
        isSnapShotFinish = false
        if (Build.VERSION.SDK_INT > 21) {
            // Without storage write permission the request is raised on the hosting Activity,
            // which must be an Activity, and the tap ends here; the user has to tap again once the
            // permission is granted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                isSnapShotFinish = true
            } else if (remoteFl.getChildAt(0) is LPPlayerView) {
                val snapShotFl = findViewById<FrameLayout>(R.id.live_view_snap_shot)
                snapShotFl.visibility = View.VISIBLE
                // Controls are hidden so they do not appear in the frame; the snapshot callback
                // brings them back through unClearScreen.
                clearScreen()
                MediaPlayerHelper.play(context, "snap_shot.mp3")
                // 截屏闪光效果
                snapShotFl.animate().alpha(1.0f).setDuration(320L).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        snapShotFl.alpha = 0f
                        snapShotFl.visibility = View.GONE
                    }
                })
                (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(OnSnapshotFinishListener { _ ->
                    isSnapShotFinish = true
                    // post queues unClearScreen on this view's UI thread, since
                    // controlView.showControl touches views.
                    post { unClearScreen() }
                })
            } else {
                isSnapShotFinish = true
                UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_class_not_on))
            }
        } else {
            isSnapShotFinish = true
        }
    }

    /**
     * After the base class stores the room, this installs a listener that answers the room's
     * callbacks with values from roomParam and routes its errors into this view.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        super.setLiveRoom(liveRoom)
        liveRoom.setOnLiveRoomListener(object : OnLiveRoomListener {
            override fun onError(error: LPError) {
                // Only codes -1, -11 and -23 get handling here; any other error code is ignored.
                when (error.code.toInt()) {
                    -1 -> {
                        showMessage(error.message)
                        // Code -1 opens the network error panel with a fixed title, which also
                        // stops the room's RS check through showNetError.
                        showNetError("好像断网了", error)
                    }

                    -11 -> {
                        // Code -11 sends a report and then tears the room down and enters it again
                        // through doReEnterRoom.
                        getLiveRoom().commonReport("358")
                        showMessage(error.message)
                        doReEnterRoom()
                    }

                    -23 -> {
                        // Code -23 shows a wait-before-speaking hint and sends a report.
                        showMessage("歇一会再发言吧~")
                        getLiveRoom().commonReport("349")
                    }
                }
            }

            override fun isUseTinyGroup(): Boolean {
                // Reads roomParam with a non-null assertion, so this throws if the room asks
                // before roomParam has been set.
                return roomParam!!.isTinyTeam
            }

            override fun showSwithRoomError() {
                // A failed class switch reuses the network error panel with an empty title and
                // error code -7.
                showNetError("", LPError(-7, "切班失败,请重试"))
            }

            override fun getSendForbidTime(): Int {
                return 6
            }

            override fun getAppGroupId(): String {
                return ""
            }

            override fun isGsx(): Boolean {
                return false
            }

            override fun getSession(): String {
                return ""
            }

            // Copies each local emoji entry field by field into the room's expression model; when
            // the loader returns null the room gets an empty list instead.
            override fun getEmoji(): List<LPExpressionModel> {
                val emoji = EmojiLoader.getListEmoji(roomParam.emotionClientType)
                if (emoji != null) {
                    val lpEmojiModels = ArrayList<LPExpressionModel>()
                    for (i in emoji.indices) {
                        val lpEmojiModel = LPExpressionModel()
                        val localEmojiModel = emoji.get(i)
                        lpEmojiModel.key = localEmojiModel.key
                        lpEmojiModel.name = localEmojiModel.name
                        lpEmojiModel.url = localEmojiModel.url
                        lpEmojiModel.nameEn = localEmojiModel.nameEn
                        lpEmojiModel.text = localEmojiModel.text
                        lpEmojiModels.add(lpEmojiModel)
                    }
                    return lpEmojiModels
                }
                return ArrayList()
            }

            override fun FirstFrameCallBack() {
                // Once the first video frame arrives the player has a real size, so the chat panel
                // is re-measured against remoteFl.
                reMeasureInteract()
            }

            // Returns the lesson number from the extra info, or an empty string when roomParam,
            // its extra info or the lesson number is null.
            override fun getLessonId(): String {
                return if (roomParam != null && roomParam!!.lPExtraInfo != null) {
                    if (roomParam!!.lPExtraInfo.lessonNumber != null) {
                        roomParam!!.lPExtraInfo.lessonNumber
                    } else {
                        ""
                    }
                } else ""
            }

            override fun iframeReport(iframeLinkReportInfo: String) {
                iframeLinkReportCallBack(iframeLinkReportInfo)
            }

            override fun onLiveTeacherStreamQuality(quality: LPConstants.PlayerNetworkQuality?) {
                // Only the Bad quality level produces a message; other levels and null are
                // ignored.
                if (quality == LPConstants.PlayerNetworkQuality.Bad) {
                    showMessage("当前网络信号弱")
                }
            }

            override fun getDetectResult(url: String?, ip: String, onDetectResultCallBack: OnDetectResultCallBack?) {
            }

            override fun onAVSwitchCallback(type: LPConstants.AVSwitchType) {
            }

            override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer) {
            }

            override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer, size: Int) {
            }

            override fun onHttpDnsLookUp(hostName: String?): Array<String>? {
                return null
            }

            override fun onPlayLag(times: Int) {
            }

            override fun onRoomConnectStateChange(state: LPConstants.RoomConnectState) {
            }
        })
    }

    /**
     * Runs on every successful launch, including after doReEnterRoom: each child view is created
     * and added to its container only the first time, and later runs just rebind it to the new
     * liveRoom.
     */
    private fun initOtherViews() {
        if (!this::controlView.isInitialized) {
            controlView = ControlView(context, roomParam.isSmallClass)
            controlView.liveRoom = liveRoom
            controlView.router = this
            if (roomParam.lPExtraInfo != null) {
                controlView.initRoomTitle(roomParam.lPExtraInfo.courseTitle)
            }
            controlFl.addView(controlView)
        } else {
            controlView.liveRoom = liveRoom
        }
        // Re-run on every launch so the snapshot and mark callbacks sit on the current
        // controlView.
        initCallbacks()
        if (!this::errorView.isInitialized) {
            errorView = ErrorView(context)
            errorFl.addView(errorView)
        }
        if (!this::redEnvelopeView.isInitialized) {
            redEnvelopeView = RedEnvelopeView(context!!)
            // The red-envelope view is told whether the room supports red envelopes and hides its
            // container when it does not; it is only bound once and is not rebound on re-entry.
            redEnvelopeView.hideContainerIfNotSupport(roomParam!!.isSupportRedEnvelope)
            redEnvelopeView.router = this
            redEnvelopeView.liveRoom = liveRoom
            redEnvelopeFl.addView(redEnvelopeView)
        }
        if (!this::interactView.isInitialized) {
            interactView = InteractView(context)
            interactView.liveRoom = liveRoom
            interactView.router = this
            interactFl.addView(interactView)
            // First launch calls load, while re-entry rebinds the router and calls restore on the
            // existing chat view.
            interactView.load()
        } else {
            interactView.liveRoom = liveRoom
            interactView.router = this
            interactView.restore()
        }
        if (!this::videoPagerView.isInitialized) {
            // The pager is not added to any container here; onStudyRoomTypeChange places it either
            // inside interactView or inside videoPagerFl.
            videoPagerView = VideoPagerView(context)
            videoPagerView.liveRoom = liveRoom
            videoPagerView.router = this
            videoPagerView.load()
        } else {
            videoPagerView.liveRoom = liveRoom
            videoPagerView.load()
            // On re-entry the last mode is applied again, defaulting to PPT when no room-type
            // change has been seen yet.
            if (mode == null) {
                mode = VideoPagerView.VideoPagerMode.PPT
            }
            videoPagerView.changeMode(mode!!)
        }
        // Tapping a pager item or the gesture layer toggles the control bar, the same way in every
        // mode.
        videoPagerView.setOnItemClickListener(object : VideoPagerAdapter.OnItemClickListener {
            override fun onItemClick() {
                controlView.showOrDismissControl()
            }
        })
        gestureFl.setOnClickListener { controlView.showOrDismissControl() }
    }

    /**
     * 清屏
     */
    override fun clearScreen() {
        // Records the cleared state so iFrameOperation can avoid hiding the controls a second
        // time.
        isClearScreen = true
        controlView.hideControl()
    }

    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        // Switching cast-screen mode closes any open menu, since the menu shows the mode as an
        // argument and would otherwise be out of date; the flag is passed to the next menu.
        if (extraMenuDialog != null)
            extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
    }

    override fun notifyTeamworkInitTeacherVideos() {
        TODO("Not yet implemented")
    }

    /**
     * 取消清屏
     */
    override fun unClearScreen() {
        isClearScreen = false
        controlView.showControl()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each size change re-derives the chat panel size from this view's new width and height.
        adjustInteract(w, h)
    }

    /**
     * Sizes the chat panel from the given area with integer maths; h must be non-zero. When w / h
     * is above 1 (w at least 2h), for example 2400x1080, height is 1080 / 3 * 2 = 720 and width
     * 720 / 3 * 2 = 480; otherwise, for example 1920x1080 or 1080x1920, width is w / 4 (480 or
     * 270) and height is width / 2 * 3 (720 or 405).
     */
    private fun adjustInteract(w: Int, h: Int) {
        interactFLParams = interactFl.layoutParams as ConstraintLayout.LayoutParams
        if (w / h > 1) {
            interactFLParams.height = h / 3 * 2
            interactFLParams.width = interactFLParams.height / 3 * 2
        } else {
            interactFLParams.width = w / 4
            interactFLParams.height = interactFLParams.width / 2 * 3
        }
        // The new params are applied in a posted runnable so they are not set while a layout pass
        // is still running.
        interactFl.post(object : Runnable{
            override fun run() {
                interactFl.layoutParams = interactFLParams
            }
        })
    }

    fun setExitListener(exitListener: OnExitListener) {
        this.exitListener = exitListener
    }

    /**
     * Does nothing when no exit listener has been set.
     */
    override fun showExit() {
        if (exitListener != null) exitListener!!.exit()
    }

    /**
     * Starts room entry by showing a LoadingFragment whose presenter gets the room id, sign,
     * partner id and entering user, with this view as its router.
     */
    override fun showLoading(roomId: Long, sign: String, partnerId: String?, enterUser: LiveSDKWithUI.LiveRoomUserModel) {
        val loadingFragment = LoadingFragment()
        // The entering user is cast to IUserModel, so the passed model must implement it.
        val p = LoadingPresenter(loadingFragment, roomId, sign, partnerId, enterUser as IUserModel)
        p.setRouter(this)
        loadingFragment.setPresenter(p)
        addFragment(loadingFragment, R.id.study_view_loading_fl, LoadingFragment.TAG)
        // The logo comes from the skin package entry live_new_logo when one exists, otherwise from
        // the flavor's default video logo.
        if (roomParam!!.skinPackage == null || roomParam!!.skinPackage["live_new_logo"] == null)
            (newLogView.findViewById(R.id.view_xs_logo) as ImageView)
                    .setImageResource(ResFlavorManager.getLiveVideoLogo())
        else
            (newLogView.findViewById(R.id.view_xs_logo) as ImageView)
                    .setImageResource(roomParam!!.skinPackage["live_new_logo"]!!)
    }

    /**
     * Removes the loading fragment by tag and tells the business listener the loading screen is
     * gone; showWaitLoading calls this for most wait types.
     */
    override fun dismissLoading() {
        removeFragment(LoadingFragment.TAG)
        if (businessListener != null) {
            businessListener!!.onLoadingDismiss()
        }
    }

    /**
     * Builds or rebinds the child views for the room, then watches for a login from another
     * device.
     */
    override fun onLiveRoomLaunchSuccess() {
        initOtherViews()
        disposeOfLoginConflict = getLiveRoom().observableOfLoginConflict
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ILoginConflictModel> {
                    // A login conflict shows a short toast and finishes the hosting Activity,
                    // observed on the main thread because it touches the UI.
                    override fun accept(iLoginConflictModel: ILoginConflictModel?) {
                        val toast = Toast.makeText(context, "已在其他端登录", Toast.LENGTH_SHORT)
                        toast.show()
                        VdsAgent.showToast(toast)

                        (context as Activity).finish()
                    }

                })
    }

    override fun onMicPermissionDenied() {

    }

    override fun onCameraPermissionDenied() {

    }

    override fun onMicPermissionGranted() {
        controlView.notifyOpenAudio()
    }

    override fun onCameraPermissionGranted() {
        controlView.notifyOpenCamera()

    }

    /**
     * Uses the measured size of the remote video container rather than the whole view, so it must
     * run after remoteFl has been measured.
     */
    override fun reMeasureInteract() {
        adjustInteract(remoteFl.measuredWidth, remoteFl.measuredHeight)
    }

    /**
     * Initial fill of the class clock: restores the tick count saved for this room (0 if reading
     * fails), then shows elapsed and total class seconds from the start, end and server timestamp
     * before the base class starts ticking.
     */
    override fun startStudyRoomTimeCountDown() {
        stayInRoomCount = try {
            SharedPreferencesUtil.getInstance().getInt(context,
                    liveRoom.roomInfoData.getCurRoomId().toString() + roomTag +
                            spKey1, 0)
        } catch (e: Exception) {
            0
        }

        // Start and end times are formatted to Date and divided by 1000, giving seconds to compare
        // with the server timestamp.
        val stStartTime = TimeUtils.formatTimeSec(liveRoom.clazzStartTime).time / 1000
        val stEndTime = TimeUtils.formatTimeSec(liveRoom.classEndTime).time / 1000
        val timeStamp = liveRoom.roomInfoData.getJSInfoRS().timestamp
        // Before the start the display shows 0 of the total; after the end it shows total of
        // total. With start S and end S + 3000, a timestamp of S + 600 lies inside the class,
        // starts the red envelopes and shows 600 of 3000. A timestamp exactly equal to the end
        // falls into the first branch but not the after-end case, so it shows 0 of 3000.
        if (stStartTime > timeStamp || stEndTime <= timeStamp) {
            if (timeStamp > stEndTime) {
                controlView.notifyTimeChange(stEndTime - stStartTime, stEndTime - stStartTime)
            } else {
                controlView.notifyTimeChange(0, stEndTime - stStartTime)
            }
        } else {
            redEnvelopeView.start()
            controlView.notifyTimeChange(timeStamp - stStartTime, stEndTime - stStartTime)
        }
        super.startStudyRoomTimeCountDown()
    }

    /**
     * Per-tick update: time is added to the server timestamp of the room's info to get the current
     * second, and isOver marks the final tick.
     */
    override fun startStudyRoomTimeCountDown(time: Long, isOver: Boolean) {
        val stStartTime = TimeUtils.formatTimeSec(liveRoom.clazzStartTime).time / 1000
        val timeStamp = liveRoom.roomInfoData.getJSInfoRS().timestamp
        val stEndTime = TimeUtils.formatTimeSec(liveRoom.classEndTime).time / 1000
        val currentTime = timeStamp + time
        // Only the tick that lands exactly on the start second starts the red envelopes and shows
        // the class-start toast.
        if (currentTime == stStartTime) {
            redEnvelopeView.start()
            val toast = ToastUtil.makeCustomToast(context, context.getString(R.string.live_study_room_class_start_toast), Toast.LENGTH_SHORT)
            toast.show()
            VdsAgent.showToast(toast)

        }
        // Each tick after the start refreshes the clock, counts one more in-class tick and saves
        // the count for this room.
        if (currentTime > stStartTime) {
            controlView.notifyTimeChange(currentTime - stStartTime, stEndTime - stStartTime)
            stayInRoomCount++
            if (stayInRoomCount == 50 * 60) {
                studyRoomReport("6453557653628928")
            }
            SharedPreferencesUtil.getInstance().putData(context, liveRoom.roomInfoData.getCurRoomId().toString() + roomTag +
                    spKey1, stayInRoomCount)
        }

        // On the final tick the class-end toast and report go out, and any unopened red envelope
        // is told the class has finished.
        if (isOver) {
            val toast = ToastUtil.makeCustomToast(context, context.getString(R.string.live_study_room_class_end_toast), Toast.LENGTH_SHORT)
            toast.show()
            VdsAgent.showToast(toast)

            studyRoomReport("6431487605499904")
            if (redEnvelopeView.isHasRedEnvelopeUnOpen()) {
                redEnvelopeView.notifyFinishClass(true)
            }
        }
    }


    override fun changeCameraStatus(isOpen: Boolean) {

    }

    override fun reportCloudRecordStatus(aBoolean: Boolean?) {
        if (aBoolean != null) {
            isClassIn = aBoolean
        }
    }

    /**
     * Only a GTLPHubbleManager carries studyRoomReport; any other or null hubble manager drops the
     * event.
     */
    override fun studyRoomReport(eventId: String) {
        val hubbleManager = getLiveRoom().hubbleManager
        if (hubbleManager != null
                && hubbleManager is GTLPHubbleManager) {
            hubbleManager.studyRoomReport(eventId)
        }
    }

    override fun setIsCanOpenMic(isCanOpenMic: Boolean) {

    }

    override fun setRemoteView(view: View) {
        // Each remote view is added to fill remoteFl; snapshot later reads only the first child.
        remoteFl.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        // Chat may not exist yet before launch, in which case the forbid state is not applied.
        if (this::interactView.isInitialized)
            interactView.showMessageForbidChat(isOn, isForbidAllChat)
    }

    override fun chooseRankingList() {

    }

    override fun addStudyCoin(coinCount: Int, lessionId: String, userNumber: String) {
        if (businessListener != null) {
            businessListener!!.addStudyCoin(coinCount, lessionId, userNumber)
        }
    }

    override fun getNewLogView(): ConstraintLayout {
        return newLogView
    }

    /**
     * Applies a new study-room type: the teacher's player is told to use media-overlay Z order
     * only for type 0, then the pager is moved and switched to the matching mode.
     */
    override fun onStudyRoomTypeChange(type: Int) {
        if (getLiveRoom().teacherUser != null) {
            getLiveRoom().player.changeZOrderMediaOverlayByUserId(getLiveRoom().teacherUser.userId,
                    type == 0)
        }

        val mode = convertToMode(type)

        // Repeating the current mode returns early, skipping the re-parenting and the permission
        // check below.
        if (this.mode != null
                && this.mode == mode) {
            return
        }
        this.mode = mode

        if (mode != VideoPagerView.VideoPagerMode.PPT) {
            controlView.showControl()
        }
        // A View can only have one parent, so the pager is detached from wherever it sits before
        // being added again.
        if (videoPagerView.parent != null) {
            (videoPagerView.parent as ViewGroup).removeView(videoPagerView)
        }
        // Grid modes put the pager in its own full-size container and show the controls; PPT mode
        // puts it inside the chat view instead.
        if (mode != VideoPagerView.VideoPagerMode.PPT) {
            interactView.removePagerView(videoPagerView)
            videoPagerFl.addView(videoPagerView)
        } else {
            interactView.addPagerView(videoPagerView)
        }
        videoPagerView.changeMode(mode)

        checkPermission()
    }

    /**
     * Runs the camera-permission guide at most once per room, keyed by room id plus roomTag; the
     * key is set whether or not the guide was shown, so a granted camera also suppresses later
     * checks.
     */
    private fun checkPermission() {
        if (!SharedPreferencesUtil.getInstance().getBoolean(context, liveRoom.roomInfoData.getCurRoomId().toString() + roomTag,
                        false)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                checkPermissionGuide()
            SharedPreferencesUtil.getInstance().putData(context, liveRoom.roomInfoData.getCurRoomId().toString() + roomTag, true)
        }
    }

    /**
     * Maps the type integer to a mode by comparing it with each mode's ordinal, so the type values
     * must follow the enum's declaration order; any unmatched value falls back to PPT.
     */
    private fun convertToMode(type: Int): VideoPagerView.VideoPagerMode {
        return if (type == VideoPagerView.VideoPagerMode.PPT.ordinal) {
            VideoPagerView.VideoPagerMode.PPT
        } else if (type == VideoPagerView.VideoPagerMode.STUDY_FOUR_GRID.ordinal) {
            VideoPagerView.VideoPagerMode.STUDY_FOUR_GRID
        } else if (type == VideoPagerView.VideoPagerMode.STUDY_NINE_GRID.ordinal) {
            VideoPagerView.VideoPagerMode.STUDY_NINE_GRID
        } else {
            VideoPagerView.VideoPagerMode.PPT
        }
    }

    /**
     * Routes permission results for the camera, mic and combined request codes; an empty result,
     * as delivered when a request is cancelled, is ignored.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray) {
        if (requestCode == getCodePermissionCamera()) {
            if (grantResults.isEmpty()) {
                return
            }
            // For single-permission requests only the first result is read; a denial shows the
            // settings hint dialog and then the denied callback.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted()
            } else {
                showSystemSettingDialog(getCodePermissionCamera())
                onCameraPermissionDenied()
            }
        } else if (requestCode == getCodePermissionMic()) {
            if (grantResults.isEmpty()) {
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onMicPermissionGranted()
            } else {
                showSystemSettingDialog(getCodePermissionMic())
                onMicPermissionDenied()
            }
        } else if (requestCode == getCodePremissionCameraMic()) {
            if (permissions.isEmpty()) {
                return
            }
            // The combined request is matched by permission name rather than position, so the
            // camera and mic results are handled whatever order they arrive in; other permissions
            // in the array are skipped.
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.RECORD_AUDIO) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onMicPermissionGranted()
                    } else {
                        showSystemSettingDialog(getCodePermissionMic())
                        onMicPermissionDenied()
                    }
                }
                if (permissions[i] == Manifest.permission.CAMERA) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onCameraPermissionGranted()
                    } else {
                        showSystemSettingDialog(getCodePermissionCamera())
                        onCameraPermissionDenied()
                    }
                }
            }
        }
    }

    /**
     * Shows a one-button hint that picks the camera text only when type equals the camera request
     * code and the mic text for any other code.
     */
    override fun showSystemSettingDialog(type: Int) {
        val builder = MaterialDialog.Builder(context)
                .title(context.getString(R.string.live_sweet_hint))
        builder.content(if (type == getCodePermissionCamera()) context.getString(R.string.live_no_camera_permission) else context.getString(R.string.live_no_mic_permission))
                .positiveText(context.getString(R.string.live_quiz_dialog_confirm))
                .positiveColor(ContextCompat.getColor(context, R.color.live_blue))
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() })
                .canceledOnTouchOutside(true)
                .build()
                .show()
    }

    /**
     * Eye care shows a tinted overlay over the room using the colour BlueFilterUtil gives and
     * reports the on or off state when a hubble manager exists.
     */
    override fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            eyeCareFl.visibility = View.VISIBLE
            eyeCareFl.setBackgroundColor(BlueFilterUtil.getColor(30))
            if (liveRoom.hubbleManager != null) {
                liveRoom.hubbleManager.onEyeCareClickReport("50460574", "on")
            }
        } else {
            eyeCareFl.visibility = View.GONE
            if (liveRoom.hubbleManager != null) {
                liveRoom.hubbleManager.onEyeCareClickReport("50460574", "off")
            }
        }
    }

    /**
     * Tears down only the child views that were created, lets the base class release, then
     * disposes the countdown and login-conflict subscriptions.
     */
    override fun release() {
        if (this::videoPagerView.isInitialized)
            videoPagerView.release()
        if (this::controlView.isInitialized)
            controlView.destroy()
        if (this::redEnvelopeView.isInitialized)
            redEnvelopeView.stop()
        super.release()
        RxUtils.unSubscribe(disposeOf2SecondCountDown)
        RxUtils.unSubscribe(disposeOfLoginConflict)
    }

    /**
     * Shows at most one network error fragment: it returns if one is already added, or if the
     * error container already holds two or more children.
     */
    override fun showNetError(title: String, error: LPError) {
        if (errorFragment != null && errorFragment!!.isAdded()) {
            return
        }
        if (errorFl.childCount >= 2) {
            return
        }
        errorFragment = ErrorFragment.newInstance(title, error.message,ErrorFragment.TYPE_NETWORK)
        errorFragment!!.setRouterListener(this)
        // The error container is made visible before the fragment is added to it, and the room's
        // RS check is stopped while the error is on screen.
        errorFl.visibility = View.VISIBLE
        addFragment(errorFragment!!, R.id.study_view_error_fl, ErrorFragment.TAG)
        liveRoom.stopRSCheck()
    }

    /**
     * 重新进入房间的逻辑
     */
    override fun doReEnterRoom() {
        if (this::videoPagerView.isInitialized)
            videoPagerView.release()
        if (this::controlView.isInitialized)
            controlView.destroy()
        if (this::redEnvelopeView.isInitialized)
            redEnvelopeView.stop()
        LPHubbleManager.isReEnterRoom = true
        if (errorFragment != null && errorFragment!!.isAdded()) {
            removeFragment(ErrorFragment.TAG)
        }
        removeFragment(LoadingFragment.TAG)
        if (globalPresenter != null) {
            globalPresenter!!.destroy()
        }
        liveRoom.quitRoom()
        val loadingFragment = LoadingFragment()
        val p = LoadingPresenter(loadingFragment, getRoomId(), getSign(), getPartnerId(), getEnterUser() as IUserModel)
        p.setRouter(this)
        loadingFragment.setPresenter(p)
        addFragment(loadingFragment, R.id.study_view_loading_fl, LoadingFragment.TAG)

    }

    fun onResume() {
        // Must be forwarded from the Activity's onResume so a return from the notification-access
        // settings is noticed.
        onResumeChangeDNDStatus()
    }

    override fun getVisibilityOfShareBtn(): Boolean {
        // The share entry is offered only when a share listener has been set.
        return shareListeners != null
    }

    /**
     * After the base handling, stops local publishing by detaching video and audio and stopping
     * publishing, each only if active; nothing happens when the room has no recorder.
     */
    override fun showMessageClassEnd() {
        super.showMessageClassEnd()
        if (getLiveRoom().recorder == null) {
            return
        }

        if (getLiveRoom().recorder.isVideoAttached) {
            getLiveRoom().recorder.detachVideo()
        }
        if (getLiveRoom().recorder.isAudioAttached) {
            getLiveRoom().recorder.detachAudio()
        }
        if (getLiveRoom().recorder.isPublishing) {
            getLiveRoom().recorder.stopPublishing()
        }

    }

    /**
     * On teacher exit the wait notice is shown, local media is stopped and the pager closes its
     * own audio and video if it exists.
     */
    override fun showMessageTeacherExitRoom() {
        showWaitLoading(LPConstants.WaitType.Teacher_Leave_Class)
        notifyStreamStatus(true)
        if (this::videoPagerView.isInitialized)
            videoPagerView.closeSelfAV()
    }

    override fun showMessageTeacherEnterRoom() {
        showWaitLoading(LPConstants.WaitType.Teacher_Enter_Class)
    }


    /**
     * Only true stops local media; false leaves it as it is. Unlike showMessageClassEnd, the
     * recorder is read without a null check.
     */
    override fun notifyStreamStatus(status: Boolean) {
        if (status) {
            if (getLiveRoom().recorder.isVideoAttached) {
                getLiveRoom().recorder.detachVideo()
            }
            if (getLiveRoom().recorder.isAudioAttached) {
                getLiveRoom().recorder.detachAudio()
            }
            if (getLiveRoom().recorder.isPublishing) {
                getLiveRoom().recorder.stopPublishing()
            }
        }

    }


    /**
     * Shows the notice bar with skin colours and the text for the wait type; unlisted types use
     * the teacher-not-come text. Every type except Connect_Video also dismisses loading, so
     * Teacher_Not_In_Class dismisses it twice.
     */
    override fun showWaitLoading(type: LPConstants.WaitType) {
        noticeRl.visibility = View.VISIBLE
        SkinAnalysisEngine.setViewSkin(noticeRl)
        SkinAnalysisEngine.setTextColor(context, noticeTv)

        if (type === LPConstants.WaitType.Teacher_Not_In_Class) {
            noticeTv.setText(R.string.live_end_notice)
            dismissLoading()
        } else if (type === LPConstants.WaitType.Live_Over) {
            noticeTv.setText(R.string.live_end_notice)
        } else if (type === LPConstants.WaitType.Teacher_Leave_Class) {
            noticeTv.setText(R.string.live_notice_teacher_leave)
        } else if (type === LPConstants.WaitType.Teacher_Enter_Class) {
            noticeTv.setText(R.string.live_notice_teacher_no_come)
        } else if (type === LPConstants.WaitType.Connect_Video) {
            noticeTv.setText(R.string.live_notice_loading)
        } else if (type === LPConstants.WaitType.Teacher_OpenVideo) {
            noticeTv.setText(R.string.live_notice_loading)
        } else {
            noticeTv.setText(R.string.live_notice_teacher_no_come)
        }
        // The background drawable is set after the skin is applied, so it replaces whatever
        // background the skin set on noticeRl.
        noticeRl.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_ic_notice_teacher_no_come_bg))
        if (type != LPConstants.WaitType.Connect_Video) {
            dismissLoading()
        }

    }

    override fun resizeFullScreenWaterMark(lpVideoSizeModel: LPVideoSizeModel) {
        super.resizeFullScreenWaterMark(lpVideoSizeModel)
    }

    override fun dismissWaitLoading() {
        noticeRl.visibility = View.GONE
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

    override fun doAutoSwitchRoom() {

    }

    override fun notifySwitchDownLinkType() {

    }

    /**
     * The business listener is told before the Activity finishes, while the Activity can still be
     * used.
     */
    override fun superFinish() {
        if (businessListener != null) {
            businessListener!!.onSuperFinish(context as Activity)
        }
        (context as Activity).finish()
    }

    fun setBusinessListener(businessListener: LiveSDKWithUI.LPBusinessListener?) {
        this.businessListener = businessListener
    }

    fun setAutoExitListener(autoExitListener: AutoExitListener) {
        this.autoExitListener = autoExitListener
    }

    fun setShareListener(shareListener: LiveSDKWithUI.LPShareListener?) {
        shareListeners = shareListener
    }

    /**
     * Null paths are ignored; otherwise the image is sent through the chat view, which must
     * already be initialised.
     */
    override fun sendImageMessage(imagePath: String?) {
        if (imagePath == null) return
        interactView.studyChatSendImage(imagePath)
    }

    /**
     * Returns without a dialog when the listener gives no share list; otherwise each share click
     * is passed back to the listener with its type, and the click is reported.
     */
    override fun navigateToShare() {
        if (shareListeners!!.setShareList() == null) {
            return
        }
        val dialog = LPShareDialog.newInstance(shareListeners!!.setShareList())
        dialog.setListener(object : LPShareDialog.LPShareClickListener {
            override fun onShareClick(type: Int) {
                shareListeners!!.onShareClicked(context, type)
            }
        })
        showDialogFragment(dialog)
        getLiveRoom().hubbleManager.onClickReport("6477689007925248")
    }

    /**
     * 公告按钮点击事件
     */
    override fun navigateToAnnouncement() {
        if (extraMenuDialog != null)
            extraMenuDialog!!.dismissAllowingStateLoss()
        clearScreen()
        val fragment = AnnouncementZFragment.newInstance()
        val bundle = Bundle()
        bundle.putInt("profiled_screen_dialog_width", (DisplayUtils.getScreenWidthPixels(context) / 2.9).toInt())
        fragment.setArguments(bundle)
        val presenter = AnnouncementPresenter(fragment)
        presenter.setRouter(this)
        fragment.setPresenter(presenter)
        showDialogFragment(fragment)
    }

    /**
     * Only when a business listener exists is it handed an app-notify object, created once and
     * reused, that shows the fragments the business side supplies; the click is reported whenever
     * the room has a hubble manager.
     */
    override fun onCastScreen() {
        if (businessListener != null) {
            if (appNotify == null) {
                appNotify = object : LPAppNotifyAdapter() {
                    override fun showFragment(professionalFragment: BaseDialogFragment?, tag: String?) {
                        super.showFragment(professionalFragment, tag)
                        // Looks for a fragment already registered under the given tag; a found
                        // fragment must be a BaseDialogFragment or the cast fails.
                        val baseDialogFragment: BaseDialogFragment? =
                                if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) null
                                else (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment
                        // An existing fragment whose dialog is not showing is shown again instead
                        // of the new one; otherwise the passed fragment is shown. Fragments with
                        // isOverridePop use showDialogFragment, the rest use
                        // showPopDialogFragment, and only when the passed fragment's dialog is not
                        // already showing.
                        if (baseDialogFragment != null
                                && (baseDialogFragment.getDialog() == null || !baseDialogFragment.getDialog()!!.isShowing())) {
                            if (professionalFragment?.isOverridePop == true) {
                                showDialogFragment(baseDialogFragment)
                            } else {
                                if (professionalFragment?.getDialog() == null || !professionalFragment?.getDialog()!!.isShowing()) {
                                    showPopDialogFragment(baseDialogFragment)
                                }
                            }
                        } else {
                            if (professionalFragment?.isOverridePop == true) {
                                showDialogFragment(professionalFragment!!)
                            } else {
                                if (professionalFragment?.getDialog() == null || !professionalFragment?.getDialog()!!.isShowing()) {
                                    showPopDialogFragment(professionalFragment!!)
                                }
                            }
                        }
                        // After the cast fragment is shown, the feedback, share, announcement and
                        // menu dialogs are removed so they do not stack under it.
                        removeFragment(FeedbackDialogFragment.TAG)
                        removeFragment(LPShareDialog.TAG)
                        removeFragment(AnnouncementZFragment.TAG)
                        removeFragment(ExtraMenuDialog.TAG)
                    }


                }
            }
            businessListener!!.onCastScreen(appNotify)
        }

        if (liveRoom != null)
            liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    /**
     * 以弹出方式显示对话框，关闭时移除对应的 Fragment
     *
     * @param dialogFragment
     */
    protected fun showPopDialogFragment(dialogFragment: BaseDialogFragment) {

        // A normal pop dialog uses its own dialogTag; one with isOverridePop gets its class name
        // plus hash code, so each such instance has a tag of its own.
        val dialogTag = if (!dialogFragment.isOverridePop)
            dialogFragment.dialogTag
        else
            dialogFragment.javaClass.simpleName + dialogFragment.hashCode()
        val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        // executePendingTransactions runs the show at once, which makes getDialog non-null for the
        // dismiss listener set just below; without it the non-null assertion would fail.
        VdsAgent.showDialogFragment(dialogFragment, ft, dialogTag,dialogFragment.show(ft, dialogTag))
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()

        // 设置DialogFragment消失的回调到listener中
        dialogFragment.getDialog()!!.setOnDismissListener { di ->
            if ((context as FragmentActivity).isFinishing) {
                return@setOnDismissListener
            }
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            val dismissFragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(dialogTag) ?: throw NullPointerException("null cannot be cast to non-null type androidx.fragment.app.Fragment")
            transaction.remove(dismissFragment)
            transaction.commitAllowingStateLoss()
        }

    }

    /**
     * Replaces any previous menu with a new one whose arguments carry the current share, feature,
     * eye-care, do-not-disturb and cast-screen flags.
     */
    override fun navigateToMenu(isClearScreen: Boolean) {
        super.navigateToMenu(isClearScreen)
        if (isClearScreen) {
            clearScreen()
        }
        if (extraMenuDialog != null)
            extraMenuDialog!!.onDestroy()
        extraMenuDialog = null
        extraMenuDialog = ExtraMenuDialog()
        val bundle = Bundle()
        bundle.putBoolean("menu_share", getVisibilityOfShareBtn())
        bundle.putBoolean("menu_feedback", true)
        bundle.putBoolean("key_is_support_call_service_phone", roomParam.isSupportCallServicePhone)
        bundle.putBoolean("key_is_support_airplay", roomParam.isSupportAirplay)
        bundle.putBoolean("key_is_support_share", roomParam.isSupportShare)
        bundle.putBoolean("is_open_eye_care", eyeCareFl.visibility == View.VISIBLE)
        bundle.putBoolean("is_open_do_not_distrub", roomParam.isOpenDND)
        // The dialog width is the screen width divided by 2.9 and truncated, for example 2340 px
        // gives 806.
        bundle.putInt("profiled_screen_dialog_width", (DisplayUtils.getScreenWidthPixels(context) / 2.9).toInt())
        bundle.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
        extraMenuDialog!!.setArguments(bundle)
        extraMenuDialog!!.setMenuActionListener(this)
        val presenter = ExtraMenuPresenter(extraMenuDialog)
        presenter.setRouter(this)
        extraMenuDialog!!.setPresenter(presenter)
        showDialogFragment(extraMenuDialog!!)
    }

    /**
     * Turns an iframe operation into a command model for the business listener: key, operation and
     * value come from the data's key and value fields, and non-close operations also carry data,
     * iframeUrl (empty when missing), cache flag, room numbers and public parameters.
     */
    override fun iFrameOperation(operationModel: LPJsonModel) {
        if (!isClearScreen)
            clearScreen()
        val lpCommendModel = LPCommendModel()
        lpCommendModel.iFrameData = operationModel.data
        if (getLiveRoom().currentUser != null) {
            lpCommendModel.groupId = getLiveRoom().currentUser.groupId
        }
        lpCommendModel.isParentRoom = getLiveRoom().isParentRoom()
        lpCommendModel.value = operationModel.data.get("value").asJsonObject.toString()
        lpCommendModel.operation = operationModel.data.get("value").asJsonObject.get("operation").asString
        lpCommendModel.key = operationModel.data.get("key").asString
        lpCommendModel.session = getSession()
        if ("close" != lpCommendModel.operation) {
            if (operationModel.data.get("value").asJsonObject.get("data") != null) {
                val data = operationModel.data.get("value").asJsonObject.get("data")
                lpCommendModel.data = data.asJsonObject.toString()
            }
            lpCommendModel.iframeUrl = if (operationModel.data.get("value").asJsonObject.get("iframeUrl") == null)
                "" else
                operationModel.data.get("value").asJsonObject.get("iframeUrl").asString
            lpCommendModel.isCache = operationModel.isCache
            lpCommendModel.roomNum = getRoomNumber()
            lpCommendModel.subRoomNum = getSubRoomNumber()
            lpCommendModel.publicParams = getIFramePublicParams("", "")
        }

        // The link, callback and footmark reports run before the listener is called.
        globalPresenter?.linkReport("318", lpCommendModel.iFrameData.toString())
        iframeLinkReportCallBack("直播教室, iframe回调业务方")
        globalPresenter?.iFrameFootMarkReport(operationModel, LPHubbleManager.SenderType.Sdk)
        if (businessListener != null) {
            businessListener!!.doCommondIFrameOperation(context, lpCommendModel)
        }
        // questionId is filled after the listener has been given the model, for the report below;
        // each known key reads its own id field, and a missing field throws, is caught and leaves
        // questionId null.
        try {
            if (lpCommendModel.key != null) {
                when (lpCommendModel.key) {
                    "iframe_operation_selectionCard" -> {
                        lpCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                    }
                    "iframe_operation_preClassQuiz" -> {
                        lpCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                    }

                    "iframe_operation_survey" -> {
                        lpCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
                    }
                    "iframe_operation_interactiveQuiz" -> {
                        lpCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                    }
                    "iframe_operation_voiceQuiz" -> {
                        lpCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val reportParams = BusinessConstants.resetReportMap()
        // A null questionId is sent as an empty string.
        reportParams["biz_question_id"] = if (lpCommendModel.questionId == null) "" else lpCommendModel.questionId
        reportParams["question_type"] = lpCommendModel.key
        reportParams["action"] = lpCommendModel.operation
        getLiveRoom().hubbleManager.onFrameEventReport("5563767981828096", reportParams)


    }

    /**
     * Returns an empty string for the DEEPLINK template, otherwise the entered room's id, or "0"
     * if reading it throws.
     */
    protected fun getSubRoomNumber(): String {
        if (LiveSDK.templateType === LPConstants.ClassTemplateType.DEEPLINK) {
            return ""
        }

        val roomId: Long
        try {
            roomId = getLiveRoom().enterRoomConfig.roomInfo.roomId
            return roomId.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "0"
    }

    /**
     * Returns the parent room's id when parent info exists and the entered room's id otherwise, or
     * "0" if reading either throws.
     */
    protected fun getRoomNumber(): String {
        val roomId: Long
        try {
            if (getLiveRoom().enterRoomConfig.parentRoomInfo != null) {
                roomId = getLiveRoom().enterRoomConfig.parentRoomInfo.parentRoomInfo.roomId
            } else {
                roomId = getLiveRoom().enterRoomConfig.roomInfo.roomId

            }
        } catch (e: Exception) {
            e.printStackTrace()
            return "0"
        }

        return roomId.toString()
    }

    /**
     * Removes any earlier feedback dialog by tag before showing a new one, so only one feedback
     * dialog is open; the click is passed to the business listener and reported.
     */
    override fun onFeedbackClick() {
        context.removeFragment(FeedbackDialogFragment.TAG)
        feedbackDialogFragment = FeedbackDialogFragment()
        val _feedbackDialogFragment: FeedbackDialogFragment = feedbackDialogFragment!!
        val feedbackPresenter = FeedbackPresenter(_feedbackDialogFragment)
        feedbackPresenter.setRouter(this)
        val bundle = Bundle()
        bundle.putInt("profiled_screen_dialog_width", (DisplayUtils.getScreenWidthPixels(context) / 2.9).toInt())
        feedbackDialogFragment!!.setArguments(bundle)
        feedbackPresenter.setRouter(this)
        feedbackDialogFragment!!.setPresenter(feedbackPresenter)
        context.showDialogFragment(feedbackDialogFragment!!, FeedbackDialogFragment.TAG)
        if (businessListener != null) {
            businessListener!!.doClickFeedBack()
        }
        getLiveRoom().hubbleManager.onClickReport("4817858090985472")
    }

    override fun quickReplyOption(isOPen: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * Typed text is passed only for the two feedback input types, and only while the feedback
     * dialog is added.
     */
    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
        if (type === LPConstants.InputType.FeedBack_Phone || type === LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null && feedbackDialogFragment!!.isAdded()) {
                feedbackDialogFragment!!.saveInput(msg, type)
            }
        }
    }

    /**
     * Any earlier keyboard input dialog is removed under the same fixed tag before the new one,
     * with the input type and text as arguments, is shown.
     */
    override fun showKeyBoardInput(type: LPConstants.InputType?, msg: String?) {
        super.showKeyBoardInput(type, msg)
        context.removeFragment("FixIssueKeyBoardInputDialogFragment")
        val fixIssueKeyBoardInputDialogFragment = FixIssueKeyBoardInputDialogFragment()
        val keyboardInputPresenter = KeyboardInputPresenter(fixIssueKeyBoardInputDialogFragment)
        val bundle = Bundle()
        bundle.putSerializable("input_type", type)
        bundle.putString("input_msg", msg)
        fixIssueKeyBoardInputDialogFragment.setArguments(bundle)
        keyboardInputPresenter.setRouter(this)
        fixIssueKeyBoardInputDialogFragment.setPresenter(keyboardInputPresenter)
        context.showDialogFragment(fixIssueKeyBoardInputDialogFragment, "FixIssueKeyBoardInputDialogFragment")
    }

    override fun userStageOption(lpResRoomStageModel: LPResRoomStageModel?, isStartStage: Boolean) {

    }

    /**
     * Closes and removes any open menu, since it shows the old do-not-disturb state, before
     * applying the new one.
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
     * Turning the mode off always works; turning it on needs notification-listener access, and
     * without it the guide dialog offers to open the settings instead of enabling the mode.
     */
    private fun doNotDisturbMode(context: Context, isOpen: Boolean) {
        if (!isOpen) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            getLiveRoom().hubbleManager.onClickDNDReport("6200168678844416")
        } else {
            if (isNotificationListenersEnabled(context)) {
                onDNDModeStateChange(context, true)
                refreshDNDStatusAndCallBack(true)
                getLiveRoom().hubbleManager.onClickDNDReport("6200165749188608")
            } else {
                val screenSizeWarnDialog = PermissionGuideDialog.getInstance(context)
                        .title(context.getResources().getString(R.string.live_permission_guide_title))
                        .content(context.getResources().getString(R.string.live_permission_guide_content,
                                context.getString(R.string.app_name)))
                        .setAlertListener(object : PermissionGuideDialog.AlertListener {
                            override fun ok() {
                                // isToSetting is set so onResumeChangeDNDStatus can enable the
                                // mode once the user returns with access granted.
                                goToNotificationAccessSetting()
                                isToSetting = true
                            }

                            override fun cancel() {

                            }
                        })
                screenSizeWarnDialog.show()
                VdsAgent.showDialog(screenSizeWarnDialog)
            }
        }
    }

    /**
     * Reads the colon-separated list of flattened component names from the secure setting and
     * returns true if any entry parses to a component of this app's package; a null context or
     * empty setting returns false.
     */
    private fun isNotificationListenersEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val pkgName = context.packageName
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn!!.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun setIsOpenNotification(isOpenNotification: Boolean) {
        // Skipped below API 18, where notification listeners do not exist.
        if (Build.VERSION.SDK_INT >= 18) {
            NotificationService.setIsAllowNotification(isOpenNotification)
        }
    }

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
     * The business listener hears the change first, then the state is stored in roomParam for
     * later menus and resumes.
     */
    private fun refreshDNDStatusAndCallBack(isOpen: Boolean) {
        if (businessListener != null) {
            businessListener!!.onDNDStatusChange(isOpen)
        }
        roomParam.isOpenDND = isOpen
    }

    private fun goToNotificationAccessSetting() {
        try {
            // A missing settings screen on the device throws ActivityNotFoundException, which is
            // caught, so the guide's OK does nothing visible there.
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Three cases on resume: returning from settings with access enables the mode and clears
     * isToSetting; a mode that was on and still has access keeps notifications allowed; anything
     * else switches the mode off and reports it.
     */
    private fun onResumeChangeDNDStatus() {

        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            isToSetting = false
        } else {
            if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
                setIsOpenNotification(true)
            } else {
                refreshDNDStatusAndCallBack(false)
                setIsOpenNotification(false)
            }
        }

    }
}
