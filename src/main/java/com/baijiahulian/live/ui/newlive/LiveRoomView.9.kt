package com.baijiahulian.live.ui.newlive

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.BusinessConstants
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.launch.LPLaunchListener
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.utils.LPNewLog

class LiveRoomView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : BaseLiveRoomView(context, attrs, defStyleAttr) {

    lateinit var remoteFl: FrameLayout
    private lateinit var bottomFl: FrameLayout
    private var rightWaitingView: ConstraintLayout? = null
    private lateinit var pptloading: ConstraintLayout
    private var leftWaitingView: View? = null
    private var bottomMenuView: BottomMenuView? = null
    var alarmClockViewFl: AlarmClockContainer? = null
    private var alarmClockView: AlarmClockView? = null

    private var canCheckIn = true// 能否签到
    private var isLaunchSuccess = false
    private var isOpenCastScreenMode = false // 是否开启投屏模式
    private var isClearScreen = false

    override fun showMarkOption() {
        val dotInfo = LPDotInfo()
        dotInfo.roomId = liveRoom!!.roomInfoData.curRoomId
        dotInfo.title = resources.getString(R.string.live_mark_option_custom)
        dotInfo.userNumber = liveRoom!!.currentUser.number
        dotInfo.titleType = "0"
        dotInfo.sessionId = session
        liveRoom!!.setLiveDotInfo(dotInfo).subscribe(object : LPErrorPrintSubscriber<LPShortResult<*>>() {
            override fun call(result: LPShortResult<*>) {
                // An errNo of 0 means the mark was saved. Any other value, or a request error,
                // shows the same failure message.
                if (result.errNo == 0) {
                    showMessage(resources.getString(R.string.live_mark_save_dot_success))
                    markDotSuccess()
                } else {
                    showMessage(resources.getString(R.string.live_mark_save_dot_failed))
                }
            }

            override fun onError(throwable: Throwable) {
                showMessage(resources.getString(R.string.live_mark_save_dot_failed))
            }
        })
    }

    /**
     * 各类题目的 iframe 操作处理
     * @param operationModel LPJsonModel
     */
    override fun iFrameOperation(operationModel: LPJsonModel) {
        // Clears the room's own views before the iframe is shown.
        if (!isClearScreen) {
            // 没清空外界视图 先清空
            clearScreen()
        }

        val liveCommendModel = LPCommendModel()
        liveCommendModel.iFrameData = operationModel.data//中转参数
        if (liveRoom!!.currentUser != null) {
            liveCommendModel.groupId = liveRoom!!.currentUser.groupId
        }
        liveCommendModel.isParentRoom = liveRoom!!.isParentRoom
        // The payload must hold a "value" object with an "operation" string, plus a "key" string;
        // no fallback is provided if they are absent.
        liveCommendModel.value = operationModel.data.get("value").asJsonObject.toString()
        liveCommendModel.operation = operationModel.data.get("value").asJsonObject.get("operation").asString
        liveCommendModel.key = operationModel.data.get("key").asString
        liveCommendModel.session = session
        // A close operation sends only key, operation, value, groupId, session and isParentRoom.
        // Data, URL, room numbers and layout width are left out.
        if ("close" != liveCommendModel.operation) {// close 状态下不传以下参数
            if (operationModel.data.get("value").asJsonObject.get("data") != null) {
                liveCommendModel.data = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.toString()
            }
            // A missing iframeUrl is sent as an empty string rather than left null.
            liveCommendModel.iframeUrl = if (operationModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else operationModel.data.get("value").asJsonObject.get("iframeUrl").asString
            liveCommendModel.isCache = operationModel.isCache
            liveCommendModel.roomNum = roomNumber
            liveCommendModel.subRoomNum = subRoomNumber
            liveCommendModel.publicParams = getIFramePublicParams("", "")
            // The width passed on is the left area's right margin, which requires layoutParamsLeft
            // to be set before any iframe operation arrives.
            liveCommendModel.profiledWidth = layoutParamsLeft!!.rightMargin


        }

        globalPresenter?.linkReport("318", liveCommendModel.iFrameData.toString())
        iframeLinkReportCallBack("直播教室, iframe回调业务方")
        globalPresenter?.iFrameFootMarkReport(operationModel, LPHubbleManager.SenderType.Sdk)
        // The model goes to the business side before questionId is filled in below; questionId is
        // set afterwards only for the event report.
        businessListeners?.doCommondIFrameOperation(context, liveCommendModel)// 将参数传递给业务方
        // 仅供埋点用
        try {
            when (liveCommendModel.key) {
                "iframe_operation_preClassQuiz" -> // 课前测，根据quizId来实现
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_selectionCard" -> // 选择卡
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_voiceQuiz" -> // 语音问答
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
                "iframe_operation_interactiveQuiz" -> //互动题，根据coursewareOpenRecordNumber来实现
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_survey" -> // 问卷
                    liveCommendModel.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val params = BusinessConstants.resetReportMap()
        params["biz_question_id"] = liveCommendModel.questionId ?: ""
        params["question_type"] = liveCommendModel.key// 作答类型
        params["action"] = liveCommendModel.operation // 操作
        liveRoom!!.getHubbleManager().onFrameEventReport("5563767981828096", params)
    }

    override fun showWaitLoading(waitType: LPConstants.WaitType) {
        leftWaitingView!!.visibility = View.VISIBLE
        rightWaitingView!!.visibility = View.VISIBLE

        // Only Connect_Video takes this branch. Every other wait type, including Switch_Class and
        // Refresh_Class, goes to the else branch and dismisses the loading view.
        if (waitType == LPConstants.WaitType.Connect_Video && waitType != LPConstants.WaitType.Teacher_Not_In_Class
                && waitType != LPConstants.WaitType.Teacher_Close_Video) {
            if (waitType == LPConstants.WaitType.Teacher_Leave_Class) {
                pptloading.visibility = View.GONE
            }
        } else {
            // Dismisses loading with an empty, zero-size model for the left first-frame type.
            dismissLoading(LPVideoSizeModel("", 0, 0, LPConstants.FirstFrameType.Left))
        }
    }

    override fun dismissWaitLoading() {
        // INVISIBLE keeps both waiting views' space in the layout, unlike GONE.
        leftWaitingView!!.visibility = View.INVISIBLE
        rightWaitingView!!.visibility = View.INVISIBLE
    }

    override fun showClassSwitch(isSwitch: Boolean) {
        LPNewLog.i("liveroom changeRoom changeRoomMessage ${if (isParentRoom) roomNumber.toString() + " " + subRoomNumber else subRoomNumber.toString() + " " + roomNumber}")
        // Resets the per-room state, so the room being switched to starts with check-in allowed,
        // cast-screen mode off and launch not yet successful.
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
        // 清除界面
        removeFragment(ErrorFragment.TAG)
        removeStartTalk()

        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)

        removeFragment(CenterRightMenuFragment.TAG)
        bottomFl.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(LoadingFragment.TAG)
        removeFragment("QuickReplyFragment")

        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()

        // Destroys the old presenter before switchRoom, so it does not keep acting on the room
        // being left.
        globalPresenter?.destroy()
        // 重新拉起直播
        liveRoom!!.switchRoom(object : LPLaunchListener {
            override fun onItemStart(item: String) {
            }

            override fun onItemFinish(item: String) {
            }

            override fun onLaunchSteps(progress: Int, maxStep: Int, event: String) {
            }

            override fun onLaunchSuccess(liveRoom: LiveRoom, event: String) {
                LPNewLog.i("liveroom changeRoom changeRoom ${if (!isParentRoom) roomNumber.toString() + " " + subRoomNumber else subRoomNumber.toString() + " " + roomNumber} success")
                navigateToMain()
                doBusinessReprot(liveRoom)
            }

            override fun onLaunchError(error: LPError, event: String) {
                LPNewLog.i("liveroom changeRoom changeRoom ${if (!isParentRoom) roomNumber.toString() + " " + subRoomNumber else subRoomNumber.toString() + " " + roomNumber} fail")
                showError(error)
            }

            override fun onReconnectTimes(event: String, reconnectTime: Int) {
            }
        })
        // 取消闹钟倒计时
        if (alarmClockView == null || alarmClockViewFl == null) {
        } else {
            // Stops the running countdown so it does not carry over into the new room.
            alarmClockView?.cancelCountTime()
        }
    }
}
