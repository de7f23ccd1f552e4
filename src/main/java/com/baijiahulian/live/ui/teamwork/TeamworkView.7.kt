package com.baijiahulian.live.ui.teamwork

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.BusinessConstants
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.announcement.AnnouncementContract
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.chat.MessageSendContract
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewContract
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.microphone.MicHelper
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.toolbox.ToolBoxView
import com.baijiahulian.live.ui.teamwork.toolbox.quickreply.QuickReplyTeamFragment
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.widget.TeamworkTimeCountDownView
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.utils.DisplayUtils
import java.util.Random

class TeamworkView : TeamworkBaseLiveRoomView, LifecycleObserver {

    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    internal var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    private var extraMenuDialog: ExtraMenuDialog? = null
    internal var isClearScreen = false
    private var isOpenCastScreenMode = false
    internal var questionId: String? = null
    private var questionType: String? = null
    private var quickReplyTeamFragment: QuickReplyTeamFragment? = null
    private val mHandler = Handler(Looper.getMainLooper())
    internal val teammatesView: TeammatesView
    private val toolBoxView: ToolBoxView
    private var timeCountView: TeamworkTimeCountDownView? = null

    override fun doAutoSwitchRoom() {
        if (roomParam.isAutoSwitchRoom) {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("1", "7257721533523968")
            showMessage("正在切换至下一节课，请稍等...")
            val mHandler = Handler()
            val random = Random()
            // switch after a random delay of 0-29 seconds
            mHandler.postDelayed({
                liveRoom.clearLocalBigVideo()
                liveRoom.changeTeacherRoom()
            }, random.nextInt(30).toLong() * 1000)
        } else {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("2", "7257721533523968")
        }
    }

    override fun showMicrophoneHint(
        msg: String?,
    ) {
        val tv = findViewById<View>(R.id.view_teamwork_video_speak_microll_hint) as TextView
        tv.text = msg
        MicHelper.leftEnterAnim(context, tv)
        val mHandler = Handler()
        // The hint slides out 3 seconds after it enters.
        mHandler.postDelayed({ MicHelper.leftExitAnim(context, tv) }, 3000)
    }

    override fun navigateToMessageInput(
    ) {
        val sendFragment: MessageSendContract.View = MessageSentFragment.newInstance()
        val sendPresenter: MessageSendContract.Presenter = MessageSendPresenter(sendFragment)
        sendPresenter.setRouter(this)
        sendFragment.setPresenter(sendPresenter)
        showDialogFragment(sendFragment as DialogFragment?)
        // Emoji are fetched when the input opens, and fetched again each time while the map is
        // still null or empty.
        if (emojiMap == null || emojiMap!!.size <= 0) {
            getEmojiList()
        }
    }


    override fun navigateToAnnouncement(
    ) {
        extraMenuDialog?.dismissAllowingStateLoss()
        clearScreen()
        val landscapeFragment: AnnouncementContract.View = AnnouncementZFragment.newInstance()
        val bundle = Bundle()
        // The 250dp dialog width is passed to the fragment already converted to pixels.
        bundle.putInt("profiled_screen_dialog_width", DisplayUtils.dip2px(context, 250f))
        (landscapeFragment as AnnouncementZFragment).arguments = bundle
        val landscapePresenter: AnnouncementContract.Presenter = AnnouncementPresenter(landscapeFragment)
        landscapePresenter.setRouter(this)
        landscapeFragment.setPresenter(landscapePresenter)
        showDialogFragment(landscapeFragment as DialogFragment?)
    }

    override fun quickReplyOption(isOPen: Boolean) {
        // Any existing panel is removed first, so repeated opens never stack and a close always
        // ends with none.
        removeFragment("QuickReplyTeamFragment")
        if (!isOPen) {
            toolBoxView.setHotKeySelectStatus(false)
        } else {
            quickReplyTeamFragment = QuickReplyTeamFragment()
            // Margin = icon left + 85dp − half the toolbox width − 10dp. For example, at density 2
            // with icon left 300px and width 600px: 300 + 170 − 300 − 20 = 150px.
            quickReplyTeamFragment?.setMarginLeft(toolBoxView.quickReplyIconLeft + DisplayUtils.dip2px(context, 85f) -
                    toolBoxView.width / 2 - DisplayUtils.dip2px(context, 10f))
            addFragment(quickReplyTeamFragment!!, R.id.live_view_teamwork_quick_reply, "QuickReplyTeamFragment")
            quickReplyTeamFragment?.setRouterListener(this)
        }
    }

    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        // extraMenuDialog must be non-null here or this throws.
        extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
        updateVolumeStatus()
    }

    override fun showBigChatPic(url: String?) {
        val fragment: ChatPictureViewContract.View = ChatPictureViewFragment.newInstance(url)
        val chatPictureViewPresenter: ChatPictureViewContract.Presenter = ChatPictureViewPresenter()
        chatPictureViewPresenter.setRouter(this)
        fragment.setPresenter(chatPictureViewPresenter)
        showDialogFragment(fragment as DialogFragment)
    }

    private fun updateVolumeStatus() {
        var volume: Int
        val audioType = liveRoom!!.audioType
        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volume = mAudioManager.getStreamVolume(audioType)
        val max = mAudioManager.getStreamMaxVolume(audioType)
        // The boost is applied only at or below half of max, using integer division. For example,
        // with max 15, volume 7 becomes 11 and volume 8 is left unchanged.
        if (volume <= max / 2) {
            volume += 4
            mAudioManager.setStreamVolume(audioType, volume, 0)
        }
        // The voice-call stream needs communication mode; every other stream type resets the mode
        // to normal.
        if (audioType == AudioManager.STREAM_VOICE_CALL && liveRoom != null) {
            mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            mAudioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    override fun getEmojiList() {
        businessListeners?.loadEmoji(appNotify)
    }

    override fun teacherInOrOut(isIn: Boolean) {
        // The teacher status is passed only while the countdown is visible: 1 when the teacher
        // enters, 2 when the teacher leaves. timeCountView must be set before this is called.
        if (timeCountView!!.visibility == View.VISIBLE) {
            if (isIn) {
                timeCountView!!.setTeacherStatus(1)
            } else {
                timeCountView!!.setTeacherStatus(2)
            }
        }
    }

    fun reportCloudRecordStatus(isRecording: Boolean) {
        if (isRecording) {
            // The countdown starts only when recording turns on. The room state is reported only
            // if teamWorkLiveRoom exists.
            showClazzStartTimeCountDown(true)
        }
        teamWorkLiveRoom?.also { room ->
            businessListeners?.reportRoomState(isRecording, room.isParentRoom)
        }
    }

    override fun iFrameOperation(lpJsonModel: LPJsonModel) {
        // Clear the screen only once; later iframe events while the screen is already cleared skip
        // it.
        if (!isClearScreen) clearScreen()
        val lpCommendModel = LPCommendModel()
        lpCommendModel.iFrameData = lpJsonModel.data
        liveRoom!!.currentUser?.let {
            lpCommendModel.groupId = it.groupId
        }
        lpCommendModel.isParentRoom = liveRoom!!.isParentRoom
        // These reads are outside the try block, so a payload without value, operation or key
        // throws out of this method.
        lpCommendModel.value = lpJsonModel.data.get("value").asJsonObject.toString()
        lpCommendModel.operation = lpJsonModel.data.get("value").asJsonObject.get("operation").asString
        lpCommendModel.key = lpJsonModel.data.get("key").asString
        lpCommendModel.session = session
        // A "close" event carries only key, operation, value, groupId and session; the other
        // fields are filled for every other operation.
        if (lpCommendModel.operation != "close") {
            if (lpJsonModel.data.get("value").asJsonObject.get("data") != null) {
                lpCommendModel.data = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.toString()
            }
            // A missing iframeUrl becomes an empty string, not null.
            lpCommendModel.iframeUrl = if (lpJsonModel.data.get("value").asJsonObject.get("iframeUrl") == null) "" else lpJsonModel.data.get("value").asJsonObject.get("iframeUrl").asString
            lpCommendModel.isCache = lpJsonModel.isCache
            lpCommendModel.roomNum = roomNumber
            lpCommendModel.subRoomNum = subRoomNumber
            lpCommendModel.publicParams = getIFramePublicParams("", "")
        }
        globalPresenter?.linkReport("318", lpCommendModel.iFrameData.toString() + " group_id = " + lpCommendModel.groupId + " isParentRoom = " + lpCommendModel.isParentRoom + " isCache = " + lpCommendModel.isCache + " roomNum = " + lpCommendModel.roomNum
                + " subRoomNum = " + lpCommendModel.subRoomNum + " publicParams = " + lpCommendModel.publicParams + " profiledWidth = " + lpCommendModel.profiledWidth)
        iframeLinkReportCallBack("直播教室, iframe回调业务方")
        globalPresenter?.iFrameFootMarkReport(lpJsonModel, LPHubbleManager.SenderType.Sdk)
        // The model is handed over before the try block below sets its questionId.
        businessListeners?.doCommondIFrameOperation(context, lpCommendModel)


        // A missing JSON field makes `asJsonObject`/`asString` throw inside this block. The
        // exception is printed and execution still reaches the report below, with questionId
        // possibly unset.
        try {
            when (lpCommendModel.key) {
                "iframe_operation_preClassQuiz" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizId").asString
                "iframe_operation_interactiveQuiz" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("coursewareOpenRecordNumber").asString
                "iframe_operation_voiceQuiz" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("voiceItemId").asString
                "iframe_operation_selectionCard" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("answerSheetNumber").asString
                "iframe_operation_survey" -> lpCommendModel.questionId = lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("quizItemId").asString
            }

            if (lpCommendModel.operation == "open") {
                removeFragment(MessageSentFragment.TAG)//移除直播间聊天面板
                questionId = lpCommendModel.questionId
                // This field keeps its value between events: "0" only for a selection card whose
                // selType is "1", otherwise "1". Later update or close events for a selection card
                // are checked against it.
                questionType = if (lpCommendModel.key == "iframe_operation_selectionCard") {
                    if (lpJsonModel.data.get("value").asJsonObject.get("data").asJsonObject.get("selType").asString == "1") {
                        "0"
                    } else {
                        "1"
                    }
                } else {
                    "1"
                }
            }

            // `&&` binds tighter than `||`, so every "update" passes, but "close" passes only for
            // iframe_operation_interactiveQuiz.
            if (lpCommendModel.operation == "update" || lpCommendModel.operation == "close" && lpCommendModel.key == "iframe_operation_interactiveQuiz") {
                if (lpCommendModel.key == "iframe_operation_selectionCard" && questionType != "0") {
                    // Returning here also skips the frame event report at the end of the method.
                    return
                }
                teammatesView.clearQuizStatus()
                mHandler.postDelayed({
                }, 3000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val reportMap = BusinessConstants.resetReportMap()
        // Keys not listed in the `when`, or a failed lookup, leave questionId null, and it is
        // reported as "".
        reportMap["biz_question_id"] = lpCommendModel.questionId ?: ""
        reportMap["question_type"] = lpCommendModel.key
        reportMap["action"] = lpCommendModel.operation
        teamWorkLiveRoom!!.hubbleManager.onFrameEventReport("5563767981828096", reportMap)
    }
}
