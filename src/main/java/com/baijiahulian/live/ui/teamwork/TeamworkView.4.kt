package com.baijiahulian.live.ui.teamwork

import android.os.Build
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.microphone.TeamworkVoiceMicrophoneFragment
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.WaterMarkDrawable
import com.valravia.android.zenberix_basesdk.util.CommonDialog
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.roomresponse.LPResRoomTimerSync
import com.zenberix.livecore.utils.LPNewLog
import java.util.Calendar

class TeamworkView : TeamworkBaseLiveRoomView, LifecycleObserver {

    var teamworkId: String = ""
    var teamworkGroupId: String = ""

    private var videoSpeakFragment: VideoSpeakFragment? = null

    private var errorFragment: ErrorFragment? = null

    private var onSwitchRoomListener: ((ifNext: Boolean) -> Unit)? = null

    // ui
    private var waterMarkView: View? = null

    private lateinit var errorFl: FrameLayout

    private lateinit var pptloading: ConstraintLayout

    private lateinit var eyeCareFl: FrameLayout

    private lateinit var alarmClockViewFl: AlarmClockContainer

    private var alarmClockView: AlarmClockView? = null

    private var leftWaitingView: TextView? = null
    private var rightWaitingView: ConstraintLayout? = null

    private var isLaunchSuccess: Boolean = false

    private var isOpenCastScreenMode: Boolean = false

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
        removeFragment(StartTalkFragment.TAG)
        removeFragment("QuickReplyTeamFragment")

        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()

        getGlobalPresenter()?.destroy()
        pptloading.visibility = View.VISIBLE
        getTeamWorkLiveRoom()?.quitRoom()
        // Each of these values must be non-null here, or re-entry throws before the new room is
        // entered.
        enterRoom(getRoomId()!!, getSign()!!, getPartnerId(), getEnterUser()!!, getRoomParam(), teamworkId, teamworkGroupId)
    }

    override fun doHandleErrorNothing() {
        removeFragment(ErrorFragment.TAG)
    }

    override fun showClassSwitch(isSwitch: Boolean) {
        // Both numbers are logged with the current room's number first: the room number when in
        // the parent room, the sub room number otherwise.
        LPNewLog.i("liveroom changeRoom changeRoomMessage " + if (isParentRoom()) "${getRoomNumber()} ${getSubRoomNumber()}" else "${getSubRoomNumber()} ${getRoomNumber()}")
        isLaunchSuccess = false
        isOpenCastScreenMode = false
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
        if (getGlobalPresenter() != null) {
            getGlobalPresenter()!!.destroy()
        }
        //抢答倒计时取消
        if(alarmClockView!=null&&::alarmClockViewFl.isInitialized){
            alarmClockView?.cancelCountTime()
        }
        // A plain refresh keeps the listener silent. On a switch it gets false from the parent
        // room and true from a sub room.
        if (isSwitch) {
            if (isParentRoom()) {
                onSwitchRoomListener?.invoke(false)
            } else {
                onSwitchRoomListener?.invoke(true)
            }
        }
    }

    override fun notifyAlarmClockStatusChange(sync: LPResRoomTimerSync?) {
        sync?.let {
            // An action of 0 stops the countdown; any other action (re)starts it with the synced
            // duration.
            if (sync.action == 0) {
                alarmClockView?.cancelCountTime()
            } else {
                // The container is checked first so repeated start syncs never add the clock view
                // twice, since adding a view that already has a parent throws.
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
        if (getBusinessListeners() != null) {
            val report = LPCommendModel().apply {
                isParentRoom = liveRoom.isParentRoom
                roomNum = getRoomNumber()
                subRoomNum = getSubRoomNumber()
            }
            getBusinessListeners()!!.reportClassSwitch(report)
        }
    }

    /**
     * 关闭等待+loading动画
     */
    override fun dismissWaitLoading() {
        // INVISIBLE rather than GONE keeps both views' space in the layout.
        leftWaitingView!!.visibility = View.INVISIBLE
        rightWaitingView!!.visibility = View.INVISIBLE
    }

    /**
     * 等待时候 ： 展示+loading动画
     */
    override fun showWaitLoading(waitType: LPConstants.WaitType) {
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
        if (getLiveRoom()!!.teacherUser == null) {
            //停止动画
            pptloading.visibility = View.GONE
        } else {
            // With a teacher present, a RightTop first frame leaves the spinner running. Any other
            // frame type stops it.
            if (lpVideoSizeModel.firstFrameType!=LPConstants.FirstFrameType.RightTop) {
                // 停止动画
                pptloading.visibility = View.GONE
            }
        }
        errorFl.visibility = View.GONE
        if (getLiveRoom()!!.teacherUser==null) {
            showMessage("老师不在教室")
        }
        getBusinessListeners()?.onLoadingDismiss()


        removeLoadingView()
    }

    /**
     * 护眼模式开关状态
     */
    override fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            eyeCareFl.visibility = View.VISIBLE
            // Filter strength passed to BlueFilterUtil; the overlay is only visible while eye care
            // is on.
            eyeCareFl.setBackgroundColor(BlueFilterUtil.getColor(30))

            getLiveRoom()?.hubbleManager?.onEyeCareClickReport("50460574", "on")
        } else {
            eyeCareFl.visibility = View.GONE
            getLiveRoom()?.hubbleManager?.onEyeCareClickReport("50460574", "off")
        }
    }

    override fun getRoomParam(): LiveSDKWithUI.LPRoomParam {
        return getTeamWorkRoomParam()!!
    }

    private fun onEyeCareNotice() {
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // HOUR_OF_DAY runs 0 to 23, so the prompt shows from 20:00 through 06:59.
        if (hour in 0..6 || hour in 20..24) {
            CommonDialog.getInstance(context)
                    .title(resources.getString(R.string.live_eye_care_notice_title))
                    .content(resources.getString(R.string.live_eye_care_notice_content))
                    .positiveText(resources.getString(R.string.live_eye_care_notice_ok))
                    .negativeText(resources.getString(R.string.live_eye_care_notice_cancel))
                    .cancelAble(true)
                    .setAlertListener(object : CommonDialog.AlertListener {
                        override fun ok() {
                            onEyeCareStateChange(true)
                            // Only acceptance is stored; after a cancel the prompt appears again
                            // on the next navigation to the main screen.
                            SharedPreferencesUtil.getInstance().putData(context, LPConstants.SPKey.IS_EYE_CARE.getSpKey(), true)
                        }

                        override fun cancel() {

                        }
                    }).show()
        }
    }

    private fun onNavigateToMainEvent(){
        unClearScreen()
        changeBusinessPkView()
        fillWaterMark()
        showClazzStartTimeCountDown(false)

        // Once stored, eye care turns on directly and the night prompt is skipped.
        if (SharedPreferencesUtil.getInstance().getBoolean(context, LPConstants.SPKey.IS_EYE_CARE.getSpKey(),false)) {
            onEyeCareStateChange(true)
        } else {
            onEyeCareNotice()
        }
        // Notification listener services exist only from API 18.
        if (Build.VERSION.SDK_INT >= 18) {
            context.apply {
                reStartNotificationListenerService(this)
                // Do-not-disturb is enabled only when the room asks for it and the user has
                // granted notification listener access.
                if (getRoomParam().isOpenDND && isNotificationListenersEnabled(this)) {
                    setIsOpenNotification(true)
                }
            }
        }

        teamworkCheckInReport()
    }

    /**
     * 水印显示
     */
    private fun fillWaterMark() {
        // Any failure, such as a missing view or live room, leaves the screen without a watermark
        // instead of crashing.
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
        val report = LPCommendModel().apply {
            key = "pk"
            // This throws when there is no live room, even if no business listener is set.
            isParentRoom = getLiveRoom()!!.isParentRoom
            roomNum = getRoomNumber()
            subRoomNum = getSubRoomNumber()
        }
        if (getBusinessListeners() != null) {
            // The session is attached only when the report is actually sent.
            report.session = getSession()
            Log.e("businessListener", "" + getBusinessListeners())
            getBusinessListeners()!!.doAddView(report)
        }
    }
}
