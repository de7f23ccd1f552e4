/*
 * Implements the live-room router as an Android FrameLayout that subclasses turn into a concrete
 * room screen: it stores the entry parameters, holds the LiveRoom once one is supplied, and
 * forwards room events to toasts, dialogs or host-supplied listeners. The host first registers its
 * listeners, then calls enterRoom, which records the parameters and hands off to the subclass's
 * showLoading. Later setLiveRoom installs the room and a GlobalPresenter that routes back into
 * this view, and resizeFullScreenWaterMark ends loading through dismissLoading. Methods that read
 * the lateinit room directly need setLiveRoom to have run first, and release tears both objects
 * down.
 */
package com.baijiahulian.live.ui.newlive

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

import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.LiveSDKWithUI.CommonDataCallBackListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPBusinessListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPClientType
import com.baijiahulian.live.ui.LiveSDKWithUI.LPRoomParam
import com.baijiahulian.live.ui.LiveSDKWithUI.LPShareListener
import com.baijiahulian.live.ui.LiveSDKWithUI.LPSupportBackgroundAudio
import com.baijiahulian.live.ui.LiveSDKWithUI.LiveRoomUserModel
import com.baijiahulian.live.ui.LiveSDKWithUI.RoomEnterConflictListener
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
import com.zenberix.livecore.LiveSDK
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
 * Subclasses must supply the four abstract hooks declared below, plus the router callbacks this
 * class calls but does not define, such as showWaitLoading, removeStartTalk, clearScreen and
 * dismissWaitLoading.
 */
abstract class BaseLiveRoomView : FrameLayout, LiveRoomRouterListener {

    /**
     * Stays null until setLiveRoom creates it, so every method that uses it with !! needs a room
     * to have been set first; release destroys it.
     */
    var globalPresenter: GlobalPresenter? = null

    /**
     * These four fields are filled only by enterRoom and stay null before it runs.
     */
    protected var sign: String? = null
    protected var roomId: Long? = null
    protected var partnerId: String? = null
    protected var enterUser: LiveRoomUserModel? = null

    /**
     * Request codes passed to requestPermissions, so the hosting Activity's permission-result
     * callback can tell requests apart; showSystemSettingDialog also uses codePermissionCamera to
     * pick the camera text, and any other value shows the microphone text.
     */
    protected val codePermissionCamera = 1
    protected val codePermissionExternalStorage = 2
    protected val codePermissionMic = 3
    protected val codePremissionCameraMic = 4

    /**
     * Host callbacks, each null until its setter runs; most forwarding methods skip the call when
     * the listener is null, but navigateToShare dereferences shareListeners without a check.
     */
    internal var businessListeners: LPBusinessListener? = null
    protected var shareListeners: LPShareListener? = null
    protected var commonDataCallBackListeners: CommonDataCallBackListener? = null
    protected var enterRoomConflictListeners: RoomEnterConflictListener? = null
    protected var supportBackgroundAudios: LPSupportBackgroundAudio? = null
    protected var exitListeners: OnExitListener? = null
    /**
     * A subclass must assign layoutParamsLeft before navigateToCommendIFrameOperation runs,
     * because that method sends its rightMargin as the iframe width.
     */
    protected var layoutParamsLeft: RelativeLayout.LayoutParams? = null
    protected var layoutParamsRight: RelativeLayout.LayoutParams? = null

    /**
     * Set only through setLiveRoom; getLiveRoom, liveRoomIsInit, changeExtension, isParentRoom and
     * release check isInitialized, while other methods read it directly and throw if it is unset.
     */
    private lateinit var liveRoom: LiveRoom

    private var isFirstEnterRoom: Boolean = false

    /**
     * Null until enterRoom; the feature-flag getters fall back to false or "" while it is null,
     * but getRoomParam asserts it is non-null.
     */
    private var roomParam: LPRoomParam? = null

    /**
     * One map reused for every clickReport call: it is cleared and refilled each time, and that
     * same instance is handed to commonClickReport.
     */
    private val reportParams = HashMap<String, String>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getClientType(): LPClientType {
        return LPClientType.Gaotu
    }

    /**
     * Skips silently when the context is not a FragmentActivity; commitAllowingStateLoss lets the
     * add go through even after the activity has saved its state, at the cost of the change not
     * being saved in that state.
     */
    protected fun addFragment(fragment: Fragment, id: Int, tag: String) {
        if (context is FragmentActivity) {
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(id, fragment, tag).commitAllowingStateLoss()
        }
    }

    /**
     * Returns null both when the context is not a FragmentActivity and when no fragment carries
     * the tag.
     */
    protected fun findFragment(tag: String): Fragment? {
        var fragment: Fragment? = null
        if (context is FragmentActivity) {
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            fragment = fragmentManager.findFragmentByTag(tag)
        }
        return fragment
    }

    /**
     * Looks the fragment up by tag first, so an unknown tag leaves the transaction empty and
     * uncommitted.
     */
    internal fun removeFragment(tag: String) {
        if (context is FragmentActivity) {
            val fragment = findFragment(tag)
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            if (fragment != null) {
                transaction.remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Unlike addFragment, this casts the context without checking it, so it needs a
     * FragmentActivity host.
     */
    protected fun replaceFragment(layoutId: Int, fragment: Fragment, tag: String) {
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(layoutId, fragment, tag).commitAllowingStateLoss()
    }

    protected open fun showDialogFragment(dialogFragment: DialogFragment) {
        // Does nothing if the fragment, or another of its class, is already added, or the context
        // is not a FragmentActivity.
        if (context is FragmentActivity && !dialogFragment.isAdded) {
            if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(dialogFragment.javaClass.simpleName) == null) {
                val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                transaction.add(dialogFragment, dialogFragment.javaClass.simpleName).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Chooses the tag from isOverridePop: when true, the class name plus hashCode gives each
     * instance its own tag so several dialogs of one class can be shown at once; otherwise the
     * fragment's own dialogTag is used.
     */
    protected open fun showPopDialogFragment(dialogFragment: BaseDialogFragment) {
        val dialog_TAG: String
        if (!dialogFragment.isOverridePop) {
            dialog_TAG = dialogFragment.dialogTag
        } else {
            dialog_TAG = dialogFragment.javaClass.simpleName + dialogFragment.hashCode()
        }
        val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        // executePendingTransactions runs the show immediately, so the dialog has been created by
        // the time getDialog is read below with !!.
        dialogFragment.show(transaction, dialog_TAG)
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        // Captured for the dismiss listener, which removes exactly this fragment by tag; the
        // listener does nothing once the activity is finishing.
        val tag = dialog_TAG
        dialogFragment.getDialog()!!.setOnDismissListener({ dialog ->
            if ((context as FragmentActivity).isFinishing) {
                //如果activity被退出了, 就不进行fm方面的操作了
                return@setOnDismissListener
            }
            val removeTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            removeTransaction.remove((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)!!).commitAllowingStateLoss()
        })
    }

    override fun getLiveRoom(): LiveRoom? {
        // Gives callers a nullable view of the lateinit field, so they can test for a room instead
        // of catching the access exception.
        return if (this::liveRoom.isInitialized) this.liveRoom else null
    }

    protected fun liveRoomIsInit(): Boolean {
        return this::liveRoom.isInitialized
    }


    /**
     * Each call replaces the room and builds a fresh GlobalPresenter; setRouter comes before
     * preSubscribe so the presenter can already call back into this view when its subscriptions
     * start.
     */
    override fun setLiveRoom(liveRoom: LiveRoom) {
        this.liveRoom = liveRoom
        this.globalPresenter = GlobalPresenter()

        this.globalPresenter!!.setRouter(this)
        this.globalPresenter!!.preSubscribe()
    }

    fun setExitListener(exitListener: OnExitListener) {
        exitListeners = exitListener
    }

    override fun showExit() {
        exitListeners?.exit()
    }

    fun setShareListener(shareListener: LPShareListener?) {
        this.shareListeners = shareListener
    }

    fun setCommonDataCallBackListener(commonDataCallBackListener: CommonDataCallBackListener?) {
        this.commonDataCallBackListeners = commonDataCallBackListener
    }

    fun setEnterRoomConflictListener(enterRoomConflictListener: RoomEnterConflictListener?) {
        this.enterRoomConflictListeners = enterRoomConflictListener
    }

    fun setSupportBackgroundAudio(supportBackgroundAudio: LPSupportBackgroundAudio?) {
        this.supportBackgroundAudios = supportBackgroundAudio

    }

    fun setBusinessListener(listener: LPBusinessListener?) {
        this.businessListeners = listener
    }

    /**
     * @param enterUser  进入room的user
     */
    fun enterRoom(roomId: Long, sign: String, partnerId: String?, enterUser: IUserModel, roomParam: LPRoomParam) {
        this.roomId = roomId
        this.sign = sign
        this.partnerId = partnerId
        this.enterUser = enterUser as LiveRoomUserModel
        this.roomParam = roomParam

        showLoading(roomId, sign, partnerId, enterUser)
    }

    protected abstract fun showLoading(roomId: Long, sign: String, partnerId: String?, enterUser: LiveRoomUserModel)
    protected abstract fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel)

    /**
     * Wires both directions of the pair: the presenter routes through this view, and the view gets
     * its presenter.
     */
    protected fun <V : BaseView<P>, P : BasePresenter> bindVP(view: V, presenter: P) {
        presenter.setRouter(this)
        view.setPresenter(presenter)
    }

    protected fun showSystemSettingDialog(type: Int) {
        MaterialDialog.Builder(context)
                .title(R.string.live_sweet_hint)
                .content(if (type == codePermissionCamera) R.string.live_no_camera_permission else R.string.live_no_mic_permission)
                .positiveText(R.string.live_quiz_dialog_confirm)
                .positiveColor(ContextCompat.getColor(context, R.color.live_blue))
                .onPositive { materialDialog, dialogAction -> materialDialog.dismiss() }
                .canceledOnTouchOutside(true)
                .build()
                .show()
    }

    /**
     * Toggles the notification service component to disabled and then back to enabled;
     * DONT_KILL_APP keeps the app process running through both changes.
     */
    protected fun reStartNotificationListenerService(context: Context) {
        val packageManager = context.packageManager ?: return
        packageManager
                .setComponentEnabledSetting(ComponentName(
                        context,
                        NotificationService::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)

        packageManager
                .setComponentEnabledSetting(ComponentName(
                        context,
                        NotificationService::class.java),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP)
    }

    protected fun isNotificationListenersEnabled(context: Context?): Boolean {
        if (context == null)
            return false
        val pkgName = context.packageName
        // The setting holds flattened ComponentNames joined by ':'; only the package is compared,
        // so any listener from this app counts as enabled, and a missing or empty setting returns
        // false.
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }

        return false
    }

    protected fun setIsOpenNotification(isOpen: Boolean) {
        // Only applies from API 18, the level at which notification listener services became
        // available.
        if (Build.VERSION.SDK_INT >= 18) {
            NotificationService.setIsAllowNotification(isOpen)
        }
    }



    override fun showMessage(message: String?) {
        // Null or empty messages are dropped without a toast.
        if (TextUtils.isEmpty(message)) return
        UIToastUtil.showToast(context, message)
    }

    /**
     * Requires setLiveRoom to have run. Publishing starts only when the recorder is not already
     * publishing, so repeat calls don't publish twice; rePlaySetBuffer runs even when the
     * microphone permission is missing.
     */
    override fun attachLocalAudio() {
        if (checkMicPermission()) {
            if (!liveRoom.recorder.isPublishing)
                liveRoom.recorder.publish()
            liveRoom.recorder.attachAudio()
        }
        liveRoom.player.rePlaySetBuffer()
    }


    override fun userStageOption(lpResRoomStageModel: LPResRoomStageModel?, isStartStage: Boolean) {}

    override fun setIsCanOpenMic(isCanOpenMic: Boolean) {}

    /**
     * Only API levels above 21 are checked; older devices always get true. A false result means a
     * request with codePermissionExternalStorage is now pending and its answer arrives in the
     * Activity's permission callback, so the context must be an Activity.
     */
    override fun checkStoragePermissions(): Boolean {
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        codePermissionExternalStorage)
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * Returns true at once when the permission is granted; otherwise it requests it with
     * codePermissionCamera and returns false, without waiting for the user's answer.
     */
    override fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(context as Activity,
                arrayOf(Manifest.permission.CAMERA),
                codePermissionCamera)
        return false
    }

    /**
     * Works like checkCameraPermission, but for RECORD_AUDIO with codePermissionMic.
     */
    override fun checkMicPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(context as Activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                codePermissionMic)
        return false
    }

    override fun changeCameraStatus(isOpen: Boolean) {

    }

    override fun changeExtension(extension: LPChatExtension?) {
        if (this::liveRoom.isInitialized) {
            liveRoom.changeExtension(extension)
        }
    }

    override fun getEnterUserNumber(): String {
        // Throws if enterRoom has not run or the user has no number.
        return enterUser?.number!!
    }

    override fun checkCameraMicPermissionStatus() {}

    override fun showMessageClassEnd() {
        showMessage(context.getString(R.string.live_message_le, context.getString(R.string.lp_override_class_end)))
    }

    override fun showMessageClassStart() {
        showMessage(context.getString(R.string.live_message_le, context.getString(R.string.lp_override_class_start)))
    }


    override fun showMessageTeacherEnterRoom() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "进入了" + context.getString(R.string.lp_override_classroom))
        teacherInOrOut(true)

    }

    /**
     * The steps run in a fixed order: toast, then the teacher-left wait screen, then
     * removeStartTalk, and finally the subclass hook with false.
     */
    override fun showMessageTeacherExitRoom() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "离开了" + context.getString(R.string.lp_override_classroom))
        showWaitLoading(LPConstants.WaitType.Teacher_Leave_Class)
        removeStartTalk()
        teacherInOrOut(false)
    }

    override fun showMessageTeacherOpenAudio() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了音频")

    }

    override fun showMessageTeacherCloseAudio() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了音频")
    }

    override fun showMessageTeacherOpenVideo() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了视频")
    }

    override fun showMessageTeacherCloseVideo() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了视频")
    }

    override fun showMessageTeacherOpenAV() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "打开了音视频")
    }

    override fun showMessageTeacherCloseAV() {
        showMessage(context.getString(R.string.lp_override_role_teacher) + "关闭了音视频")
    }


    /**
     * The business listener sees the Activity before finish is called on it.
     */
    override fun superFinish() {
        if (businessListeners != null) {
            businessListeners!!.onSuperFinish(context as Activity)
        }
        (context as Activity).finish()
    }


    override fun commonDataCallBack(data: JsonObject) {
        if (commonDataCallBackListeners != null) {
            commonDataCallBackListeners!!.onCommonDataCallBack(data)
        }
    }

    override fun iframeLinkReport(infoType: String?) {
        // Does nothing until setLiveRoom has created the presenter; an empty string is always sent
        // as the second argument.
        if (globalPresenter != null) {
            globalPresenter!!.linkReport(infoType, "")
        }
    }

    override fun iframeLinkReportCallBack(iframeLinkReportInfo: String) {
        if (businessListeners != null) {
            businessListeners!!.iframeLinkReport(iframeLinkReportInfo)
        }
    }


    /**
     * NEWIFRAME HTML5
     * 打开 iframe 操作
     *
     * @param operationkey
     */
    override fun navigateToCommendIFrameOperation(operationkey: String) {
        if (businessListeners != null) {
            val model = LPCommendModel()
            model.key = operationkey
            model.operation = "open"
            model.profiledWidth = layoutParamsLeft!!.rightMargin
            businessListeners!!.doCommondIFrameOperation(context, model)
        }
    }

    override fun notifyTeamworkInitTeacherVideos() {}

    override fun notifyTeamworkMicrollPick() {}

    override fun notifyTeamworkMicrollDownOrEnd() {}

    override fun getGroupMap(): LPGroupMapModel? {
        if (getLiveRoom() != null) {
            return getLiveRoom()!!.groupMap
        }
        return null
    }

    override fun notifyStreamStatus(status: Boolean) {}

    /**
     * There are three cases. With no room, the PRE session is returned. In a parent room, the room
     * info session is used, or "0" when it is empty. In any other room, TimeUtils.preSufCalendar
     * on the class start and end times picks SUF when it returns true and PRE otherwise.
     */
    override fun getSession(): String {
        var session: String
        if (getLiveRoom() == null) {
            session = LPConstants.LPSession.SESSION_PRE.session
        } else {
            if (isParentRoom()){
                session = if (TextUtils.isEmpty(liveRoom.roomInfoData.getSession())) {
                    "0"
                } else {
                    liveRoom.roomInfoData.getSession()
                }
            }else{
                val preSufCalendar = TimeUtils.preSufCalendar(liveRoom.clazzStartTime, liveRoom.classEndTime)
                session = if (preSufCalendar) LPConstants.LPSession.SESSION_SUF.session else LPConstants.LPSession.SESSION_PRE.session
            }

        }
        return session
    }

    /**
     * Requires a room; throws if setLiveRoom has not run.
     */
    override fun getShortcutReply(): Array<String> {
        return getLiveRoom()!!.shortcutReply
    }

    override fun goldCoinsIncrease(connectType: Int, state: Int) {
        if (businessListeners != null) {
            // The room type is encoded as 1 for a parent room and 2 otherwise, and is sent with
            // the room and sub-room numbers from the getters below.
            businessListeners!!.microllStateChange(context, connectType, roomNumber, subRoomNumber, if (getLiveRoom()!!.isParentRoom) 1 else 2, state)
        }
    }

    override fun addStudyCoin(coinCount: Int, lessionId: String?, userNumber: String?) {

    }

    override fun refreshRoom() {
        showMessage("刷新成功")
    }

    /**
     * The input type and message travel in the fragment's arguments under "input_type" and
     * "input_msg"; showDialogFragment ignores the request while another keyboard dialog of this
     * class is showing.
     */
    override fun showKeyBoardInput(type: LPConstants.InputType?, msg: String) {
        val fragment = FixIssueKeyBoardInputDialogFragment()
        val presenter = KeyboardInputPresenter(fragment)
        val bundle = Bundle()
        bundle.putSerializable("input_type", type)
        bundle.putString("input_msg", msg)
        fragment.arguments = bundle
        presenter.setRouter(this)
        fragment.setPresenter(presenter)
        showDialogFragment(fragment)
    }

    override fun navigateToEmojiInput() {

    }

    /**
     * For example, clickReport("x") sends {info_type=x, time=<current epoch milliseconds as a
     * string>} through commonClickReport.
     */
    override fun clickReport(infoType: String) {
        reportParams.clear()
        reportParams.put("info_type", infoType)
        reportParams.put("time", Date().time.toString())
        commonClickReport(reportParams)
    }

    override fun saveTeacherMediaStatus(model: IMediaModel) {
        // Requires the presenter, so setLiveRoom must have run first.
        globalPresenter!!.setTeacherMedia(model)
    }

    override fun navigateToSetting() {

    }

    override fun onStudyRoomTypeChange(type: Int) {

    }

    override fun realSaveBmpToFile(bmpArray: ByteArray) {
        //保存bmp到手机
        saveImageToGallery(bmpArray)
    }

    /**
     * Runs off the main thread. It writes a JPEG at quality 100 named after the current
     * milliseconds into a folder under the external storage root, then copies the file into
     * MediaStore and asks the media scanner to index it. An IOException while writing ends the
     * thread before any toast appears, while a FileNotFoundException from insertImage is only
     * logged and the later steps still run.
     */
    private fun saveImageToGallery(bmpArray: ByteArray) {
        Thread {
            val displayName: String //文件名
            val appDir = File(Environment.getExternalStorageDirectory(), "bjhl_lp_image")
            if (!appDir.exists()) {
                appDir.mkdir()
            }
            displayName = System.currentTimeMillis().toString() + ".jpg"
            val file = File(appDir, displayName)
            val path = file.absolutePath
            //保存
            try {
                val bitmap = BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.size)
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return@Thread
            }

            //其次把文件插入到系统图库
            try {

                MediaStore.Images.Media.insertImage(
                        context.contentResolver, file.absolutePath, displayName, null)

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // 最后通知图库更新
            context.sendBroadcast(Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.absolutePath)))
            (context as Activity).runOnUiThread {
                val toast = Toast.makeText(context, "图片保存在$path", Toast.LENGTH_LONG)
                toast.show()
            }
        }.start()
    }

    /**
     * The presenter receives the image bytes and routes back through this view, which ends up in
     * realSaveBmpToFile.
     */
    override fun showSavePicDialog(bmpArray: ByteArray) {
        val fragment = ChatSavePicDialogFragment()
        val presenter = ChatSavePicDialogPresenter(bmpArray)
        presenter.setRouter(this)
        fragment.setPresenter(presenter)
        showDialogFragment(fragment)
    }

    override fun showHuiyinDebugPanel() {

    }

    override fun setDrawBoard(lpResRoomBrushAuthInfo: LPResRoomBrushAuthInfo) {

    }

    override fun setBrushAuthInfo(lpResRoomBrushAuthInfo: LPResRoomBrushAuthInfo?) {

    }

    override fun showStreamDebugPanel() {

    }

    /**
     * Ends both the subclass's entry loading and the wait screen once a video size is known.
     */
    override fun resizeFullScreenWaterMark(lpVideoSizeModel: LPVideoSizeModel) {
        dismissLoading(lpVideoSizeModel)
        dismissWaitLoading()
    }

    override fun getVisibilityOfShareBtn(): Boolean {
        // The share button shows only when a host share listener has been registered.
        return shareListeners != null
    }


    override fun chooseRankingList() {
        // The screen is cleared only when a business listener will handle the ranking list.
        if (businessListeners != null) {
            clearScreen()
            businessListeners!!.chooseRankingList()
        }
    }

    override fun startStudyRoomTimeCountDown(time: Long, isOver: Boolean) {

    }

    override fun checkPermissionGuide() {}

    override fun setIsRequestPermission() {

    }

    override fun isOpenCamera(): Boolean {
        return false
    }

    override fun studyRoomReport(eventId: String?) {

    }

    override fun hasGoodCourseConsultationListener(): Boolean {
        return false
    }

    override fun showPureForbidMessage(message: String?) {

    }

    override fun isParentRoom(): Boolean {
        // Reports false before any room is set, instead of throwing.
        return if (this::liveRoom.isInitialized) liveRoom.isParentRoom else false
    }

    override fun isTeacherOrAssistant(): Boolean {
        // Requires a room, and is true only for the Teacher and Assistant user types.
        return getLiveRoom()!!.currentUser.type == LPConstants.LPUserType.Teacher || getLiveRoom()!!.currentUser.type == LPConstants.LPUserType.Assistant
    }


    /**
     * Requires a registered share listener. setShareList is called twice, once for the null check
     * and once to build the dialog, so a null list means no dialog and no report.
     */
    override fun navigateToShare() {
        if (shareListeners!!.setShareList() == null) {
            return
        }
        val fragment = LPShareDialog.newInstance(shareListeners!!.setShareList())
        fragment.setListener { key -> shareListeners!!.onShareClicked(context, key) }
        showDialogFragment(fragment)
        getLiveRoom()!!.hubbleManager.onClickReport("6477689007925248")
    }

    /**
     * Returns roomParam's horseRaceMsg, or "" before enterRoom.
     */
    override fun getPhoneNumber(): String {
        var phone = ""
        if (roomParam != null)
            phone = roomParam!!.horseRaceMsg
        return phone
    }

    /**
     * This flag and the three below read from roomParam and all default to false before enterRoom.
     */
    override fun isSupportCallServicePhone(): Boolean {
        return if (roomParam != null) roomParam!!.isSupportCallServicePhone else false
    }

    override fun isSupportAirplay(): Boolean {
        return if (roomParam != null) roomParam!!.isSupportAirplay else false
    }

    override fun isGoneMarkDot(): Boolean {
        return if (roomParam != null) roomParam!!.isGoneMarkDot else false
    }

    override fun isSupportShare(): Boolean {
        return if (roomParam != null) roomParam!!.isSupportShare else false
    }

    override fun setFullScreenView(view: View) {
        setRemoteView(view)
    }

    protected abstract fun setRemoteView(view: View)




    /**
     * Throws until enterRoom has stored a room parameter.
     */
    override fun getRoomParam(): LPRoomParam {
        return this.roomParam!!
    }

    /**
     * 获取播放界面
     */
    override fun getPresenterView(): LPPlayerView {
        // A new view on each call: a surface view with media-overlay ordering off and Fit aspect
        // ratio.
        val view = LPPlayerView(context)
        view.setViewType(LPConstants.LPVideoViewType.SURFACE_VIEW)
        view.setZOrderMediaOverlay(false)
        view.setAspectRatio(LPConstants.LPAspectRatio.Fit)
        return view
    }

    /**
     * Requires setLiveRoom. It closes the stream for each key in the player's user-stream map,
     * with the key turned into a string.
     */
    override fun closeAllPlayingAV() {
        if (liveRoom.player != null) {
            for (key in liveRoom.player.chmUserStream.keys) {
                liveRoom.player.playAVClose(key.toString())
            }
        }
    }

    override fun commonClickReport(params: HashMap<String, String>?) {
        // 发送统一埋点
        if (getLiveRoom() != null) {
            getLiveRoom()!!.commonClickReport(params)
        }
    }


    /**
     * 拼接 iframe 的公共参数
     */
    override fun getIFramePublicParams(width: String?, height: String?): String {
        // For example, user number "123", sub-room "456", room "789", width "300" and height "200"
        // give
        // "userNumber=123&subRoomNumber=456&roomNumber=789&role=student&client=android&iframeWidth=300&iframeHeight=200&type=live";
        // an empty number becomes "0", and a null width or height is appended as "null".
        val loginName = enterUser!!.number
        val userNumber = if (TextUtils.isEmpty(loginName)) "0" else loginName
        val stringBuilder = StringBuilder()
        stringBuilder.append("userNumber=")
        stringBuilder.append(userNumber)
        stringBuilder.append("&subRoomNumber=")
        stringBuilder.append(subRoomNumber)
        stringBuilder.append("&roomNumber=")
        stringBuilder.append(roomNumber)
        stringBuilder.append("&role=student&client=android&iframeWidth=")
        stringBuilder.append(width)
        stringBuilder.append("&iframeHeight=")
        stringBuilder.append(height)
        stringBuilder.append("&type=live")
        return stringBuilder.toString()
    }

    /**
     * 获取房间号，有父房间时取父房间的
     */
    internal val roomNumber: String
        get() {
            // Uses the parent room's id when the enter config has parent info, else the current
            // room's id; any exception, including no room being set, is logged and yields "0".
            var roomNumber: Long = 0
            try {
                roomNumber = if (getLiveRoom()!!.enterRoomConfig.parentRoomInfo != null) {
                    getLiveRoom()!!.enterRoomConfig.parentRoomInfo.parentRoomInfo.roomId
                } else {
                    getLiveRoom()!!.enterRoomConfig.roomInfo.roomId
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return roomNumber.toString()
        }

    /**
     * 获取roomID
     */
    internal val subRoomNumber: String
        get() {
            // In the DEEPLINK template this is always empty; otherwise it is the current room id,
            // or "0" when that cannot be read.
            if (LiveSDK.templateType == LPConstants.ClassTemplateType.DEEPLINK) {
                return ""
            }
            var subRoomNumber: Long = 0
            try {
                subRoomNumber = getLiveRoom()!!.enterRoomConfig.roomInfo.roomId
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return subRoomNumber.toString()
        }


    protected val lessonNumber: String
        get() {
            // Empty when there is no room parameter or no extra info; exceptions are logged and
            // also give "".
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

    /**
     * Called with true by showMessageTeacherEnterRoom and with false by
     * showMessageTeacherExitRoom.
     */
    abstract fun teacherInOrOut(isIn: Boolean)


    /**
     * Can be called before setLiveRoom: the presenter is destroyed only if it exists, and the room
     * is quit only if one was set.
     */
    open fun release() {
        if (globalPresenter != null && globalPresenter != null) {
            globalPresenter!!.destroy()
        }
        if (this::liveRoom.isInitialized) {
            liveRoom.quitRoom()
        }

    }
}
