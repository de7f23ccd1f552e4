package com.baijiahulian.live.ui.teamwork.tutorial

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver

import com.baijiahulian.live.ui.BusinessConstants
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingFragment
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.utils.LPNewLog

import java.util.HashMap

/**
 * 直播大视图
 */
class AvatarLiveRoomView : AvatarBaseLiveRoomView, LifecycleObserver {
    private var alarmClockView: AlarmClockView? = null
    lateinit var alarmClockViewFl: AlarmClockContainer
    private lateinit var bottomFl: FrameLayout
    private var bottomMenuView: BottomMenuView? = null
    //center_right_menu
    private var centerRightMenuFragment: CenterRightMenuFragment? = null
    private var isClearScreen = false
    private var isLaunchSuccess = false
    private var isOpenCastScreenMode = false
    private var leftWaitingView: TextView? = null
    var onSwitchRoomListener: ((Boolean) -> Unit)? = null
    var onTeamworkReplaceRoomListener: (() -> Unit)? = null
    private lateinit var pptloading: ConstraintLayout
    lateinit var remoteFl: FrameLayout
    private var rightWaitingView: ConstraintLayout? = null
    private var canCheckIn = true

    override fun markDotSuccess() {
        centerRightMenuFragment?.markDotSuccess()
    }

    override fun showMarkOption() {
        val dotInfo = LPDotInfo()
        dotInfo.roomId = liveRoom!!.roomInfoData.curRoomId
        dotInfo.title = resources.getString(R.string.live_mark_option_custom)
        dotInfo.userNumber = liveRoom!!.currentUser.number
        // The custom mark is sent with title type "0".
        dotInfo.titleType = 0.toString()
        dotInfo.sessionId = session
        liveRoom!!.setLiveDotInfo(dotInfo)
            .subscribe(object : LPErrorPrintSubscriber<LPShortResult<*>>() {
                override fun onError(throwable: Throwable) {
                    showMessage(resources.getString(R.string.live_mark_save_dot_failed))
                }

                override fun call(lpShortResult: LPShortResult<*>) {
                    // An errNo of 0 counts as a saved mark, and only then is the menu told that
                    // the dot succeeded.
                    if (lpShortResult.errNo == 0) {
                        showMessage(resources.getString(R.string.live_mark_save_dot_success))
                        markDotSuccess()
                    } else {
                        showMessage(resources.getString(R.string.live_mark_save_dot_failed))
                    }
                }
            })
    }


    override fun iFrameOperation(operationModel: LPJsonModel) {
        // Any iframe command first switches to clear-screen mode, unless it is already on.
        if (!isClearScreen) {
            clearScreen()
        }
        val model = LPCommendModel()
        model.iFrameData = operationModel.data
        if (liveRoom!!.currentUser != null) {
            model.groupId = liveRoom!!.currentUser.groupId
        }
        model.isParentRoom = liveRoom!!.isParentRoom
        // The "value" entry must be a JSON object holding a string "operation", and "key" must be
        // a string, otherwise the Gson accessors throw before anything is reported.
        model.value = operationModel.data.get("value").asJsonObject.toString()
        model.operation =
            operationModel.data.get("value").asJsonObject.get("operation").asString
        model.key = operationModel.data.get("key").asString
        model.session = session
        // A "close" operation carries only key, value and operation, so the payload, URL, cache
        // flag, room numbers and width stay unset.
        if (model.operation != "close") {
            if (operationModel.data.get("value").asJsonObject.get("data") != null) {
                model.data = operationModel.data.get("value").asJsonObject.get("data").asJsonObject
                    .toString()
            }
            model.iframeUrl = if (operationModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else operationModel.data.get("value").asJsonObject.get("iframeUrl").asString
            model.isCache = operationModel.isCache
            model.roomNum = roomNumber
            model.subRoomNum = subRoomNumber
            model.publicParams = getIFramePublicParams("", "")
            // The iframe is sized from the left layout's right margin, so layoutParamsLeft must be
            // set before any iframe command arrives.
            model.profiledWidth = layoutParamsLeft!!.rightMargin
        }
        globalPresenter?.linkReport("318", model.iFrameData.toString() + " group_id = " + model.groupId + " isParentRoom = " + model.isParentRoom
                + " isCache = " + model.isCache + " roomNum = " + model.roomNum + " subRoomNum = " + model.subRoomNum
                + " publicParams = " + model.publicParams + " profiledWidth = " + model.profiledWidth)

        iframeLinkReportCallBack("直播教室, iframe回调业务方") //iframe链路打点

        globalPresenter?.iFrameFootMarkReport(operationModel, LPHubbleManager.SenderType.Sdk)
        businessListeners?.doCommondIFrameOperation(context, model)
        try {
            // The question id is filled only after the listener call, so it only reaches the
            // report map below. A key outside this list, or a missing field, leaves it null, and
            // the report then sends an empty string.
            when (model.key) {
                "iframe_operation_preClassQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_survey" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
                "iframe_operation_selectionCard" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_interactiveQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_voiceQuiz" -> model.questionId = operationModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val map: HashMap<String, String> = BusinessConstants.resetReportMap()
        map["biz_question_id"] = if (model.questionId == null) "" else model.questionId
        map["question_type"] = model.key
        map["action"] = model.operation
        liveRoom!!.hubbleManager.onFrameEventReport("5563767981828096", map)
    }

    override fun dismissWaitLoading() {
        leftWaitingView!!.visibility = View.INVISIBLE
        rightWaitingView!!.visibility = View.INVISIBLE
    }

    override fun showWaitLoading(waitType: LPConstants.WaitType) {
        leftWaitingView!!.visibility = View.VISIBLE
        rightWaitingView!!.visibility = View.VISIBLE
        // For every wait type except Connect_Video, the loading is dismissed with a zero-size
        // left-frame model. Both waiting views are shown in all cases.
        if (waitType != LPConstants.WaitType.Connect_Video || waitType == LPConstants.WaitType.Teacher_Not_In_Class) {
            dismissLoading(LPVideoSizeModel("", 0, 0, LPConstants.FirstFrameType.Left))
        } else if (waitType == LPConstants.WaitType.Teacher_Leave_Class) {
            pptloading.visibility = View.GONE
        }
    }

    override fun showClassSwitch(isSwitch: Boolean) {
        // The order of the two room numbers in the log depends on isParentRoom.
        LPNewLog.i("liveroom changeRoom changeRoomMessage " + (if (isParentRoom) roomNumber
                                                               + " " + subRoomNumber else subRoomNumber + " " + roomNumber))
        // Resets the launch, check-in and cast-screen flags so the next room starts from the same
        // state as a fresh entry.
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
        removeFragment(ErrorFragment.TAG)
        //开始上课
        removeStartTalk()
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        removeFragment(CenterRightMenuFragment.TAG)
        bottomFl.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(AvatarLoadingFragment.TAG)
        removeFragment("QuickReplyLiveFragment")
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        if (globalPresenter != null) {
            globalPresenter?.destroy()
        }
        // Stops the running countdown so it does not keep ticking after the room is torn down.
        if (alarmClockView != null && this::alarmClockViewFl.isInitialized) {
            if (null != alarmClockView) {
                alarmClockView!!.cancelCountTime()
            }
        }
        // A refresh does not notify the switch listener. A switch passes true from a child room
        // and false from the parent room.
        if (isSwitch) {
            if (isParentRoom) {
                onSwitchRoomListener?.invoke(false)
            } else {
                onSwitchRoomListener?.invoke(true)
            }
        }
    }

    private fun doBusinessReprot(liveRoom: LiveRoom) {
        var model: LPCommendModel? = null
        // The model is built and reported only when business listeners are registered.
        if (businessListeners != null) {
            model = LPCommendModel()
            model.isParentRoom = liveRoom.isParentRoom
            model.roomNum = roomNumber
            model.subRoomNum = subRoomNumber
            businessListeners!!.reportClassSwitch(model)
        }
    }

    override fun removeFullScreenView() {
        // This expects remoteFl to hold at least one child, and only the first child is removed.
        val childView: View = remoteFl.getChildAt(0)
        remoteFl.removeView(childView)
    }

}
