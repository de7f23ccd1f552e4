package com.baijiahulian.live.ui.teamwork.tutorial

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.utils.RxUtils
import com.baijiahulian.live.ui.viewsupport.WaterMarkDrawable
import com.valravia.android.zenberix_basesdk.util.CommonDialog
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import com.zenberix.livecore.utils.LPNewLog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AvatarLiveRoomView : AvatarBaseLiveRoomView, LifecycleObserver {
    private val hideControllRunnable = Runnable { clearScreen() }

    private val mHandler = Handler(Looper.getMainLooper())

    private var errorFragment: ErrorFragment? = null

    private lateinit var errorFl: FrameLayout
    private lateinit var topFl: FrameLayout
    private lateinit var bottomFl: FrameLayout
    private lateinit var rightFl: FrameLayout

    internal lateinit var alarmClockViewFl:AlarmClockContainer

    private var alarmClockView:AlarmClockView?=null
    private var waterMarkView:View? = null

    private var timeCountView: TimeCountDownView? = null
    internal lateinit var upDownBellView: UpDownBellView
    private var micUpPresenter: MicUpPresenter? = null
    internal var startTalkPresenter: StartTalkPresenter? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var disposeOfParentMeeting: Disposable? = null
    private var shouldShowTechSupport = false

    private var isClearScreen: Boolean = false
    private var isLaunchSuccess: Boolean = false

    /**
     * Failures, such as a null liveRoom or view, are swallowed so entering the main view continues
     * without a watermark.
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

    private fun onNavigateToMainEvent() {
        unClearScreen()
        changeBusinessPkView()
        fillWaterMark()
        showClazzStartTimeCountDown(false)
        // Status 1 is sent on entering the main view; status 2 is sent when cloud recording stops.
        requestParentMeetingSendCoin(1)
        if (SharedPreferencesUtil.getInstance().getBoolean(context,LPConstants.SPKey.IS_EYE_CARE.spKey,false)) {
            onEyeCareStateChange(true)
        } else {
            onEyeCareNotice()
        }
        // Notification listener services exist from API 18, so older devices skip do-not-disturb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            reStartNotificationListenerService(context);
            if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
                setIsOpenNotification(true);
            }
        }
    }

    private fun onEyeCareNotice() {
        val getcal = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        //只在0~6，20~24点提示开启护眼模式
        if (getcal in 0..6 || getcal in 20..24)
        CommonDialog.getInstance(context)
            .title(resources.getString(R.string.live_eye_care_notice_title))
            .content(resources.getString(R.string.live_eye_care_notice_content))
            .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
            .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
            .cancelAble(true)
            .setAlertListener(object : CommonDialog.AlertListener {
                override fun cancel() {

                }
                // Persisting the flag makes later entries take the direct eye-care branch in
                // onNavigateToMainEvent and skip this notice.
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
     * The flag reads inverted: passing false in a parent room starts the class-start countdown,
     * while any other case with a presenter stops it, hides the view and sends the report.
     */
    private fun showClazzStartTimeCountDown(isShow: Boolean) {
        if (globalPresenter != null && isParentRoom && !isShow) {
            globalPresenter!!.startTimeCountDown(liveRoom!!.clazzStartTime, TimeUnit.SECONDS)
        } else if (globalPresenter != null) {
            globalPresenter!!.stopTimeCountDown()
            if (timeCountView != null)
                timeCountView!!.visibility = View.GONE
            (liveRoom!!.hubbleManager   as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

        // An empty result array means the request was interrupted, so presenters are left
        // untouched.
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
                // A mic grant goes to mic-up when that presenter exists; start-talk is opened only
                // when it does not.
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

    private fun requestParentMeetingSendCoin(status: Int) {
        // A null session sends 0; a session that is present must be numeric or parseInt throws
        // here.
        val sessionId = if (liveRoom?.roomInfoData?.session == null)
            0
        else
            Integer.parseInt(liveRoom?.roomInfoData?.session!!)
        // Role 1 marks the parent room, 2 any other room.
        val role = if (isParentRoom) 1 else 2
        // Only the latest request is held, and release disposes that one.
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

    override fun clearScreen() {
        mHandler.removeCallbacks(hideControllRunnable)
        isClearScreen = true
        topFl.visibility = View.INVISIBLE
        bottomFl.visibility = View.GONE
        rightFl.visibility = View.GONE
        quickReplyOption(false)
    }

    override fun unClearScreen() {
        // Showing the controls schedules them to clear again after 5000 ms; clearScreen removes
        // every pending post of this runnable.
        mHandler.postDelayed(hideControllRunnable,5000)
        isClearScreen = false
        topFl.visibility = View.VISIBLE
        bottomFl.visibility = View.VISIBLE
        rightFl.visibility = View.VISIBLE
        quickReplyOption(false)
    }

    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {
        if (sync!=null){
            val action = sync.action
            // Action 0 cancels the countdown; any other action (re)starts it with the synced
            // duration.
            if (action==0){
                alarmClockView?.cancelCountTime()
            }else{
                // indexOfChild returns -1 when the view is not yet attached, so the clock view is
                // added only once.
                if(alarmClockViewFl.indexOfChild(alarmClockView?.view)==-1){
                    alarmClockViewFl.addView(alarmClockView?.view)
                    if(layoutParamsLeft!=null){
                        val layoutParams = alarmClockView?.view?.layoutParams
                                as FrameLayout.LayoutParams
                        layoutParams.leftMargin = layoutParamsLeft!!.leftMargin
                        // Reassigning layoutParams is what makes the new left margin take effect.
                        alarmClockView!!.view.layoutParams = layoutParams //使layout更新
                    }
                }
                // The container is reset to the top each time, whatever its earlier position.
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
        // Volume keys are always consumed; if liveRoom is null or the audio call throws, false is
        // returned so the system handles the key instead.
        var result = true
        try {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    val audioManagerDown = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // 音量降到1及以下时静音播放器
                    if (audioManagerDown.getStreamVolume(liveRoom!!.audioType) <= 1) {
                        if (isLaunchSuccess && liveRoom != null && liveRoom!!.player != null)
                            liveRoom!!.player.mute()
                    }
                    audioManagerDown.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    val audioManagerUp = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // 恢复播放
                    if (audioManagerUp.getStreamVolume(liveRoom!!.audioType) >= 1) {
                        if (isLaunchSuccess && liveRoom != null && liveRoom!!.player != null)
                            liveRoom!!.player.unMute()
                    }
                    audioManagerUp.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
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
        if (!status) {
            requestParentMeetingSendCoin(2)
        }
    }

    /**
     * 整个Activity生命周期结束，释放所有消耗资源
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun release() {
        // The room logged is the main room for a parent room and the sub room otherwise.
        LPNewLog.i("liveroom userInOrOut userOut ${if (isParentRoom) {
            roomNumber
        } else {
            subRoomNumber
        }}")
        super.release()
        // The lateinit property may never have been set if release runs before setup.
        if (this::upDownBellView.isInitialized) {
            upDownBellView.release()
        }
        // 标识是否需要显示错误对话框
        shouldShowTechSupport = true

        RxUtils.unSubscribe(disposeOfLoginConflict)
        RxUtils.unSubscribe(disposeOfParentMeeting)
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
        // A fragment that is already added is not shown a second time.
        if (errorFragment != null && errorFragment!!.isAdded) return
        // Two or more children in the error container are treated as an error already on screen.
        if (errorFl.getChildCount() >= 2) return

        errorFragment = ErrorFragment.newInstance(title, error.message, 0)
        errorFragment!!.setRouterListener(this)
        errorFl.visibility = View.VISIBLE
        addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG)
        // 暂停RS上报
        liveRoom!!.stopRSCheck()
    }
}
