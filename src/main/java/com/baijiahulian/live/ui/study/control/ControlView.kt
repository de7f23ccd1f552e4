/*
 * Draws the study-room control overlay: a top bar, a bottom bar and a right-side column with mark
 * and screenshot buttons. The right column is shown only when isSmallClass is true. Once the live
 * room is ready, onLiveRoomInit subscribes on the main thread to recorder and online-user streams.
 * Camera and mic icons then follow the recorder, and totalUserList keeps the students, one per
 * userId, whose count feeds the label. Taps read the "open"/"close" tag stored on each icon, and
 * opening passes through gates (teacher present, stream not stopped, class started, not banned,
 * permission granted) before media is published and attached.
 */
package com.baijiahulian.live.ui.study.control

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.study.base.BaseView
import com.baijiahulian.live.ui.utils.TimeUtils
import com.baijiahulian.live.ui.utils.ToastUtil
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.util.LPRxUtils
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * isSmallClass decides two things: whether the right column can be visible, and which wording the
 * user-count label uses.
 */
class ControlView(context: Context, val isSmallClass: Boolean) : BaseView(context), ControlContract.View {

    private lateinit var presenter: ControlContract.Presenter

    /**
     * Subscription handles are assigned in onLiveRoomInit; since they are lateinit, destroy must
     * run only after onLiveRoomInit, or reading an unset one throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var disposableOfCameraOn: Disposable
    private lateinit var disposableOfMicOn: Disposable
    private lateinit var disposableOfUserMore: Disposable
    private lateinit var disposableOfUserIn: Disposable
    private lateinit var disposableOfUserOut: Disposable
    private lateinit var disposableOfMediaControl: Disposable

    private lateinit var backPress: ImageView
    private lateinit var roomTitle: TextView
    private lateinit var roomUserCount: TextView
    private lateinit var roomTime: TextView
    private lateinit var screenShot: ImageView
    private lateinit var selfVideo: ImageView
    private lateinit var selfAudio: ImageView
    private lateinit var turnCamera: ImageView
    private lateinit var menuMore: View

    //右侧 标记 点
    private lateinit var markPoint: ImageView
    private lateinit var centerRightContainer: View

    //上下布局
    private lateinit var topContainer: ConstraintLayout
    private lateinit var bottomContainer: ConstraintLayout

    /**
     * When either flag is true, openCamera or openAudio shows a toast and returns before touching
     * the recorder.
     */
    private var videoBanned: Boolean = false
    private var audioBanned: Boolean = false

    /**
     * Holds students seen online, unique by userId. Snapshot and join events add to it, leave
     * events remove from it, and its size is the number the count label shows.
     */
    private var totalUserList: MutableList<IUserModel> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.layout_study_control_view
    }

    /**
     * Views are looked up first because initListener and showCenterRightContainerIfSmallClass both
     * use these lateinit fields right away.
     */
    override fun initViews() {
        backPress = findViewById(R.id.layout_control_top_back)
        roomTitle = findViewById(R.id.layout_control_top_room_name)
        roomUserCount = findViewById(R.id.layout_control_top_user_count)
        roomTime = findViewById(R.id.layout_control_bottom_time)
        selfVideo = findViewById(R.id.layout_control_top_camera)
        selfAudio = findViewById(R.id.layout_control_bottom_self_audio)
        turnCamera = findViewById(R.id.layout_control_bottom_turn_camera)
        menuMore = findViewById(R.id.layout_control_top_more)
        topContainer = findViewById(R.id.layout_control_top_container)
        bottomContainer = findViewById(R.id.layout_control_bottom_container)
        centerRightContainer = findViewById(R.id.center_right_cl)
        markPoint = findViewById(R.id.center_right_mark_point_bt)
        screenShot = findViewById(R.id.center_right_screenshot)
        initListener()
        showCenterRightContainerIfSmallClass()
    }

    /**
     * Set by the host. The screenshot tap invokes the first callback, and an accepted mark tap
     * invokes the second; while a callback is null, that part of the tap does nothing.
     */
    var rightSnapShotListener: (() -> Unit)? = null
    var rightShowMarkOptionListener: (() -> Unit)? = null

    /**
     * Cooldown flags for checkClickable, keyed by the message string, so each distinct key has its
     * own 60-second window.
     */
    private var clickableWithKey: MutableMap<String, AtomicBoolean> = ConcurrentHashMap()

    /**
     * Requires liveRoom to be non-null. Every stream is observed on the main thread because the
     * handlers change views and totalUserList.
     */
    override fun onLiveRoomInit() {
        disposableOfCameraOn = liveRoom!!.recorder.observableOfCameraOn.observeOn(AndroidSchedulers.mainThread()).subscribe {
            changeVideoViewStatus(it)
        }

        disposableOfMicOn = liveRoom!!.recorder.observableOfMicOn.observeOn(AndroidSchedulers.mainThread()).subscribe {
            changeAudioViewStatus(it)
        }

        // Merges a full online-user snapshot into the list. Non-students are skipped, and a
        // student is added only if no listed entry has the same userId. Example: list {A},
        // snapshot {A, B, teacher T} gives {A, B} and a count of 2.
        disposableOfUserMore = liveRoom!!.onlineUserVM.observableOfOnlineUser.observeOn(AndroidSchedulers.mainThread()).subscribe {
            for (user in it) {
                if (user.type != LPConstants.LPUserType.Student) continue
                var exit = false
                for (listedUser in totalUserList) {
                    if (listedUser.userId == user.userId) {
                        exit = true
                        break
                    }
                }
                if (!exit) totalUserList.add(user)
            }
            notifyUserCountChange(totalUserList.size)
        }

        // Joins append only a userId not yet listed; only students change the count.
        disposableOfUserIn = liveRoom!!.onlineUserVM.observableOfUserIn.observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it.user.type == LPConstants.LPUserType.Student && totalUserList.none { u -> u.userId == it.user.userId }) {
                totalUserList.add(it.user)
                notifyUserCountChange(totalUserList.size)
            }
        }

        // Leave events carry only a userId. Walking the indices backwards lets removeAt drop every
        // matching entry without skipping the element after it. The label is refreshed even when
        // nothing matched.
        disposableOfUserOut = liveRoom!!.onlineUserVM.observableOfUserOut.observeOn(AndroidSchedulers.mainThread()).subscribe {
            for (i in totalUserList.indices.reversed()) {
                if (totalUserList[i].userId == it) {
                    totalUserList.removeAt(i)
                }
            }
            notifyUserCountChange(totalUserList.size)
        }
    }

    /**
     * Builds the presenter, hands it the current router, then starts it with subscribe.
     */
    fun initPresenter() {
        presenter = ControlPresenter(this)
        presenter.setRouter(router)
        presenter.subscribe()
    }

    private fun initListener() {
        // A tag of "open" always closes the camera with no checks. Otherwise a toast blocks
        // opening while no teacher is present, then while stopStream is set. Only a "close" tag
        // reaches openCamera, which applies its own checks.
        selfVideo.setOnClickListener {
            if("open" == selfVideo.tag) {
                closeCamera()
            } else {
                if (liveRoom!!.teacherUser == null){
                    ToastUtil.makeCustomToast(context, "老师到教室后才可以打开摄像头，稍等一下哦～", Toast.LENGTH_SHORT).show()
                }else if(liveRoom!!.roomInfoData.getJSInfoRS().stopStream){
                    ToastUtil.makeCustomToast(context, "自习已结束，无法打开摄像头", Toast.LENGTH_SHORT).show()
                }else {
                    if ("close" == selfVideo.tag) {
                        openCamera()
                    } else {
                        closeCamera()
                    }
                }
            }
        }

        backPress.setOnClickListener {
            router?.showExit()
        }

        // Same gating as the camera button, applied to the microphone tag and openAudio.
        selfAudio.setOnClickListener {
            if("open" == selfAudio.tag) {
                closeAudio()
            } else {
                if (liveRoom!!.teacherUser == null){
                    ToastUtil.makeCustomToast(context, "老师到教室后才可以打开麦克风，稍等一下哦～", Toast.LENGTH_SHORT).show()
                }else if(liveRoom!!.roomInfoData.getJSInfoRS().stopStream) {
                    ToastUtil.makeCustomToast(context, "自习已结束，无法打开麦克风", Toast.LENGTH_SHORT).show()
                }else {
                    if ("close" == selfAudio.tag) {
                        openAudio()
                    } else {
                        closeAudio()
                    }
                }
            }
        }

        // Flipping is refused only when the tag is "close". Any other tag, including none yet,
        // goes on to switchCamera, which checks permission and attached video itself.
        turnCamera.setOnClickListener {
            if ("close" == selfVideo.tag) {
                ToastUtil.makeCustomToast(context, "先开启摄像头才能操作哦～", Toast.LENGTH_SHORT).show()
            } else {
                switchCamera()
            }
        }

        menuMore.setOnClickListener {
            router?.navigateToMenu(true)
        }
        //设置标记点  标记有60秒 的间隔
        markPoint.setOnClickListener {
            //录播开放后  点击才能起作用
            if (liveRoom!!.cloudRecordStatus && liveRoom!!.roomInfoData.isClassStarted()) {
                // Reached only when cloud recording is on and the class has started. The localized
                // message is both the cooldown key and the toast shown for a repeated tap; only an
                // accepted tap opens the mark options and sends the mark event.
                if (checkClickable(context.getString(R.string.live_mark_little_on_minute))) {
                    rightShowMarkOptionListener?.invoke()
                    liveRoom?.markDotEvent()
                }
            } else {
                ToastUtil.makeCustomToast(context, context.getString(R.string.live_mark_class_un_start),Toast.LENGTH_SHORT).show()
            }
        }

        screenShot.setOnClickListener{
            rightSnapShotListener?.invoke()
        }
    }

    /**
     * The first call for a key stores a flag set to true. If the flag is true, it is cleared, a
     * 60-second Observable.timer sets it back, and the method returns true. Otherwise it reports a
     * repeat-mark event, toasts the key text and returns false. Example: a tap at 0s passes, one
     * at 30s is refused, and one at 61s passes. The flag is atomic because the timer fires off the
     * main thread.
     */
    private fun checkClickable(error: String): Boolean {
        if (!clickableWithKey.containsKey(error)) {
            clickableWithKey.put(error, AtomicBoolean(true))
        }
        val reference = clickableWithKey[error]!!
        if (reference.get()) {
            reference.set(false)
            //60秒后可以继续
            Observable.timer(60, TimeUnit.SECONDS).subscribe(object : LPErrorPrintSubscriber<Long>() {
                override fun call(aLong: Long?) {
                    reference.set(true)
                }
            })
            return true
        } else {
            liveRoom?.markDotTypeRepeatEvent()
            ToastUtil.makeCustomToast(context, error, Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * The top and bottom bars are forced visible, but the right column still follows isSmallClass.
     */
    fun showControl() {
        bottomContainer.visibility = View.VISIBLE
        topContainer.visibility = View.VISIBLE
        showCenterRightContainerIfSmallClass()
    }

    fun hideControl() {
        bottomContainer.visibility = View.GONE
        topContainer.visibility = View.GONE
        centerRightContainer.visibility = View.GONE
    }

    /**
     * The toggle decides by the bottom bar's visibility alone. Hiding covers all three containers,
     * while showing lets isSmallClass decide the right column.
     */
    fun showOrDismissControl() {
        if (bottomContainer.visibility == View.VISIBLE) {
            bottomContainer.visibility = View.GONE
            topContainer.visibility = View.GONE
            centerRightContainer.visibility = View.GONE
        } else {
            bottomContainer.visibility = View.VISIBLE
            topContainer.visibility = View.VISIBLE
            showCenterRightContainerIfSmallClass()
        }
    }

    /**
     * 小班视图显示右侧布局
     */
    fun showCenterRightContainerIfSmallClass() {
        if (!isSmallClass) {
            centerRightContainer.visibility = View.GONE
        } else {
            centerRightContainer.visibility = View.VISIBLE
        }
    }

    /**
     * These entry points run the same private paths as taps, so a request to open can still be
     * refused with a toast by the class, ban or permission checks.
     */
    fun notifyOpenCamera() {
        openCamera()
    }

    fun notifyCloseCamera() {
        closeCamera()
    }

    fun notifyCloseAudio() {
        closeAudio()
    }

    fun notifyOpenAudio() {
        openAudio()
    }

    /**
     * Both values go through TimeUtils.sec2Time, so they are read as seconds and shown as
     * "current/total".
     */
    fun notifyTimeChange(currentTime: Long, totalTime: Long) {
        roomTime.text = "${TimeUtils.sec2Time(currentTime)}/${TimeUtils.sec2Time(totalTime)}"
    }

    fun initRoomTitle(title: String) {
        roomTitle.text = title
    }

    /**
     * Checks run in order: class started, not banned, camera permission granted via the router.
     * Any failure returns before the recorder is touched. Publishing starts only if it is not
     * already running; then video is attached, the icon is set to open, and a study report is sent
     * through the router.
     */
    private fun openCamera() {
        if(!liveRoom?.roomInfoData?.isClassStarted()!!){
            ToastUtil.makeCustomToast(context, "自习开始才能打开摄像头", Toast.LENGTH_SHORT).show()
            return
        }
        if (videoBanned) {
            ToastUtil.makeCustomToast(context, "老师已关闭您的摄像头，暂不能开启～", Toast.LENGTH_SHORT).show()
            return
        }
        val checkResult = router?.checkCameraPermission()
        if (!checkResult!!) {
            return
        }
        if (!liveRoom!!.recorder.isPublishing) {
            liveRoom!!.recorder.publish()
        }
        liveRoom!!.recorder.attachVideo()
        changeVideoViewStatus(true)

        //自习汇报
        router?.studyRoomReport("6431485430097920")
    }

    /**
     * Closing does no checks. It detaches only the video track, leaves publishing as it is, and
     * sets the icon to closed.
     */
    private fun closeCamera() {
        liveRoom!!.recorder.detachVideo()
        changeVideoViewStatus(false)
    }

    private fun closeAudio() {
        liveRoom!!.recorder.detachAudio()
        changeAudioViewStatus(false)
    }

    /**
     * Uses the same order as openCamera, but with the mic permission, and sends no report.
     */
    private fun openAudio() {
        if(!liveRoom?.roomInfoData?.isClassStarted()!!){
            ToastUtil.makeCustomToast(context, "自习开始才能打开麦克风", Toast.LENGTH_SHORT).show()
            return
        }
        if (audioBanned) {
            ToastUtil.makeCustomToast(context, "老师已关闭您的麦克风，暂不能开启～", Toast.LENGTH_SHORT).show()
            return
        }
        val checkResult = router?.checkMicPermission()

        if (!checkResult!!) {
            return
        }
        if (!liveRoom!!.recorder.isPublishing) {
            liveRoom!!.recorder.publish()
        }
        liveRoom!!.recorder.attachAudio()
        changeAudioViewStatus(true)
    }

    /**
     * Tag and icon change together. The click handlers compare against these exact tag strings,
     * and the recorder stream calls this to keep both in sync.
     */
    private fun changeVideoViewStatus(isOpen: Boolean) {
        if (isOpen) {
            selfVideo.tag = "open"
            selfVideo.setImageResource(R.drawable.live_ic_study_room_camera_open)
        } else {
            selfVideo.tag = "close"
            selfVideo.setImageResource(R.drawable.live_ic_study_room_camera_close)
        }
    }

    private fun changeAudioViewStatus(isOpen: Boolean) {
        if (isOpen) {
            selfAudio.tag = "open"
            selfAudio.setImageResource(R.drawable.live_ic_study_room_mic_open)
        } else {
            selfAudio.tag = "close"
            selfAudio.setImageResource(R.drawable.live_ic_study_room_mic_close)
        }
    }

    /**
     * The count appears inside brackets, and its wording depends on isSmallClass.
     */
    override fun notifyUserCountChange(count: Int) {
        if (isSmallClass) {
            roomUserCount.text = "[${count}位同学学习中]"
        } else {
            roomUserCount.text = "[${count}位同学自习中]"
        }
    }

    /**
     * Disposes the five live-room subscriptions made in onLiveRoomInit.
     */
    fun destroy() {
        LPRxUtils.unSubscribe(disposableOfCameraOn)
        LPRxUtils.unSubscribe(disposableOfMicOn)
        LPRxUtils.unSubscribe(disposableOfUserIn)
        LPRxUtils.unSubscribe(disposableOfUserMore)
        LPRxUtils.unSubscribe(disposableOfUserOut)
    }

    /**
     * Flips the camera only when permission is granted and video is currently attached; otherwise
     * it returns silently.
     */
    private fun switchCamera(){
        val checkResult = router?.checkCameraPermission()
        if (!checkResult!!) {
            return
        }
        if (liveRoom?.recorder?.isVideoAttached!!) {
            liveRoom!!.recorder.switchCamera()
        }
    }

    /**
     * The presenter field is assigned in initPresenter, not here.
     */
    override fun setPresenter(presenter: BasePresenter) {
    }
}
