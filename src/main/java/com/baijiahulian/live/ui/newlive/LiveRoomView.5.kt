package com.baijiahulian.live.ui.newlive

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
import com.baijiahulian.live.ui.LiveSDKWithUI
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
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPParentMeetingCoinsModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import com.zenberix.livecore.utils.LPNewLog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.concurrent.TimeUnit

class LiveRoomView : BaseLiveRoomView() {

    private lateinit var topFl: FrameLayout
    private lateinit var bottomFl: FrameLayout
    private lateinit var rightFl: FrameLayout
    lateinit var alarmClockViewFl: AlarmClockContainer
    private var alarmClockView: AlarmClockView? = null
    private var micUpPresenter: MicUpPresenter? = null
    private var waterMarkView: View? = null
    @JvmField var startTalkPresenter: StartTalkPresenter? = null
    private var timeCountView: TimeCountDownView? = null
    lateinit var upDownBellView: UpDownBellView
    private var isLaunchSuccess=false
    private var shouldShowTechSupport = false
    private var isClearScreen = false
    private lateinit var errorFl : FrameLayout
    private var errorFragment: ErrorFragment? = null
    private var disposeOfLoginConflict : Disposable?=null
    private var disposeOfParentMeeting : Disposable? = null

    private fun onNavigateToMainEvent() {
        unClearScreen()
        changeBusinessPkView()
        fillWaterMark()
        showClazzStartTimeCountDown(false)
        // Status 1 is sent on entering the main view; status 2 is sent when cloud recording stops.
        requestParentMeetingSendCoin(1)
        if (SharedPreferencesUtil.getInstance().getBoolean(context, LPConstants.SPKey.IS_EYE_CARE.spKey, false)) {
            onEyeCareStateChange(true)
        } else {
            onEyeCareNotice()
        }
        // The notification listener service exists from API 18; do-not-disturb turns on only if
        // listener access is granted.
        if (Build.VERSION.SDK_INT >= 18) {
            reStartNotificationListenerService(context)
            if (getRoomParam().isOpenDND && isNotificationListenersEnabled(context)) {
                setIsOpenNotification(true)
            }
        }
    }

    private fun fillWaterMark() {
        // Any failure is caught so a missing watermark does not stop entry to the main view.
        try {
            val markText = arrayListOf<String>().apply {
                add("用户手机号:${getRoomParam().horseRaceMsg}")
                add("用户ID:${liveRoom!!.currentUser.number}")
            }

            val drawable = WaterMarkDrawable(context, markText)

            waterMarkView!!.setBackgroundDrawable(drawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onEyeCareNotice() {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // HOUR_OF_DAY runs 0 to 23, so the notice appears from 00:00 to 06:59 and from 20:00 on.
        if ((hour in 0..6) || (hour in 20..24)) {
            CommonDialog.getInstance(context)
                    .title(resources.getString(R.string.live_eye_care_notice_title))
                    .content(resources.getString(R.string.live_eye_care_notice_content))
                    .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
                    .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
                    .cancelAble(true)
                    .setAlertListener(object : CommonDialog.AlertListener {
                        override fun ok() {
                            onEyeCareStateChange(true)
                            SharedPreferencesUtil.getInstance().putData(context, LPConstants.SPKey.IS_EYE_CARE.spKey, true)
                        }

                        override fun cancel() {}
                    }).show()
        }
    }

    private fun showClazzStartTimeCountDown(isShow: Boolean) {
        // In a parent room, a false flag starts the countdown to class start; every other case
        // stops it and hides the view.
        if (globalPresenter != null && isParentRoom && !isShow) {
            globalPresenter!!.startTimeCountDown(liveRoom!!.clazzStartTime, TimeUnit.SECONDS)
        } else if (globalPresenter != null) {
            globalPresenter!!.stopTimeCountDown()
            if (timeCountView != null) {
                timeCountView!!.visibility = View.GONE
            }
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    private fun requestParentMeetingSendCoin(status: Int) {
        // A missing session is sent as 0; party type is 1 for a parent room, otherwise 2.
        val session = if (liveRoom?.roomInfoData?.session == null) 0 else liveRoom?.roomInfoData?.session!!.toInt()
        val nPartyType = if (isParentRoom) 1 else 2
        disposeOfParentMeeting = iLiveWebServer.requestParentMeetingSendCoin(lessonNumber, roomNumber, session, status, subRoomNumber, enterUserNumber, nPartyType)
                .subscribe(Consumer<LPParentMeetingCoinsModel> {
                    notifyUpdateParentMeetingCoin(it)
                }, Consumer<Throwable> { })
    }

    private fun changeBusinessPkView() {
        val lpCommendModel = LPCommendModel()
        lpCommendModel.key = "pk"
        lpCommendModel.isParentRoom = liveRoom!!.isParentRoom
        lpCommendModel.roomNum = roomNumber
        lpCommendModel.subRoomNum = subRoomNumber
        // The session is set and the view added only when business listeners are present.
        if (businessListeners != null) {
            lpCommendModel.session = session
            Log.e("businessListener","$businessListeners")
            businessListeners!!.doAddView(lpCommendModel)
        }

    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

        if (requestCode == codePermissionCamera) {
            // An empty result array means the request was interrupted, so nothing is retried or
            // reported.
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                micUpPresenter?.requestMicroll()
            } else {
                showSystemSettingDialog(codePermissionCamera)
                micUpPresenter?.checkPermissionFailed()
            }
        } else if (requestCode == codePermissionMic) {
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A granted mic permission goes to the mic-up presenter first; start-talk opens
                // only when there is no mic-up presenter.
                when(true){
                    micUpPresenter!=null->micUpPresenter?.requestMicroll()
                    startTalkPresenter!=null->startTalkPresenter?.openStartTalk()
                }

            } else {
                showSystemSettingDialog(codePermissionMic)
                startTalkPresenter?.permissionFailed()
                micUpPresenter?.checkPermissionFailed()
            }
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())

    private val hideControllRunnable = Runnable { clearScreen() }

    override fun clearScreen() {
        // Drop any pending auto-hide so it cannot fire after the screen is already cleared.
        mHandler.removeCallbacks(hideControllRunnable)
        isClearScreen = true
        topFl.visibility = View.INVISIBLE
        bottomFl.visibility = View.GONE
        rightFl.visibility = View.GONE
        quickReplyOption(false)
    }

    override fun unClearScreen() {
        // Controls auto-hide 5 s after being shown; clearScreen removes this pending runnable so a
        // manual clear is not followed by a second one.
        mHandler.postDelayed(hideControllRunnable, 5000)
        isClearScreen = false
        topFl.visibility = View.VISIBLE
        bottomFl.visibility = View.VISIBLE
        rightFl.visibility = View.VISIBLE

        quickReplyOption(false)
    }

    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {
        if (sync != null) {
            // Action 0 cancels the running clock; any other action starts it with the synced
            // duration.
            if (sync.action == 0) {
                alarmClockView?.cancelCountTime()
            } else {
                // The clock view is added only once; later syncs reuse it and only restart the
                // countdown.
                if (alarmClockViewFl.indexOfChild(alarmClockView?.view) == -1) {
                    alarmClockViewFl.addView(alarmClockView?.view)
                    if (layoutParamsLeft != null) {
                        val alarmLp = alarmClockView?.view?.layoutParams as FrameLayout.LayoutParams
                        alarmLp.leftMargin = layoutParamsLeft!!.leftMargin
                        alarmClockView!!.view.layoutParams = alarmLp
                    }

                }
                // Reset the container to the top each time a timer starts.
                alarmClockViewFl.y = 0f

                alarmClockView?.startCountTime(sync.duration)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        try {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    //降低音量，调出系统音量控制
                    if (audioManager.getStreamVolume(liveRoom!!.audioType) <= 1 && isLaunchSuccess&&liveRoom!=null&&liveRoom!!.player!=null) {
                        liveRoom!!.player.mute() //直播
                    }
                    audioManager.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                    // Returning true consumes the key so the system does not adjust volume a
                    // second time.
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    //升高音量，调出系统音量控制
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Any volume of 1 or more unmutes the player again before raising the stream.
                    if (audioManager.getStreamVolume(liveRoom!!.audioType) >= 1 && isLaunchSuccess&&liveRoom!=null&&liveRoom!!.player!=null) {
                        liveRoom!!.player.unMute() //直播
                    }
                    audioManager.adjustStreamVolume(liveRoom!!.audioType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                    return true
                }
                else -> return super.onKeyDown(keyCode, event)
            }
        } catch (e: Exception) {
            // On any failure, returning false leaves the key to the default handling.
            return false
        }

    }

    override fun notifyCloudRecordBroadcastStatusChange(status: Boolean) {
        if (!status) {
            requestParentMeetingSendCoin(2)
        }
    }

    override fun release() {
        LPNewLog.i("liveroom userInOrOut userOut ${if (isParentRoom) roomNumber else subRoomNumber}")
        super.release()
        // The bell view may never have been set up, so it is released only if initialized.
        if (this::upDownBellView.isInitialized) {
            upDownBellView.release()
        }
        shouldShowTechSupport = true
        appNotify = null
        // Dispose pending subscriptions so their callbacks do not run after release.
        RxUtils.unSubscribe(disposeOfLoginConflict)
        RxUtils.unSubscribe(disposeOfParentMeeting)

    }

    fun showNetError(title: String, error: LPError) {
        // Only one error page is shown: an added fragment or two or more children in the container
        // stop a new one.
        if (errorFragment != null) {
            if (errorFragment!!.isAdded) {
                return
            }
        }
        if (errorFl.childCount >= 2) {
            return
        }
        errorFragment = ErrorFragment.newInstance(title, error.getMessage(), 0).apply {
            setRouterListener(this@LiveRoomView)
        }
        errorFl.setVisibility(View.VISIBLE)
        addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG)
        // The check is stopped once the error page is up.
        liveRoom!!.stopRSCheck()
    }


    private var appNotify: LiveSDKWithUI.LPAppNotify? = null

}
