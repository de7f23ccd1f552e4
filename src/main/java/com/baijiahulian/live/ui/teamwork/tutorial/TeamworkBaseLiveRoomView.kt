/*
 * Hosts a live classroom view that routes user actions to fragments, dialogs, permission requests,
 * reports and listeners supplied by the embedding app. Subclasses provide the abstract hooks for
 * remote video, loading states and teacher presence, and the router callbacks here call those
 * hooks. Dialog and fragment helpers go through the host FragmentActivity's
 * supportFragmentManager, so the view's context must be that activity. `setLiveRoom` must run
 * before methods that use `globalPresenter`, and `teamWorkLiveRoom` and the listener fields must
 * be assigned before the callbacks that dereference them. Saving an image runs on a worker thread
 * and reports back through the activity's UI thread.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.DialogAction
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
 * Base view for a teamwork classroom. Many router callbacks are empty bodies that subclasses can
 * override, and the abstract hooks give each subclass its own video and loading behaviour.
 */
abstract class TeamworkBaseLiveRoomView : FrameLayout, LiveRoomRouterListener {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    /**
     * With the default argument, a call that passes only a context and an attribute set matches
     * the two-argument constructor above. This constructor is reached when a style is given or the
     * attribute set is null.
     */
    constructor(context: Context, attributeSet: AttributeSet?, style: Int = 0) : super(context, attributeSet, style)

    protected var sign: String? = null
    protected var partnerId: String? = null

    // layout params (caculate left or right)
    var layoutParamsLeft: RelativeLayout.LayoutParams? = null
        protected set
    var layoutParamsRight: RelativeLayout.LayoutParams? = null
        protected set
    protected var supportBackgroundAudios: LiveSDKWithUI.LPSupportBackgroundAudio? = null
    var businessListeners: LiveSDKWithUI.LPBusinessListener? = null
        protected set

    private var isFirstEnterRoom: Boolean = false

    protected var roomId: Long? = null
    var teamWorkLiveRoom: LiveRoom? = null
        protected set
    protected var teamWorkRoomParam: LiveSDKWithUI.LPRoomParam? = null
    protected var enterUser: LiveSDKWithUI.LiveRoomUserModel? = null
    protected var exitListeners: OnExitListener? = null
    protected var shareListeners: LiveSDKWithUI.LPShareListener? = null
    protected var commonDataCallBackListeners: LiveSDKWithUI.CommonDataCallBackListener? = null
    protected var enterRoomConflictListeners: LiveSDKWithUI.RoomEnterConflictListener? = null
    /**
     * One map is reused by every `clickReport` call and cleared first, so each report carries only
     * that call's keys.
     */
    private val reportParams = HashMap<String, String>()
    /**
     * Request codes passed to `requestPermissions`, so the activity's result callback can tell the
     * requests apart: 1 camera, 2 storage, 3 mic, 4 camera plus mic. `showSystemSettingDialog`
     * also compares its type against the camera code.
     */
    protected val codePermissionCamera = 1
    protected val codePermissionExternalStorage = 2
    protected val codePermissionMic = 3
    protected val codePremissionCameraMic = 4
    /**
     * Created and wired in `setLiveRoom` and destroyed in `release`. Callers that use `!!` on it
     * need `setLiveRoom` to have run first.
     */
    var globalPresenter: GlobalPresenter? = null

    /**
     * Does nothing when the context is not a FragmentActivity. `commitAllowingStateLoss` lets the
     * add go through even after the activity saved its state, but then the add may be lost if that
     * state is restored.
     */
    protected fun addFragment(fragment: Fragment, id: Int, tag: String) {
        if (context is FragmentActivity) {
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            transaction.add(id, fragment, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Returns null when the context is not a FragmentActivity or when no fragment carries the tag.
     */
    protected fun findFragment(tag: String): Fragment? {
        var fragment: Fragment? = null
        if (context is FragmentActivity) {
            fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
        }
        return fragment
    }

    /**
     * A transaction is always begun, but it is committed only when a fragment with the tag exists,
     * so an unknown tag changes nothing.
     */
    fun removeFragment(tag: String) {
        if (context is FragmentActivity) {
            val fragment = findFragment(tag)
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            if (fragment != null) {
                transaction.remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Casts the context without a check, so calling this from a non-FragmentActivity context
     * throws ClassCastException.
     */
    protected fun replaceFragment(layoutId: Int, fragment: Fragment, tag: String) {
        val trasaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        trasaction.replace(layoutId, fragment, tag)
        trasaction.commitAllowingStateLoss()
    }

    /**
     * The tag is the dialog's simple class name, so only one dialog of a given class is shown at a
     * time. A new instance of the same class is dropped while an earlier one is still registered
     * under that tag.
     */
    open fun showDialogFragment(dialogFragment: DialogFragment) {
        if (context is FragmentActivity && !dialogFragment.isAdded) {
            val shownFragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(dialogFragment.javaClass.simpleName)
            if (shownFragment == null) {
                val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                transaction.add(dialogFragment, dialogFragment.javaClass.simpleName)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * When `isOverridePop()` is true, the tag is the class name plus the instance's hash code, so
     * several instances of one class can be shown at once. Otherwise the fragment's own tag is
     * used. `executePendingTransactions` runs the show transaction right away so that `dialog`
     * exists before the dismiss listener is attached. On dismiss the fragment is removed by tag,
     * unless the activity is already finishing.
     */
    open fun showPopDialogFragment(dialogFragment: BaseDialogFragment) {
        val dialogTag = if (!dialogFragment.isOverridePop()) dialogFragment.getDialogTag() else dialogFragment.javaClass.simpleName + dialogFragment.hashCode()
        val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        dialogFragment.show(transaction, dialogTag)
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        dialogFragment.dialog!!.setOnDismissListener {
            if ((context as FragmentActivity).isFinishing) {
                return@setOnDismissListener
            }
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(dialogTag)
            transaction.remove(fragment!!)
            transaction.commitAllowingStateLoss()
        }
    }

    fun setExitListener(exitListener: OnExitListener) {
        exitListeners = exitListener
    }

    fun setShareListener(shareListener: LiveSDKWithUI.LPShareListener?) {
        shareListeners = shareListener
    }

    fun setCommonDataCallBackListener(commonDataCallBackListener: LiveSDKWithUI.CommonDataCallBackListener?) {
        commonDataCallBackListeners = commonDataCallBackListener
    }

    fun setEnterRoomConflictListener(enterRoomConflictListener: LiveSDKWithUI.RoomEnterConflictListener?) {
        enterRoomConflictListeners = enterRoomConflictListener
    }

    fun setSupportBackgroundAudio(supportBackgroundAudio: LiveSDKWithUI.LPSupportBackgroundAudio?) {
        supportBackgroundAudios = supportBackgroundAudio
    }

    fun setBusinessListener(listener: LiveSDKWithUI.LPBusinessListener?) {
        businessListeners = listener
    }

    /**
     * Each teacher media message joins the role string with a fixed text suffix and goes through
     * `showMessage`, which drops empty text.
     */
    override fun showMessageTeacherOpenVideo() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了视频")
    }

    override fun showMessageTeacherCloseAudio() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了音频")
    }

    override fun showMessageTeacherOpenAudio() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了音频")
    }

    override fun showMessageTeacherCloseVideo() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了视频")
    }

    override fun showMessageTeacherOpenAV() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了音视频")
    }

    /**
     * Besides the toast, switches the wait overlay to the teacher-closed-AV state through the
     * subclass's `showWaitLoading`.
     */
    override fun showMessageTeacherCloseAV() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了音视频")
        showWaitLoading(LPConstants.WaitType.Teacher_Close_Av)
    }

    /**
     * Shows the message, switches the wait state and then tells the subclass the teacher is
     * present.
     */
    override fun showMessageTeacherEnterRoom() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "进入了" + context.getString(R.string.lp_override_classroom))
        showWaitLoading(LPConstants.WaitType.Teacher_Enter_Class)
        teacherInOrOut(true)
    }

    /**
     * Removes any started talk before telling the subclass that the teacher left.
     */
    override fun showMessageTeacherExitRoom() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "离开了" + context.getString(R.string.lp_override_classroom))
        showWaitLoading(LPConstants.WaitType.Teacher_Leave_Class)
        removeStartTalk()
        teacherInOrOut(false)
    }

    /**
     * Formats the class-start string into the `live_message_le` template rather than
     * concatenating.
     */
    override fun showMessageClassStart() {
        showMessage(context.getString(R.string.live_message_le, context.getString(R.string.lp_override_class_start)))
    }

    override fun showMessageClassEnd() {
        showMessage(context.getString(R.string.live_message_le, context.getString(R.string.lp_override_class_end)))
        showWaitLoading(LPConstants.WaitType.Live_Over)
    }

    /**
     * Returns null when no room is available.
     */
    override fun getGroupMap(): LPGroupMapModel? {
        return if (liveRoom != null) {
            liveRoom!!.getGroupMap()
        } else null
    }

    /**
     * Reads `teamWorkLiveRoom`, so it must have been assigned before this is called.
     */
    override fun isParentRoom(): Boolean {
        return teamWorkLiveRoom!!.isParentRoom
    }

    /**
     * Returns the room param's `horseRaceMsg`, or an empty string when no room param is set.
     */
    override fun getPhoneNumber(): String {
        return if (teamWorkRoomParam != null) teamWorkRoomParam!!.horseRaceMsg else ""
    }
    /**
     * Forwards to the global presenter with an empty second argument. Does nothing before
     * `setLiveRoom`.
     */
    override fun iframeLinkReport(infoType: String?) {
        globalPresenter?.linkReport(infoType, "")
    }
    override fun commonClickReport(params: HashMap<String, String>?) {
        if (liveRoom != null) {
            liveRoom!!.commonClickReport(params)
        }
    }

    /**
     * Builds a two-key report: `info_type` and `time` as epoch milliseconds in text, e.g.
     * "1700000000123". It then sends the report through `commonClickReport`, which drops it when
     * no room is available.
     */
    override fun clickReport(infoType: String) {
        reportParams.clear()
        reportParams["info_type"] = infoType
        reportParams.put("time", Date().time.toString() + "")
        commonClickReport(reportParams)
    }
    /**
     * The share button is shown only when the embedding app has registered a share listener.
     */
    override fun getVisibilityOfShareBtn():  Boolean{
        return shareListeners != null
    }

    /**
     * Needs `shareListeners` set, which `getVisibilityOfShareBtn` ensures for the button path. A
     * null share list ends the call before any dialog. Otherwise the list is fetched again for the
     * dialog, a chosen platform is passed back to the listener, and the click is reported to the
     * hubble manager.
     */
    override fun navigateToShare() {
        if (shareListeners!!.setShareList() == null) {
            return
        }
        val dialog = LPShareDialog.newInstance(shareListeners!!.setShareList())
        dialog.setListener { platformType -> shareListeners!!.onShareClicked(context, platformType) }
        showDialogFragment(dialog)
        liveRoom!!.hubbleManager.onClickReport("6477689007925248")

    }

    /**
     * Builds an "open" command for the given key and hands it to the business listener. Nothing
     * happens when no listener is registered.
     */
    override fun navigateToCommendIFrameOperation(operationkey: String) {
        if (businessListeners != null) {
            val model = LPCommendModel()
            model.key = operationkey
            model.operation = "open"
            businessListeners!!.doCommondIFrameOperation(context, model)
        }
    }

    override fun showExit() {
        exitListeners?.exit()
    }

    /**
     * Null or empty messages are ignored instead of showing a blank toast.
     */
    override fun showMessage(message: String?) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        UIToastUtil.showToast(context, message)
    }

    /**
     * The fragment reads its input type and text from the `input_type` and `input_msg` bundle
     * keys. Its presenter is routed back to this view. Since it is shown through
     * `showDialogFragment`, a second keyboard dialog is not added while one is up.
     */
    override fun showKeyBoardInput(inputType: LPConstants.InputType?, message: String) {
        val keyboardFragment = FixIssueKeyBoardInputDialogFragment()
        val presenter = KeyboardInputPresenter(keyboardFragment)
        val bundle = Bundle()
        bundle.putSerializable("input_type", inputType)
        bundle.putString("input_msg", message)
        keyboardFragment.arguments = bundle
        presenter.setRouter(this)
        keyboardFragment.setPresenter(presenter)
        showDialogFragment(keyboardFragment)
    }

    /**
     * The presenter holds the image bytes. `realSaveBmpToFile` below is the router entry that
     * writes such bytes to storage.
     */
    override fun showSavePicDialog(bmpArray: ByteArray) {
        val savePicFragment = ChatSavePicDialogFragment()
        val presenter = ChatSavePicDialogPresenter(bmpArray)
        presenter.setRouter(this)
        savePicFragment.setPresenter(presenter)
        showDialogFragment(savePicFragment)
    }

    /**
     * Any type equal to `codePermissionCamera` shows the camera text, and every other value shows
     * the mic text. The confirm button only dismisses the dialog. It sends the user nowhere.
     */
    protected fun showSystemSettingDialog(type: Int) {
        MaterialDialog.Builder(context).title(R.string.live_sweet_hint).content(if (type == codePermissionCamera) R.string.live_no_camera_permission else R.string.live_no_mic_permission)
                .positiveText(R.string.live_quiz_dialog_confirm).positiveColor(ContextCompat.getColor(context, R.color.live_blue)).onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
                        materialDialog.dismiss()
                    }
                }).canceledOnTouchOutside(true).build().show()
    }

    /**
     * `DONT_KILL_APP` keeps the process running while the component is toggled. Nothing happens
     * when the package manager is null.
     */
    protected fun reStartNotificationListenerService(context: Context) {
        val packageManager = context.packageManager
        if (packageManager != null) {
            // toggle the component off and on so the system rebinds the listener service
            packageManager.setComponentEnabledSetting(ComponentName(context, NotificationService::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            packageManager.setComponentEnabledSetting(ComponentName(context, NotificationService::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        }
    }

    /**
     * The secure setting holds a colon-separated list of flattened component names. With
     * "com.a/.Svc:com.b/.Listener" and package "com.b", the second entry matches and this returns
     * true. Entries that don't parse are skipped, and a null context or an empty setting gives
     * false.
     */
    protected fun isNotificationListenersEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val packageName = context.packageName
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (name in names) {
                val componentName = ComponentName.unflattenFromString(name)
                if (componentName != null && TextUtils.equals(packageName, componentName.packageName)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The flag is only passed on from API 18 up, the level at which notification listener services
     * exist.
     */
    protected fun setIsOpenNotification(isOpen: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationService.setIsAllowNotification(isOpen)
        }
    }

    /**
     * Builds the query string for embedded pages. An empty user number becomes "0". For example,
     * number "", room 100, sub-room 456, width "320" and height "240" give
     * `userNumber=0&subRoomNumber=456&roomNumber=100&role=student&client=android&iframeWidth=320&iframeHeight=240&type=live`.
     * `enterUser` must be set.
     */
    override fun getIFramePublicParams(width: String?, height: String?): String {
        val number = enterUser!!.number
        return "userNumber=" + (if (TextUtils.isEmpty(number)) "0" else number) + "&subRoomNumber=" + getSubRoomNumber() + "&roomNumber=" + getRoomNumber() + "&role=student&client=" + "android" + "&iframeWidth=" + width + "&iframeHeight=" + height + "&type=" + "live"

    }

    /**
     * Returns false when no room param is set.
     */
    override fun isGoneMarkDot(): Boolean {
        if (teamWorkRoomParam != null) {
            if (teamWorkRoomParam!!.isGoneMarkDot) {
                return true
            }
        }
        return false
    }

    override fun getClientType(): LiveSDKWithUI.LPClientType {
        return LiveSDKWithUI.LPClientType.Gaotu
    }

    /**
     * A false result means the request was only started. The answer arrives later in the
     * activity's permission callback with code 3, so callers must try again after a grant. The
     * context must be an Activity for the request.
     */
    override fun checkMicPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO), codePermissionMic)
            return false
        }
        return true
    }

    /**
     * Same flow as the mic check, but for the camera with request code 1.
     */
    override fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), codePermissionCamera)
            return false
        }
        return true
    }

    /**
     * Audio is attached only when the mic permission is already granted. `rePlaySetBuffer` runs
     * whenever a room exists, whether or not audio was attached.
     */
    override fun attachLocalAudio() {
        val liveRoom = teamWorkLiveRoom
        if (liveRoom != null) {
            if (checkMicPermission()) {
                val recorder = liveRoom.recorder
                // If the recorder is not publishing yet, publish is called before the audio is
                // attached.
                if (!recorder.isPublishing) {
                    liveRoom.recorder.publish()
                }
                liveRoom.recorder.attachAudio()
            }
            liveRoom.player.rePlaySetBuffer()
        }
    }

    override fun addStudyCoin(coinCount: Int, lessionId: String?, userNumber: String?) {

    }

    override fun getEnterUserNumber(): String {
        return if (enterUser != null) enterUser!!.number else null!!
    }

    /**
     * Without a room the session is SESSION_PRE. In a parent room it is the room info's session,
     * or "0" when that is empty. In any other room it is SESSION_SUF when
     * `TimeUtils.preSufCalendar` returns true for the class start and end times, and SESSION_PRE
     * otherwise.
     */
    override fun getSession(): String {
        if (liveRoom == null) {
            return LPConstants.LPSession.SESSION_PRE.session
        }
        return if (isParentRoom()) if (TextUtils.isEmpty(liveRoom!!.roomInfoData.getSession())) "0" else liveRoom!!.roomInfoData.getSession() else if (TimeUtils.preSufCalendar(liveRoom!!.clazzStartTime, liveRoom!!.classEndTime)) LPConstants.LPSession.SESSION_SUF.session else LPConstants.LPSession.SESSION_PRE.session
    }

    /**
     * Needs `globalPresenter`, so `setLiveRoom` must have run first.
     */
    override fun saveTeacherMediaStatus(model: IMediaModel) {
        globalPresenter!!.setTeacherMedia(model)
    }

    override fun isOpenCamera(): Boolean {
        return false
    }

    override fun changeCameraStatus(isChecked: Boolean) {

    }

    override fun checkCameraMicPermissionStatus() {

    }

    override fun checkPermissionGuide() {

    }

    override fun navigateToSetting() {

    }

    override fun changeExtension(extension: LPChatExtension?) {
        teamWorkLiveRoom?.changeExtension(extension)
    }

    override fun getShortcutReply(): Array<String> {
        return liveRoom!!.shortcutReply
    }

    override fun notifyStreamStatus(status: Boolean) {

    }

    override fun userStageOption(model: LPResRoomStageModel?, isStartStage: Boolean) {

    }

    override fun setIsCanOpenMic(isOpen: Boolean) {

    }

    override fun onStudyRoomTypeChange(roomType: Int) {

    }

    override fun showPureForbidMessage(message: String?) {

    }

    override fun setIsRequestPermission() {

    }

    override fun showStreamDebugPanel() {

    }

    override fun showHuiyinDebugPanel() {

    }

    override fun startStudyRoomTimeCountDown(totalTime: Long, isSpeedUpReply: Boolean) {
    }

    override fun studyRoomReport(eventId: String?) {
    }

    protected abstract fun setRemoteView(view: View?)

    /**
     * Once the full-screen video reports a size, both the initial loading and any wait overlay are
     * dismissed.
     */
    override fun resizeFullScreenWaterMark(size: LPVideoSizeModel) {
        dismissLoading(size)
        dismissWaitLoading()
    }

    /**
     * Clears the screen before the business listener shows the ranking list. Does nothing when no
     * listener is set.
     */
    override fun chooseRankingList() {
        if (businessListeners == null) {
            return
        }
        clearScreen()
        businessListeners!!.chooseRankingList()
    }

    override fun checkStoragePermissions(): Boolean {
        // Only API 22 and up (above LOLLIPOP) checks and requests the permission. On 21 and below
        // it is granted at install, so this returns true without asking.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // A false result means the request with code 2 was only started. The caller must save
            // again after the grant arrives.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), codePermissionExternalStorage)
                return false
            }
            return true
        }
        return true
    }

    override fun refreshRoom() {
        showMessage("刷新成功")
    }

    /**
     * Returns at once. The decoding and writing happen on a worker thread.
     */
    override fun realSaveBmpToFile(bmpArray: ByteArray) {
        saveImageToGallery(bmpArray)
    }

    /**
     * 保存图片
     */
    private fun saveImageToGallery(bmpArray: ByteArray) {
        // Decoding and disk writes run off the main thread. Each toast is posted back with
        // `runOnUiThread`, which needs the context to be an Activity.
        Thread(Runnable {
            // 首先保存图片
            val appPath = Environment.getExternalStorageDirectory()
            // The folder sits at the external storage root. `mkdir` creates only that one level,
            // and its result is not checked.
            val appDir = File(appPath, "bjhl_lp_image")
            if (!appDir.exists()) {
                appDir.mkdir()
            }
            // The name is the current epoch milliseconds, e.g. "1700000000123.jpg".
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val newFile = File(appDir, fileName)
            val path = newFile.absolutePath
            try {
                // 通过io流的方式来压缩保存图片
                val bitmap = BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.size)
                val fos = FileOutputStream(newFile)
                try {
                    // Quality 100 is the highest JPEG setting. `flush` pushes buffered bytes out
                    // before the stream is closed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                } finally {
                    // Closes the stream even if compress or flush throws, so the file handle is
                    // released on failure.
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                (context as Activity).runOnUiThread {
                    Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show()
                }
                // Ends the task after a failed write, so no gallery insert, scan broadcast or
                // success toast follows.
                return@Runnable
            }

            // Runs only when the write above succeeded. A missing file surfaces here as
            // FileNotFoundException and is only printed.
            try {
                // Registers the saved file with the media store, using the file name as title and
                // no description.
                MediaStore.Images.Media.insertImage(context.contentResolver, newFile.absolutePath, fileName, null)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // 通知图库更新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)))

            (context as Activity).runOnUiThread {
                // The success toast shows the absolute path of the written file.
                val toast = Toast.makeText(context, "图片保存在$path", Toast.LENGTH_LONG)
                toast.show()
            }
        }).start()
    }

    override fun getPresenterView(): LPPlayerView {
        return TODO("not used")
    }

    /**
     * The room kind is sent as 1 for a parent room and 2 otherwise, together with the room and
     * sub-room numbers and the state. Nothing is sent without a business listener.
     */
    override fun goldCoinsIncrease(connectType: Int, state: Int) {
        if (businessListeners != null) {
            businessListeners!!.microllStateChange(context, connectType, getRoomNumber(), getSubRoomNumber(), if (liveRoom!!.isParentRoom) 1 else 2, state)
        }
    }

    override fun setDrawBoard(authInfo: LPResRoomBrushAuthInfo) {
    }

    /**
     * Compares the current user's type by identity against the two enum constants. Either one
     * gives true.
     */
    override fun isTeacherOrAssistant(): Boolean {
        return liveRoom!!.getCurrentUser().type === LPConstants.LPUserType.Teacher || liveRoom!!.getCurrentUser().type === LPConstants.LPUserType.Assistant
    }

    /**
     * The id of the room that was entered. Any exception, including a missing room, is printed and
     * gives "0".
     */
    fun getSubRoomNumber(): String {
        var roomNumber = 0L
        try {
            roomNumber = liveRoom!!.getEnterRoomConfig().roomInfo.roomId
        } catch (e: Exception) {
            e.printStackTrace()
            roomNumber = 0L
        }

        return roomNumber.toString()
    }

    /**
     * In a sub-room, returns the parent room's id. For example, a sub-room 456 under parent 123
     * gives "123" here and "456" from `getSubRoomNumber`. Without parent info both return the own
     * room's id, and any exception gives "0".
     */
    fun getRoomNumber(): String {
        var roomNumber = 0L
        try {
            if (liveRoom!!.getEnterRoomConfig().parentRoomInfo != null) {
                roomNumber = liveRoom!!.getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId
            } else {
                roomNumber = liveRoom!!.getEnterRoomConfig().roomInfo.roomId
            }
        } catch (e: Exception) {
            e.printStackTrace()
            roomNumber = 0L
        }

        return roomNumber.toString()
    }

    /**
     * Returns an empty string when there is no room param or no extra info.
     */
    protected fun getLessonNumber(): String {
        var lessonNumber = ""
        try {
            if (teamWorkRoomParam?.lPExtraInfo != null) {
                lessonNumber = teamWorkRoomParam!!.lPExtraInfo.lessonNumber
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return lessonNumber
    }

    /**
     * Destroys the presenter but leaves the field set, so later `globalPresenter!!` calls still
     * reach the destroyed instance.
     */
    open fun release() {
        if (globalPresenter != null) {
            globalPresenter?.destroy()
        }
    }

    protected fun showLoading(roomNumber: Long, sign: String, partnerId: String?, enterUser: LiveSDKWithUI.LiveRoomUserModel) {}

    /**
     * Wires a view and its presenter as `showKeyBoardInput` does: the presenter routes back to
     * this view first, then the view gets its presenter.
     */
    protected fun <V : BaseView<P>, P : BasePresenter> bindVP(view: V, presenter: P) {
        presenter.setRouter(this)
        view.setPresenter(presenter)
    }

    abstract fun teacherInOrOut(isIn: Boolean)

    protected abstract fun dismissLoading(size: LPVideoSizeModel)

    /**
     * Full-screen video is placed through the subclass's `setRemoteView`.
     */
    override fun setFullScreenView(fullScreenView: View) {
        setRemoteView(fullScreenView)
    }

    /**
     * Closes the stream of every user key in the player's stream map, passing each id as a string.
     */
    override fun closeAllPlayingAV() {
        if (teamWorkLiveRoom != null && teamWorkLiveRoom!!.player != null) {
            val map = teamWorkLiveRoom!!.player.chmUserStream
            for (id in map.keys) {
                teamWorkLiveRoom!!.player.playAVClose(id.toString())
            }
        }
    }

    /**
     * The passed room is not read here. Each call creates a new GlobalPresenter, routes it to this
     * view and calls `preSubscribe`. Callers of `globalPresenter!!` depend on this having run.
     */
    override fun setLiveRoom(liveRoom: LiveRoom?) {
        globalPresenter = GlobalPresenter()
        globalPresenter!!.setRouter(this)
        globalPresenter!!.preSubscribe()
    }
    /**
     * Passes the data to the app's listener when one is registered, and drops it otherwise.
     */
    override fun commonDataCallBack(data: JsonObject) {
        if (commonDataCallBackListeners != null) {
            commonDataCallBackListeners!!.onCommonDataCallBack(data)
        }
    }
    override fun setBrushAuthInfo(model: LPResRoomBrushAuthInfo?) {

    }

    override fun navigateToEmojiInput() {

    }

    /**
     * Forwards the report text only when a business listener is registered.
     */
    override fun iframeLinkReportCallBack(iframeLinkReportInfo: String) {
        if (businessListeners != null) {
            businessListeners!!.iframeLinkReport(iframeLinkReportInfo)
        }
    }

    /**
     * The business listener is told first and the activity finished after, so the listener still
     * sees a live activity. `businessListeners` must be set.
     */
    override fun superFinish() {
        businessListeners!!.onSuperFinish((context as Activity))
        (context as Activity).finish()
    }

    override fun hasGoodCourseConsultationListener(): Boolean {
        return false
    }

}
