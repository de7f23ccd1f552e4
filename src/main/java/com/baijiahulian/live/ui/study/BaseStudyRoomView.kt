/*
 * Base FrameLayout for a study-room screen that implements the live-room router, holding the entry
 * parameters, asking for runtime permissions, hosting fragments and dialogs, and giving default
 * answers to most router callbacks. enterRoom stores the room id, sign, partner id, user and room
 * param and then hands off to the subclass's showLoading. setLiveRoom must run before
 * navigateToMain, because it sets the LiveRoom and creates the GlobalPresenter that navigateToMain
 * later subscribes. Permission results come back through the request codes declared below, and
 * subclasses learn the outcome through the abstract granted and denied hooks. release destroys the
 * presenter and quits the room, and most remaining overrides are empty or return false, null or an
 * empty string.
 */
package com.baijiahulian.live.ui.study

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.Window
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.baijiahulian.live.ui.mentoring.selfvideo.PermissionGuideDialog
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.valravia.android.zenberix_network.utils.OkUtils
import com.google.gson.JsonObject
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.LPChatExtension
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.models.imodels.IMediaModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import com.zenberix.wzzbvideoplayer.util.DeviceInfoUtil
import com.zenberix.livecore.wrapper.impl.LPPlayerView

import java.text.SimpleDateFormat
import java.util.HashMap

abstract class BaseStudyRoomView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), LiveRoomRouterListener {

    /**
     * Request codes passed to ActivityCompat.requestPermissions. The activity's result callback
     * receives the same number, so the four values must stay distinct to tell camera (1), storage
     * (2), mic (3) and combined camera plus mic (4) apart.
     */
    private val codePermissionCamera = 1
    private val codePermissionExternalStorage = 2
    private val codePermissionMic = 3
    private val codePremissionCameraMic = 4
    /**
     * Written by enterRoom. roomParam is set nowhere else, so getRoomParam and the message-input
     * navigations, which use !!, throw if enterRoom has not run.
     */
    private var sign: String? = null
    private var roomId: Long? = null
    private var partnerId: String? = null
    private var enterUser: LiveSDKWithUI.LiveRoomUserModel? = null
    private var roomParam: LiveSDKWithUI.LPRoomParam? = null
    /**
     * Starts false and is set true at the end of every navigateToMain, so onStudyRoomTypeChange(0)
     * runs only on the first call and not when the room is entered again.
     */
    private var isFirstEnterRoom = false
    /**
     * Built once, on the first getILiveWebServer call, from the application context and the SDK
     * deploy type. Later calls return that same instance.
     */
    private val liveWebServer: ILiveWebServer by lazy {
        val liveWebServer = ILiveWebServer()
        liveWebServer.init(context.applicationContext, LiveSDK.getDeployType())
        liveWebServer
    }
    /**
     * Null until setLiveRoom creates it. Calls made through ?. before then are skipped.
     */
    var globalPresenter: GlobalPresenter? = null
    /**
     * getLiveRoom, isTeacherOrAssistant and startStudyRoomTimeCountDown read this directly and
     * throw UninitializedPropertyAccessException before setLiveRoom. closeAllPlayingAV, onPause
     * and release check isInitialized first.
     */
    private lateinit var liveRoom: LiveRoom



    protected fun getSign(): String? {
        return sign
    }

    protected fun setSign(sign: String?) {
        this.sign = sign
    }

    protected fun getRoomId():Long ? {
        return roomId
    }

    protected fun setRoomId(roomId: Long?) {
        this.roomId = roomId
    }

    protected fun getPartnerId():String ? {
        return partnerId
    }

    protected fun setPartnerId(partnerId: String?) {
        this.partnerId = partnerId
    }

    protected fun getEnterUser(): LiveSDKWithUI.LiveRoomUserModel? {
        return enterUser
    }

    protected fun setEnterUser(enterUser: LiveSDKWithUI.LiveRoomUserModel?) {
        this.enterUser = enterUser
    }


    /**
     * Expose the request codes so subclasses can match them in their permission-result handling.
     */
    protected fun getCodePermissionCamera(): Int {
        return codePermissionCamera
    }

    protected fun getCodePermissionExternalStorage(): Int {
        return codePermissionExternalStorage
    }

    protected fun getCodePermissionMic(): Int {
        return codePermissionMic
    }

    protected fun getCodePremissionCameraMic(): Int {
        return codePremissionCameraMic
    }

    /**
     * The cast means that any IUserModel other than LiveSDKWithUI.LiveRoomUserModel throws
     * ClassCastException before anything is shown. The stored values are then handed to
     * showLoading.
     */
    fun enterRoom(roomId: Long, sign: String, partnerId: String?,
                  enterUser: IUserModel, roomParam: LiveSDKWithUI.LPRoomParam) {
        this.roomId = roomId
        this.sign = sign
        this.partnerId = partnerId
        this.enterUser = enterUser as LiveSDKWithUI.LiveRoomUserModel
        this.roomParam = roomParam
        showLoading(roomId, sign, partnerId, enterUser)
    }

    /**
     * Reached through setFullScreenView, which forwards its view here.
     */
    protected abstract fun setRemoteView(view: View)

    protected abstract fun onLiveRoomLaunchSuccess()

    protected abstract fun showLoading(roomId: Long, sign: String, partnerId: String?, enterUser: LiveSDKWithUI.LiveRoomUserModel)

    /**
     * Called from resizeFullScreenWaterMark together with dismissWaitLoading.
     */
    protected abstract fun dismissLoading()

    /**
     * Receives a permission request code, for example codePermissionCamera (1) when the camera
     * probe in checkCameraPermission fails.
     */
    abstract fun showSystemSettingDialog(type:Int)

    /**
     * checkCameraMicPermissionStatus calls the mic and camera hooks for permissions that are
     * already granted, and calls onCameraPermissionDenied when the camera probe fails.
     * checkCameraPermission also calls onCameraPermissionDenied.
     */
    abstract fun onMicPermissionGranted()

    abstract fun onMicPermissionDenied()

    abstract fun onCameraPermissionGranted()

    abstract fun onCameraPermissionDenied()

    abstract fun reMeasureInteract()

    /**
     * Does nothing when the context is not a FragmentActivity. commitAllowingStateLoss avoids an
     * exception after onSaveInstanceState, but the transaction may then be lost if the activity is
     * restored.
     */
    protected fun addFragment(fragment: Fragment, id:Int, tag:String) {
        if (context is FragmentActivity) {
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            transaction.add(id,fragment,tag).commitAllowingStateLoss()
        }
    }

    /**
     * Returns null when the context is not a FragmentActivity or when no fragment carries the tag.
     */
    protected fun findFragment(tag: String) : Fragment? {
        var fragment : Fragment? = null
        if (context is FragmentActivity) {
            fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
        }
        return fragment
    }

    /**
     * The transaction is committed only when a fragment with the tag exists. Otherwise it is
     * dropped unused.
     */
    protected fun removeFragment(tag: String) {
        if (context is FragmentActivity) {
            val fragment = findFragment(tag)
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            if (fragment != null) {
                transaction.remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Deduplicates by class simple name as well as by isAdded. For example, opening the emoji
     * input while the message input is open adds nothing, because both are MessageSentFragment.
     */
    protected open fun showDialogFragment(dialogFragment: BaseDialogFragment) {
        if (context is FragmentActivity) {
            if (!dialogFragment.isAdded && (context as FragmentActivity).supportFragmentManager.findFragmentByTag(dialogFragment.javaClass.simpleName) == null) {
                val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                transaction.add(dialogFragment, dialogFragment.javaClass.simpleName)
                        .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Order after launch: subclass success hook, report, countdown, presenter subscription, then
     * the first-entry room-type change. The countdown reads liveRoom, so setLiveRoom must have
     * run.
     */
    override fun navigateToMain() {
        onLiveRoomLaunchSuccess()
        studyRoomReport("6431486634584064")
        startStudyRoomTimeCountDown()
        globalPresenter?.subscribe()
        if (!isFirstEnterRoom) {
            onStudyRoomTypeChange(0)
        }
        isFirstEnterRoom = true
    }

    /**
     * Returns false straight after requesting, and the user's answer arrives later in the
     * activity's result callback with code 1.
     */
    override fun checkCameraPermission(): Boolean {
        val permissionCheckCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), codePermissionCamera)
            return false
        } else {
            // vivo/OPPO 且 SDK <= 23 时，通过实际打开相机来检测权限
            if (("vivo" == DeviceInfoUtil.getDeviceBrand() || "OPPO" == DeviceInfoUtil.getDeviceBrand()) && Build.VERSION.SDK_INT <= 23) {
                // If opening the camera throws, the permission counts as denied. The settings
                // dialog and the denied hook are posted to the UI thread. If Camera.open() returns
                // null because there is no camera, release is skipped and true is returned.
                try {
                    Camera.open()?.release()
                } catch (e: Exception) {
                    OkUtils.runOnUiThread { run {
                        showSystemSettingDialog(codePermissionCamera)
                        onCameraPermissionDenied()
                    } }
                    return false
                }
            }
            return true
        }
    }

    override fun checkStoragePermissions():Boolean {
        // At API 21 and below the permission is granted at install, so this returns true without requesting anything.
        if (Build.VERSION.SDK_INT > 21) {
            // Above API 21 the method returns false after requesting, and the answer arrives with
            // code 2.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), codePermissionExternalStorage)
                return false
            }else {
                return true
            }
        }
        return true
    }

    /**
     * Same pattern as the camera check with code 3, but with no device-brand probe.
     */
    override fun checkMicPermission(): Boolean {
        val permissionMic = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        if (permissionMic != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO), codePermissionMic)
            return false
        } else {
            return true
        }
    }

    /**
     * The picture fragment's presenter routes back to this view. A second open while one picture
     * fragment is showing is ignored by showDialogFragment.
     */
    override fun showBigChatPic(url: String?) {
        showDialogFragment(ChatPictureViewFragment.newInstance(url).apply {
            setPresenter(ChatPictureViewPresenter().also {
                it.setRouter(this@BaseStudyRoomView)
            })
        })
    }

    override fun getClientType(): LiveSDKWithUI.LPClientType {
        return LiveSDKWithUI.LPClientType.Gaotu
    }

    /**
     * Throws NullPointerException when enterRoom has not stored a user or the user's number is
     * null. getPhoneNumber behaves the same way.
     */
    override fun getEnterUserNumber(): String {
        return getEnterUser()?.number!!
    }

    override fun getSession(): String {
        return LPConstants.LPSession.SESSION_MAIN.session
    }

    /**
     * Needs enterRoom to have set roomParam. In this base class getEmojiMap always returns null,
     * so getEmojiList is always called, and it is empty here. Subclasses must override both for
     * the fetch to happen.
     */
    override fun navigateToMessageInput() {
        showDialogFragment(MessageSentFragment.newInstance().apply {
            canSentImage = roomParam!!.canSendImage
            setPresenter(MessageSendPresenter(this@apply).also {
                it.setRouter(this@BaseStudyRoomView)
            })
        })
        if (getEmojiMap() == null || getEmojiMap()!!.isEmpty()) {
            getEmojiList()
        }
    }

    /**
     * Same as navigateToMessageInput, except that the fragment opens in emoji mode.
     */
    override fun navigateToEmojiInput() {
        showDialogFragment(MessageSentFragment.newInstance().apply {
            canSentImage = roomParam!!.canSendImage
            setIsEmojiInput(true)
            setPresenter(MessageSendPresenter(this@apply).also {
                it.setRouter(this@BaseStudyRoomView)
            })
        })
        if (getEmojiMap() == null || getEmojiMap()!!.isEmpty()) {
            getEmojiList()
        }
    }

    /**
     * Null or empty messages are dropped, so no blank toast appears.
     */
    override fun showMessage(message: String?) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        UIToastUtil.showToast(context, message)
    }

    override fun getPhoneNumber(): String? {
        return getEnterUser()?.number!!
    }

    /**
     * The dialog cannot be cancelled and has no title. Its OK button only starts
     * checkCameraPermission, whose return value is ignored, so the outcome comes back through the
     * permission callbacks.
     */
    override fun checkPermissionGuide() {
        PermissionGuideDialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setClickListener(object : PermissionGuideDialog.ButtonClickListener {
                override fun ok() {
                    checkCameraPermission()
                }
            })
        }
            .show()
    }

    override fun getILiveWebServer(): ILiveWebServer {
        return liveWebServer
    }

    /**
     * Compares the current user's type with Teacher and with Assistant. Needs setLiveRoom to have
     * run.
     */
    override fun isTeacherOrAssistant(): Boolean {
        return getLiveRoom().currentUser.type == LPConstants.LPUserType.Teacher || getLiveRoom().currentUser.type == LPConstants.LPUserType.Assistant
    }

    /**
     * Closes playback for every key in the player's user-stream map, passing each key's string
     * form to playAVClose.
     */
    override fun closeAllPlayingAV() {
        if (this::liveRoom.isInitialized) {
            if (liveRoom.player != null) {
                val keys = liveRoom.player.chmUserStream.keys
                keys.forEach {
                    liveRoom.player.playAVClose(it.toString())
                }
            }
        }
    }

    override fun getLiveRoom(): LiveRoom {
        return liveRoom
    }

    /**
     * Each call replaces globalPresenter with a new one wired to this router and already
     * preSubscribed. The full subscribe happens later, in navigateToMain.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        this.liveRoom = liveRoom
        globalPresenter = GlobalPresenter().apply {
            router = this@BaseStudyRoomView
            preSubscribe()
        }
    }

    override fun getRoomParam(): LiveSDKWithUI.LPRoomParam {
        return roomParam!!
    }

    /**
     * Returns a new view on every call. It is a surface view with media-overlay Z order, so it
     * draws above the window's other surface views, and its content is fitted without cropping.
     */
    override fun getPresenterView(): LPPlayerView {
        return LPPlayerView(context).apply {
            viewType = LPConstants.LPVideoViewType.SURFACE_VIEW
            setZOrderMediaOverlay(true)
            aspectRatio = LPConstants.LPAspectRatio.Fit
        }
    }

    override fun getShortcutReply(): Array<String> {
        return getLiveRoom().shortcutReply
    }

    /**
     * Permissions that are already granted fire their hooks at once, and missing ones are gathered
     * into a single request with code 4. Example: mic granted and camera missing gives
     * onMicPermissionGranted now and a request for CAMERA only. A missing mic is requested here,
     * and onMicPermissionDenied is not called.
     */
    override fun checkCameraMicPermissionStatus() {
        val requestList = ArrayList<String>()
        val permissionMic = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        if (permissionMic == PackageManager.PERMISSION_GRANTED) {
            onMicPermissionGranted()
        } else {
            requestList.add(Manifest.permission.RECORD_AUDIO)
        }
        val permissionCheckCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            requestList.add(Manifest.permission.CAMERA)
        } else {
            // On the listed brands at API 23 or below, a granted camera is confirmed by opening
            // it. A failure calls onCameraPermissionDenied and does not add CAMERA to the request.
            if (("vivo" == DeviceInfoUtil.getDeviceBrand() || "OPPO" == DeviceInfoUtil.getDeviceBrand()) && Build.VERSION.SDK_INT <= 23) {
                var camera: Camera? = null
                var denied = false
                try {
                    camera = Camera.open()
                } catch (e: Exception) {
                    denied = true
                    onCameraPermissionDenied()
                } finally {
                    // finally also runs after the catch, so the denied flag keeps
                    // onCameraPermissionGranted from following a failed open.
                    if (!denied) {
                        camera?.release()
                        onCameraPermissionGranted()
                    }
                }
            } else {
                onCameraPermissionGranted()
            }
        }
        if (requestList.isNotEmpty()) {
            requestCameraMicPermission(requestList.toTypedArray())
        }
    }

    /**
     * A null array requests nothing. Otherwise the whole array goes out in one request with the
     * combined code.
     */
    private fun requestCameraMicPermission(requestList: Array<String>?) {
        if (requestList != null) {
            ActivityCompat.requestPermissions(context as Activity, requestList, getCodePremissionCameraMic())
        }
    }

    /**
     * Each video-size report hides both loading overlays. No watermark is resized here.
     */
    override fun resizeFullScreenWaterMark(lpVideoSizeModel: LPVideoSizeModel) {
        dismissLoading()
        dismissWaitLoading()
    }

    /**
     * Detaches local video only if it is attached. Nothing in this class attaches it again.
     */
    fun onPause() {
        if (this::liveRoom.isInitialized) {
            if (liveRoom.recorder != null) {
                if (liveRoom.recorder.isVideoAttached) {
                    liveRoom.recorder.detachVideo()
                }
            }
        }
    }

    /**
     * Destroys the presenter before quitting the room. globalPresenter keeps its reference
     * afterwards.
     */
    open fun release() {
        globalPresenter?.destroy()
        if (this::liveRoom.isInitialized) {
            liveRoom.quitRoom()
        }
    }

    /**
     * Most callbacks from here on are empty or return false, null or an empty string, so a
     * subclass overrides only the features its screen shows.
     */
    override fun getGroupMap(): LPGroupMapModel? {return null}

    override fun setBrushAuthInfo(lpResRoomBrushAuthInfo: LPResRoomBrushAuthInfo?) {}

    override fun doHandleErrorNothing() {}

    override fun sendVideoSnap(bitmap1: Bitmap?) {}

    override fun realSaveBmpToFile(bmpArray: ByteArray?) {}

    override fun showSavePicDialog(bmpArray: ByteArray?) {}

    override fun dismissAnnouncementNotice() {}

    override fun doReEnterRoom() {}

    override fun showKeyBoardInput(type: LPConstants.InputType?, msg: String?) {}

    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {}

    override fun isClearScreen() {}

    override fun showMarkOption() {}

    override fun markDotSuccess() {}

    override fun isOpenCamera(): Boolean {return false}

    override fun relocateVideoFragment() {}

    override fun removeStartTalk() {}

    override fun removeFullScreenView() {}

    /**
     * The only full-screen entry point here, and it forwards the view to the subclass's
     * setRemoteView.
     */
    override fun setFullScreenView(view: View) {
        setRemoteView(view)
    }


    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {}

    override fun setIsRequestPermission() {}

    override fun changeDNDModeStatus(isOpen: Boolean) {}

    override fun getIsOpenStartTalk(): Boolean {return false}

    override fun getVisibilityOfShareBtn(): Boolean {return false}

    override fun showMicrophoneHint(msg: String?) {
    }

    override fun showHuiyinDebugPanel() {

    }

    override fun showStreamDebugPanel() {

    }

    override fun onEyeCareStateChange(isOpen: Boolean) {
    }

    override fun refreshRoom() {

    }

    /**
     * Open and empty, so subclasses choose how a network error is shown.
     */
    open  fun showNetError(title: String, error: LPError) {
    }

    override fun showError(error: LPError?) {

    }

    override fun isParentRoom(): Boolean {
        return false
    }

    override fun changeExtension(extension: LPChatExtension?) {

    }

    override fun goldCoinsIncrease(connectType: Int, state: Int) {

    }

    override fun isGoneMarkDot(): Boolean {
        return false
    }

    override fun navigateToCommendIFrameOperation(operationKey: String?) {

    }

    /**
     * 上下麦
     */
    override fun roomMicrollStart(rollingType: Int, microllId: String?) {

    }

    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel?) {

    }

    override fun notifyTeamworkMicrollPick() {

    }

    override fun notifyTeamworkMicrollDownOrEnd() {

    }

    override fun userActiveMicrollStart(mediaModels: LPMicrollActiveUserModel?) {

    }

    override fun iFrameOperation(operationModel: LPJsonModel) {

    }

    override fun notifyStartTimeCountDown() {

    }

    override fun showClassStartTimeCountDown(startTime: Long, isClassTeacher: Boolean) {
    }

    /**
     * The end time is parsed at minute resolution in the device's default time zone and converted
     * to seconds, matching the server timestamp, which is in seconds. Example: end 10:30, server
     * time 10:00 gives a 1800-second countdown. An end time not later than now starts nothing.
     */
    open fun startStudyRoomTimeCountDown() {
        val parse = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(liveRoom.classEndTime)
        val classEndTimeStamp = parse.time / 1000
        val nowTimeStamp = liveRoom.roomInfoData.getJSInfoRS().timestamp // 单位s
        if (classEndTimeStamp > nowTimeStamp) {
            globalPresenter?.startStudyRoomTimeCountDown(classEndTimeStamp - nowTimeStamp)
        }
    }

    override fun sendResultMsg(msg: String?) {

    }

    override fun commonDataCallBack(data: JsonObject?) {

    }

    /**
     * Returns an empty string whatever the width and height are.
     */
    override fun getIFramePublicParams(width: String?, height: String?): String {
        return ""
    }

    override fun showClassSwitch(open: Boolean) {
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel?) {

    }

    override fun notifyCloudRecordBroadcastStatusChange(status: Boolean) {

    }

    override fun notifyNextStageChange() {

    }

    override fun onCastScreen() {

    }

    override fun startTalkOperation(lpJsonModel: LPJsonModel?) {

    }

    override fun iframeLinkReportCallBack(iframeLinkReportInfo: String?) {

    }

    override fun chatOption(chatIsOpen: Boolean) {

    }

    override fun iframeLinkReport(infoType: String?) {

    }

    override fun commonClickReport(mutableMap: HashMap<String, String>?) {

    }

    override fun clickReport(infoType: String?) {

    }

    override fun onFeedbackClick() {

    }

    override fun navigateToAnnouncement() {

    }

    override fun navigateToShare() {

    }

    override fun navigateToMenu(isClearScreen: Boolean) {

    }

    override fun hasGoodCourseConsultationListener(): Boolean {
        return false
    }

    override fun navigateToSetting() {

    }

    override fun getEmojiList() {

    }

    override fun setDrawBoard(lpResRoomBrushAuthInfo: LPResRoomBrushAuthInfo?) {

    }

    override fun attachLocalAudio() {
    }

    override fun showDebugBtn() {
    }

    /**
     * Always null here, which makes both message-input navigations call getEmojiList.
     */
    override fun getEmojiMap(): MutableMap<String, LiveSDKWithUI.Sticker>? {return null}

    override fun snapshot(path: String?) {

    }

    override fun showPureForbidMessage(msg: String?) {

    }

    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
    }

    override fun showMessageTeacherOpenVideo() {
    }

    override fun showMessageTeacherCloseVideo() {
    }

    override fun showMessageTeacherOpenAudio() {
    }

    override fun showMessageTeacherCloseAudio() {
    }

    override fun showMessageClassStart() {
    }

    override fun showMessageTeacherOpenAV() {
    }

    override fun showMessageTeacherCloseAV() {
    }

    override fun showMessageClassEnd() {
    }

    override fun saveTeacherMediaStatus(model: IMediaModel?) {

    }
}
