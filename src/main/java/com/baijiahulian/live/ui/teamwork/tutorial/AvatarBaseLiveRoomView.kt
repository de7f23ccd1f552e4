/*
 * Provides an abstract FrameLayout base for a live classroom screen that also acts as the router
 * presenters call back into. Subclasses supply the loading, remote-view and teacher-presence
 * hooks. This class handles fragment and dialog hosting, permission requests, toasts, click
 * reporting and image saving. Callers first use enterRoom, which stores the room identity and
 * parameters and calls showLoading; setLiveRoom later stores the LiveRoom and starts the
 * GlobalPresenter. Most room-dependent methods read the room through getLiveRoom or the lateinit
 * check, listener setters store optional callbacks that later methods forward to, and release
 * tears down the presenter and quits the room.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.chat.preview.ChatSavePicDialogFragment
import com.baijiahulian.live.ui.chat.preview.ChatSavePicDialogPresenter
import com.baijiahulian.live.ui.keyboardinput.FixIssueKeyBoardInputDialogFragment
import com.baijiahulian.live.ui.keyboardinput.KeyboardInputPresenter
import com.baijiahulian.live.ui.share.LPShareDialog
import com.baijiahulian.live.ui.study.listener.OnExitListener
import com.baijiahulian.live.ui.utils.TimeUtils
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView
import com.valravia.android.zenberix_basesdk.service.NotificationService
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.google.gson.JsonObject
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo
import com.zenberix.livecore.models.roomresponse.LPResRoomStageModel
import com.zenberix.livecore.wrapper.impl.LPPlayerView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.HashMap

/**
 * Every FragmentActivity or Activity helper casts the view's context, so the view must be created
 * with an activity context. With any other context the unchecked casts throw ClassCastException,
 * and the is-checked helpers silently do nothing.
 */
@SuppressLint("ViewConstructor")
abstract class AvatarBaseLiveRoomView : FrameLayout, LiveRoomRouterListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Request codes handed to ActivityCompat.requestPermissions come back in the hosting
     * activity's permission result. showSystemSettingDialog compares its argument with
     * codePermissionCamera to pick its message.
     */
    protected val codePermissionCamera = 1

    protected val codePermissionExternalStorage = 2

    protected val codePermissionMic = 3

    protected val codePremissionCameraMic = 4

    /**
     * sign, roomId, partnerId and enterUser stay null until enterRoom fills them.
     * getEnterUserNumber and getIFramePublicParams dereference enterUser with !!, so they need
     * enterRoom to have run.
     */
    protected var sign: String? = null

    protected var roomId: Long? = null

    protected var partnerId: String? = null

    protected var enterUser: LiveSDKWithUI.LiveRoomUserModel? = null

    /**
     * Created only in setLiveRoom, not at construction. saveTeacherMediaStatus uses !! and needs
     * setLiveRoom first, while iframeLinkReport and release accept a null value.
     */
    var globalPresenter: GlobalPresenter? = null

    /**
     * Set only by enterRoom. getRoomParam asserts it is non-null, while lessonNumber,
     * getPhoneNumber and isGoneMarkDot fall back to an empty string or false.
     */
    private var roomParam: LiveSDKWithUI.LPRoomParam? = null

    protected var exitListeners: OnExitListener? = null

    /**
     * superFinish dereferences this with !!. goldCoinsIncrease, chooseRankingList,
     * navigateToCommendIFrameOperation and iframeLinkReportCallBack skip the call when no listener
     * is set.
     */
    internal var businessListeners: LiveSDKWithUI.LPBusinessListener? = null

    protected var shareListeners: LiveSDKWithUI.LPShareListener? = null

    protected var commonDataCallBackListeners: LiveSDKWithUI.CommonDataCallBackListener? = null

    protected var enterRoomConflictListeners: LiveSDKWithUI.RoomEnterConflictListener? = null

    protected var supportBackgroundAudios: LiveSDKWithUI.LPSupportBackgroundAudio? = null

    /**
     * Read here only for its rightMargin in navigateToCommendIFrameOperation, which asserts it is
     * non-null, so a subclass must assign it before that path runs.
     */
    protected var layoutParamsLeft: RelativeLayout.LayoutParams? = null

    protected var layoutParamsRight: RelativeLayout.LayoutParams? = null

    private var isFirstEnterRoom: Boolean = false

    /**
     * One map is reused by clickReport: it is cleared and refilled on each call and passed on by
     * reference.
     */
    private val reportParams = HashMap<String, String>()

    /**
     * For a room whose entry config carries parent room info, this gives the parent's id, so a
     * sub-room reports its parent. Otherwise it gives the room's own id. Any exception, including
     * the !! on a missing LiveRoom, is printed and yields "0".
     */
    internal val roomNumber: String
        get() = try {
            if (getLiveRoom()!!.enterRoomConfig.parentRoomInfo != null) {
                getLiveRoom()!!.enterRoomConfig.parentRoomInfo.parentRoomInfo.roomId.toString()
            } else {
                getLiveRoom()!!.enterRoomConfig.roomInfo.roomId.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "0"
        }

    /**
     * Always the id of the room actually entered, even when that room has a parent. For a room
     * without parent info it equals roomNumber, and it falls back to "0" on any exception.
     */
    internal val subRoomNumber: String
        get() = try {
            getLiveRoom()!!.enterRoomConfig.roomInfo.roomId.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "0"
        }

    /**
     * Stays empty when roomParam or its extra info is missing, and also when reading it throws.
     */
    protected val lessonNumber: String
        get() {
            var lessonNumber = ""
            try {
                if (roomParam?.lPExtraInfo != null) {
                    lessonNumber = roomParam!!.lPExtraInfo.lessonNumber
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return lessonNumber
        }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Stores the identity and parameters, then hands off to showLoading. It does not set liveRoom;
     * only setLiveRoom does. The cast throws ClassCastException for any IUserModel that is not a
     * LiveRoomUserModel.
     */
    fun enterRoom(roomId: Long, sign: String, partnerId: String?, enterUser: IUserModel, roomParam: LiveSDKWithUI.LPRoomParam) {
        this.roomId = roomId
        this.sign = sign
        this.partnerId = partnerId
        this.enterUser = enterUser as LiveSDKWithUI.LiveRoomUserModel
        this.roomParam = roomParam

        showLoading(roomId, sign, partnerId, enterUser)
    }

    protected abstract fun showLoading(roomId: Long, sign: String, partnerId: String?, enterUser: LiveSDKWithUI.LiveRoomUserModel)

    /**
     * Called from resizeFullScreenWaterMark, together with dismissWaitLoading, once video size
     * information arrives.
     */
    protected abstract fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel)

    /**
     * setFullScreenView delegates here, so the subclass decides where the remote video is placed.
     */
    protected abstract fun setRemoteView(view: View?)

    /**
     * commitAllowingStateLoss lets the add run even after the activity has saved its state, at the
     * cost of losing it if that state is restored. The method does nothing when the context is not
     * a FragmentActivity.
     */
    protected fun addFragment(fragment: Fragment, id: Int, tag: String) {
        if (context is FragmentActivity) {
            val fm = (context as FragmentActivity).supportFragmentManager
            val ft = fm.beginTransaction()
            ft.add(id, fragment, tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Returns null both when no fragment has the tag and when the context is not a
     * FragmentActivity.
     */
    protected fun findFragment(tag: String): Fragment? {
        var fragment: Fragment? = null
        if (context is FragmentActivity) {
            fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
        }
        return fragment
    }

    /**
     * An unknown tag is ignored; only an existing fragment is removed.
     */
    internal fun removeFragment(tag: String) {
        if (context is FragmentActivity) {
            val fragment = findFragment(tag)
            val fm = (context as FragmentActivity).supportFragmentManager
            val ft = fm.beginTransaction()
            if (fragment != null) {
                ft.remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Exposes the lateinit check to subclasses, which cannot apply ::liveRoom.isInitialized to
     * this private property.
     */
    protected fun liveRoomIsInit(): Boolean {
        return if (::liveRoom.isInitialized) {
            true
        } else {
            false
        }
    }

    /**
     * Unlike addFragment, this casts the context without checking it first.
     */
    protected fun replaceFragment(id: Int, fragment: Fragment, tag: String) {
        val ft: FragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        ft.replace(id, fragment, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * Uses the dialog's simple class name as its tag, so only one dialog of each class is added at
     * a time. A second instance of the same class is dropped while the first is still registered,
     * and an instance already added is not added again.
     */
    protected open fun showDialogFragment(dialogFragment: DialogFragment) {
        if (context is FragmentActivity && !dialogFragment.isAdded) {
            val fm = (context as FragmentActivity).supportFragmentManager
            if (fm.findFragmentByTag(dialogFragment.javaClass.simpleName) == null) {
                val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                ft.add(dialogFragment, dialogFragment.javaClass.simpleName)
                ft.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Uses the fragment's own dialogTag unless isOverridePop is true. In that case class name plus
     * hash code gives each instance its own tag, so two pops of the same class can stack instead
     * of sharing one tag.
     */
    protected open fun showPopDialogFragment(dialogFragment: BaseDialogFragment) {
        val tag = if (!dialogFragment.isOverridePop()) dialogFragment.dialogTag else dialogFragment.javaClass.simpleName + dialogFragment.hashCode()
        val fm = (context as FragmentActivity).supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        dialogFragment.show(ft, tag)
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        val dialog = dialogFragment.dialog!!
        // On dismiss, the fragment is removed by its tag, except while the activity is finishing.
        dialog.setOnDismissListener {
            if ((context as FragmentActivity).isFinishing) return@setOnDismissListener
            val removeTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
            removeTransaction.remove(fragment!!)
            removeTransaction.commitAllowingStateLoss()
        }
    }


    /**
     * The setters only store references. Each listener can be replaced or cleared later, and the
     * forwarding methods read the current value when they are called.
     */
    fun setExitListener(exitListener: OnExitListener) {
        this.exitListeners = exitListener
    }

    fun setShareListener(shareListener: LiveSDKWithUI.LPShareListener?) {
        this.shareListeners = shareListener
    }

    fun setCommonDataCallBackListener(commonDataCallBackListener: LiveSDKWithUI.CommonDataCallBackListener?) {
        this.commonDataCallBackListeners = commonDataCallBackListener
    }

    fun setEnterRoomConflictListener(enterRoomConflictListener: LiveSDKWithUI.RoomEnterConflictListener?) {
        this.enterRoomConflictListeners = enterRoomConflictListener
    }

    fun setSupportBackgroundAudio(supportBackgroundAudio: LiveSDKWithUI.LPSupportBackgroundAudio?) {
        this.supportBackgroundAudios = supportBackgroundAudio
    }

    fun setBusinessListener(listener: LiveSDKWithUI.LPBusinessListener?) {
        this.businessListeners = listener
    }

    /**
     * Must run before anything that touches liveRoom directly, such as attachLocalAudio,
     * getShortcutReply or isTeacherOrAssistant. Each call creates a new GlobalPresenter, routes it
     * back to this view and pre-subscribes it.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        this.liveRoom = liveRoom
        // 初始化全局消息
        globalPresenter = GlobalPresenter()
        globalPresenter!!.setRouter(this)
        globalPresenter!!.preSubscribe()
    }

    /**
     * Kept lateinit rather than nullable; getLiveRoom and isParentRoom turn the uninitialised
     * state into null or false.
     */
    private lateinit var liveRoom: LiveRoom

    override fun getLiveRoom(): LiveRoom? {
        return if (::liveRoom.isInitialized) liveRoom else null
    }

    override fun getRoomParam(): LiveSDKWithUI.LPRoomParam {
        return roomParam!!
    }

    /**
     * Three cases: with no room yet, the pre session value. In a parent room, the room's own
     * session string, or "0" when it is empty. Otherwise SESSION_SUF when TimeUtils.preSufCalendar
     * returns true for the class start and end times, and SESSION_PRE when it returns false.
     */
    override fun getSession(): String? {
        return if (getLiveRoom() == null) {
            LPConstants.LPSession.SESSION_PRE.session
        } else if (isParentRoom()) {
            if (TextUtils.isEmpty(getLiveRoom()!!.roomInfoData.getSession())) {
                "0"
            } else {
                getLiveRoom()!!.roomInfoData.getSession()
            }
        } else {
            if (TimeUtils.preSufCalendar(getLiveRoom()!!.clazzStartTime, getLiveRoom()!!.classEndTime)) {
                LPConstants.LPSession.SESSION_SUF.session
            } else {
                LPConstants.LPSession.SESSION_PRE.session
            }
        }
    }

    /**
     * Wires a view and presenter the same way showKeyBoardInput and showSavePicDialog do by hand:
     * the presenter routes back to this view, and the view receives the presenter.
     */
    protected fun <V : BaseView<P>, P : BasePresenter> bindVP(view: V, presenter: P) {
        presenter.setRouter(this)
        view.setPresenter(presenter)
    }

    /**
     * Builds a new player view on every call, configured as a SurfaceView with Fit aspect ratio
     * and kept out of the media-overlay Z order.
     */
    override fun getPresenterView(): LPPlayerView {
        val view = LPPlayerView(context)
        view.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW)
        view.setZOrderMediaOverlay(false)
        view.setAspectRatio(LPConstants.LPAspectRatio.Fit)
        return view
    }

    override fun setFullScreenView(view: View) {
        setRemoteView(view)
    }

    override fun notifyTeamworkMicrollPick() {
    }

    /**
     * Requires a business listener, which is told about the finish before the activity finishes.
     */
    override fun superFinish() {
        businessListeners!!.onSuperFinish(context as Activity)
        (context as Activity).finish()
    }

    override fun notifyTeamworkMicrollDownOrEnd() {
    }

    override fun hasGoodCourseConsultationListener(): Boolean {
        return false
    }

    override fun getClientType(): LiveSDKWithUI.LPClientType {
        return LiveSDKWithUI.LPClientType.Gaotu
    }

    /**
     * Requires setLiveRoom to have run.
     */
    override fun getShortcutReply(): Array<String> {
        return getLiveRoom()!!.shortcutReply
    }

    override fun isParentRoom(): Boolean {
        return if (::liveRoom.isInitialized) {
            liveRoom.isParentRoom
        } else {
            false
        }
    }

    /**
     * Returns horseRaceMsg from the room parameters, or an empty string before enterRoom.
     */
    override fun getPhoneNumber(): String {
        return if (roomParam != null) roomParam!!.horseRaceMsg else ""
    }

    override fun commonDataCallBack(data: JsonObject) {
        if (commonDataCallBackListeners != null) {
            commonDataCallBackListeners!!.onCommonDataCallBack(data)
        }
    }

    /**
     * Reports are dropped silently while no LiveRoom has been set.
     */
    override fun commonClickReport(params: HashMap<String, String>?) {
        if (getLiveRoom() != null) {
            getLiveRoom()!!.commonClickReport(params)
        }
    }

    override fun iframeLinkReportCallBack(iframeLinkReportInfo: String) {

        businessListeners?.let {
            it.iframeLinkReport(iframeLinkReportInfo)
        }
    }

    override fun setIsCanOpenMic(isCanOpenMic: Boolean) {
    }

    override fun onStudyRoomTypeChange(type: Int) {
    }

    override fun saveTeacherMediaStatus(model: IMediaModel) {
        globalPresenter!!.setTeacherMedia(model)
    }

    override fun userStageOption(lpResRoomStageModel: LPResRoomStageModel?, b: Boolean) {
    }

    override fun setIsRequestPermission() {
    }

    /**
     * Throws when enterRoom has not run or the user has no number.
     */
    override fun getEnterUserNumber(): String {
        return enterUser?.number!!
    }

    override fun startStudyRoomTimeCountDown(countDownSec: Long, fromOnLonely: Boolean) {
    }

    override fun studyRoomReport(eventId: String?) {
    }

    /**
     * The share button shows exactly when a share listener is registered, which navigateToShare
     * relies on.
     */
    override fun getVisibilityOfShareBtn(): Boolean {
        return shareListeners != null
    }

    /**
     * Forwards connectType and state to microllStateChange with room type 1 for a parent room and
     * 2 otherwise. For example, a student in a sub-room reports the parent's id as roomNumber, its
     * own id as subRoomNumber, and type 2. This needs the LiveRoom whenever a listener is set.
     */
    override fun goldCoinsIncrease(connectType: Int, state: Int) {
        businessListeners?.let {
            it.microllStateChange(
                context, connectType,
                roomNumber,
                subRoomNumber,
                if (getLiveRoom()!!.isParentRoom) 1 else 2,
                state
            )
        }
    }

    /**
     * Builds a query string without URL-encoding, and an empty user number becomes "0". For user
     * 42 in top-level room 100, width "320" and height "240", the result is
     * userNumber=42&subRoomNumber=100&roomNumber=100&role=student&client=android&iframeWidth=320&iframeHeight=240&type=live.
     * A null width or height is written as the text null.
     */
    override fun getIFramePublicParams(width: String?, height: String?): String {
        val number = enterUser!!.number
        return "userNumber=" + (if (TextUtils.isEmpty(number)) "0" else number) + "&subRoomNumber=" + subRoomNumber +
                "&roomNumber=" + roomNumber +
                "&role=" + "student" + "&client=android&iframeWidth=" + width + "&iframeHeight=" + height + "&type=" + "live"
    }

    override fun iframeLinkReport(infoType: String?) {
        if (globalPresenter != null) {
            globalPresenter!!.linkReport(infoType, "")
        }
    }

    /**
     * Only when a business listener exists, this builds an "open" operation for the key. Its
     * profiledWidth is the left layout's right margin, so layoutParamsLeft must already be set.
     */
    override fun navigateToCommendIFrameOperation(operationkey: String) {

        businessListeners?.let {
            val commendModel = LPCommendModel().also {
                it.key = operationkey
                it.operation = "open"
                it.profiledWidth = layoutParamsLeft!!.rightMargin
            }
            businessListeners!!.doCommondIFrameOperation(context, commendModel)
        }
    }

    override fun navigateToEmojiInput() {
    }

    override fun navigateToSetting() {
    }

    /**
     * Requires a share listener, and a null share list stops before any dialog appears.
     * setShareList is called once for the check and again for the dialog. After showing the
     * dialog, the click is reported through the hubble manager with a fixed event id.
     */
    override fun navigateToShare() {
        if (shareListeners!!.setShareList() == null) {
            return
        }
        val shareDialog = LPShareDialog.newInstance(shareListeners!!.setShareList())
        shareDialog.setListener { i -> shareListeners!!.onShareClicked(context, i) }
        showDialogFragment(shareDialog)
        getLiveRoom()!!.hubbleManager.onClickReport("6477689007925248")
    }

    override fun getGroupMap(): LPGroupMapModel? {
        return if (getLiveRoom() != null) getLiveRoom()!!.groupMap else null
    }

    override fun refreshRoom() {
        showMessage("刷新成功")
    }

    /**
     * Runs once video size information is known and hides both the subclass loading view and the
     * wait loading.
     */
    override fun resizeFullScreenWaterMark(lpVideoSizeModel: LPVideoSizeModel) {
        dismissLoading(lpVideoSizeModel)
        dismissWaitLoading()
    }

    /**
     * The screen is cleared only when a listener is present to take the ranking list.
     */
    override fun chooseRankingList() {
        if (businessListeners != null) {
            clearScreen()
            businessListeners!!.chooseRankingList()
        }
    }

    /**
     * Null or empty messages are ignored, so callers need not check before calling.
     */
    override fun showMessage(message: String?) {
        if (TextUtils.isEmpty(message)) return
        UIToastUtil.showToast(context, message)
    }

    override fun showMessageTeacherEnterRoom() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "进入了" + context.getString(R.string.lp_override_classroom))
        teacherInOrOut(true)
    }

    /**
     * Besides the toast, this enters the teacher-left wait state and calls removeStartTalk before
     * teacherInOrOut(false). The enter path only toasts and calls teacherInOrOut(true).
     */
    override fun showMessageTeacherExitRoom() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "离开了" + context.getString(R.string.lp_override_classroom))
        showWaitLoading(LPConstants.WaitType.Teacher_Leave_Class)
        removeStartTalk()
        teacherInOrOut(false)
    }

    /**
     * The class start text is substituted into the live_message_le format string;
     * showMessageClassEnd does the same with the end text.
     */
    override fun showMessageClassStart() {
        showMessage(context.getString(R.string.live_message_le, context.getString(R.string.lp_override_class_start)))
    }

    override fun showMessageTeacherOpenAudio() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了音频")
    }

    override fun showMessageTeacherOpenVideo() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了视频")
    }

    override fun showMessageTeacherOpenAV() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了音视频")
    }

    override fun showMessageTeacherCloseAV() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了音视频")
    }

    override fun showMessageTeacherCloseAudio() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了音频")
    }

    override fun showMessageTeacherCloseVideo() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了视频")
    }

    override fun showMessageClassEnd() {
        showMessage(context.getString(R.string.live_message_le, context.getString(R.string.lp_override_class_end)))
    }

    /**
     * Requires setLiveRoom to have run; the current user's type is read twice.
     */
    override fun isTeacherOrAssistant(): Boolean {
        return getLiveRoom()!!.currentUser.type == LPConstants.LPUserType.Teacher
                || getLiveRoom()!!.currentUser.type == LPConstants.LPUserType.Assistant
    }

    /**
     * Fills the shared map with info_type and the current time in epoch milliseconds, then passes
     * it on. Like commonClickReport, nothing is sent before a LiveRoom exists.
     */
    override fun clickReport(infoType: String) {
        reportParams.clear()
        reportParams["info_type"] = infoType
        reportParams["time"] = Date().time.toString()
        commonClickReport(reportParams)
    }

    abstract fun teacherInOrOut(isIn: Boolean)

    /**
     * Defaults to false before enterRoom.
     */
    override fun isGoneMarkDot(): Boolean {
        return if (roomParam != null) {
            roomParam!!.isGoneMarkDot
        } else false
    }

    override fun showExit() {
        if (exitListeners != null) {
            exitListeners!!.exit()
        }
    }

    /**
     * Passes type and msg as arguments under input_type and input_msg. Because showDialogFragment
     * tags by class name, a request made while the input dialog is still registered is ignored.
     */
    override fun showKeyBoardInput(type: LPConstants.InputType?, msg: String) {
        val keyboardInputDialog = FixIssueKeyBoardInputDialogFragment()
        val keyboardInputPresenter = KeyboardInputPresenter(keyboardInputDialog)
        val bundle = Bundle()
        bundle.putSerializable("input_type", type)
        bundle.putString("input_msg", msg)
        keyboardInputDialog.arguments = bundle
        keyboardInputPresenter.setRouter(this)
        keyboardInputDialog.setPresenter(keyboardInputPresenter)
        showDialogFragment(keyboardInputDialog)
    }

    override fun changeExtension(extension: LPChatExtension?) {
        if (::liveRoom.isInitialized) {
            liveRoom.changeExtension(extension)
        }
    }

    override fun changeCameraStatus(isOpen: Boolean) {
    }

    override fun isOpenCamera(): Boolean {
        return false
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false, so the caller has to act again from the activity's
     * result for codePermissionCamera.
     */
    override fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.CAMERA),
                    codePermissionCamera)
            return false
        }
    }

    /**
     * On API 21 and below, storage is treated as granted without checking. Above that, it behaves
     * like the camera check, using codePermissionExternalStorage.
     */
    override fun checkStoragePermissions(): Boolean {
        //缺少读写权限
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        codePermissionExternalStorage)
                return false
            }
            return true
        }
        return true
    }

    /**
     * Same pattern as the camera check, with RECORD_AUDIO and codePermissionMic.
     */
    override fun checkMicPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    codePermissionMic)
            return false
        }
    }

    /**
     * With mic permission, this starts publishing if needed and attaches audio; without it, only
     * the permission request goes out. rePlaySetBuffer runs in both cases, and the method needs
     * liveRoom to be set.
     */
    override fun attachLocalAudio() {
        if (checkMicPermission()) {
            if (!liveRoom.recorder.isPublishing) {
                liveRoom.recorder.publish()
            }
            liveRoom.recorder.attachAudio()
        }
        liveRoom.player.rePlaySetBuffer()
    }

    override fun addStudyCoin(studyCoin: Int, lessonNumber: String?, userNumber: String?) {

    }

    override fun showStreamDebugPanel() {

    }

    override fun showPureForbidMessage(content: String?) {
    }

    override fun showHuiyinDebugPanel() {
    }

    override fun notifyStreamStatus(isShow: Boolean) {
    }

    override fun checkPermissionGuide() {

    }

    override fun checkCameraMicPermissionStatus() {
    }

    /**
     * Any type other than codePermissionCamera shows the mic message, and the single button only
     * dismisses the dialog.
     */
    protected fun showSystemSettingDialog(type: Int) {
        MaterialDialog.Builder(context)
                .title(R.string.live_sweet_hint)
                .content(if (type == codePermissionCamera) R.string.live_no_camera_permission else R.string.live_no_mic_permission)
                .positiveText(R.string.live_quiz_dialog_confirm)
                .positiveColor(ContextCompat.getColor(context, R.color.live_blue))
                .onPositive(MaterialDialog.SingleButtonCallback { materialDialog, dialogAction -> materialDialog.dismiss() })
                .canceledOnTouchOutside(true)
                .build()
                .show()
    }

    /**
     * Disables and then re-enables the NotificationService component; DONT_KILL_APP keeps the app
     * process alive across both changes.
     */
    @SuppressLint("ObsoleteSdkInt")
    protected fun reStartNotificationListenerService(context: Context) {
        val packageManager = context.packageManager ?: return
        packageManager.setComponentEnabledSetting(ComponentName(context, NotificationService::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        packageManager.setComponentEnabledSetting(ComponentName(context, NotificationService::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }

    /**
     * The secure setting lists enabled listeners as colon-separated flattened component names. The
     * method returns true if any entry belongs to this package; for example, "a.b/.X:com.app/.Svc"
     * checked for package com.app yields true. Entries that do not parse are skipped, and an empty
     * setting gives false.
     */
    @SuppressLint("ObsoleteSdkInt")
    protected fun isNotificationListenersEnabled(context: Context?): Boolean {
        if (context == null) return false
        val pkgName = context.packageName
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Does nothing below API 18, the level where notification listener services first exist.
     */
    @SuppressLint("ObsoleteSdkInt")
    protected fun setIsOpenNotification(isAllow: Boolean) {
        if (Build.VERSION.SDK_INT < 18) {
            return
        }
        NotificationService.setIsAllowNotification(isAllow)
    }

    override fun setBrushAuthInfo(lpResRoomBrushAuthInfo: LPResRoomBrushAuthInfo?) {
    }

    override fun setDrawBoard(lpResRoomBrushAuthInfo: LPResRoomBrushAuthInfo) {
    }

    override fun realSaveBmpToFile(bmpArray: ByteArray) {
        saveImageToGallery(bmpArray)
    }

    /**
     * Works on a new thread. It decodes the bytes and writes them as a JPEG named by the current
     * milliseconds into bjhl_lp_image under external storage, inserts the file into MediaStore,
     * broadcasts a media-scanner request, and finally shows the path in a toast on the UI thread.
     */
    private fun saveImageToGallery(bmpArray: ByteArray) {
        Thread(Runnable {
            // 首先保存图片
            val appDir = File(Environment.getExternalStorageDirectory(), "bjhl_lp_image")
            if (!appDir.exists()) {
                appDir.mkdir()
            }
            val millis = System.currentTimeMillis()
            val fileName = millis.toString() + ".jpg"
            val file = File(appDir, fileName)
            val filePath = file.absolutePath

            try {
                // Decoding and re-encoding at quality 100 means the saved file is a JPEG whatever
                // format the incoming bytes used.
                val bitmap = BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.size)
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A failed write ends the thread here, so no gallery insert, broadcast or toast
                // follows.
                return@Runnable
            }

            // 然后将保存的图片添加到媒体库中
            try {
                // If the file is not found here, the error is only logged, and the broadcast and
                // toast still run.
                MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, fileName, null)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // 最后通知图库更新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))

            (context as Activity).runOnUiThread {
                Toast.makeText(context, "图片保存在" + filePath, Toast.LENGTH_LONG).show()
            }
        }).start()
    }

    /**
     * The presenter is given the image bytes and routes back to this view; the dialog is shown
     * under the one-per-class rule of showDialogFragment.
     */
    override fun showSavePicDialog(array: ByteArray) {
        val fragment = ChatSavePicDialogFragment()
        val presenter = ChatSavePicDialogPresenter(array)
        presenter.setRouter(this)
        fragment.setPresenter(presenter)
        showDialogFragment(fragment)
    }

    /**
     * Closes every stream keyed in the player's chmUserStream map, using each key's string form as
     * the stream id. It does nothing before setLiveRoom.
     */
    override fun closeAllPlayingAV() {
        if (liveRoomIsInit()) {
            if (liveRoom.player != null) {
                for (streamId in liveRoom.player.chmUserStream.keys) {
                    liveRoom.player.playAVClose(streamId.toString())
                }
            }
        }
    }

    /**
     * Destroys the global presenter if there is one and quits the room only if it was set, so it
     * can be called before setLiveRoom. Subclasses may override it.
     */
    open fun release() {
        globalPresenter?.destroy()
        if (::liveRoom.isInitialized) {
            liveRoom.quitRoom()
        }
    }

}
