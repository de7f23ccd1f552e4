package com.baijiahulian.live.ui.newlive

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.loading.LoadingContract
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.loading.LoadingPresenter
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.startalk.StartTalkContract
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType
import java.util.Random

class LiveRoomView : BaseLiveRoomView() {

    private lateinit var bottomFl: FrameLayout
    private var bottomMenuView: BottomMenuView? = null
    private var errorFragment: ErrorFragment? = null
    private var extraMenuDialog: ExtraMenuDialog? = null

    private var micUpPresenter: MicUpPresenter? = null

    private var videoSpeakFragment: VideoSpeakFragment? = null

    private var microphoneFragment: VoiceMicrophoneFragment? = null

    private lateinit var pptloading: ConstraintLayout
    internal lateinit var remoteFl: FrameLayout
    private var shouldShowTechSupport = false
    private var timeCountView: TimeCountDownView? = null

    private var isLaunchSuccess = false
    private var isPublishStream = false
    private var isOpenStartTalk = false

    override fun doReEnterRoom() {
        LPHubbleManager.isReEnterRoom = true
        // Clear session flags so the re-entered room starts out not launched and not in
        // cast-screen mode.
        isLaunchSuccess = false
        isOpenCastScreenMode = false
        errorFragment?.let {
            if (it.isAdded == true) {
                removeFragment(ErrorFragment.TAG)
            }
        }
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        bottomFl.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(StartTalkFragment.TAG)
        removeFragment(LoadingFragment.TAG)
        removeFragment("QuickReplyFragment")
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        globalPresenter?.destroy()
        pptloading.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(pptloading, View.VISIBLE)
        // Quit only after the room UI is removed, then rebuild the loading screen so it drives
        // entry again.
        liveRoom!!.quitRoom()
        val mLoadingFragment = LoadingFragment().apply {
            arguments = Bundle().apply {
                // The new loading screen keeps the current tech-support setting.
                putBoolean("show_tech_support", shouldShowTechSupport)
            }
        }
        LoadingPresenter(mLoadingFragment as LoadingContract.View, roomId, sign, partnerId, enterUser).apply {
            bindVP(mLoadingFragment, this)
            addFragment(mLoadingFragment, R.id.live_view_loading_fl, LoadingFragment.TAG)
        }
    }

    private var startTalkFragment: StartTalkFragment? = null
    private var startTalkPresenter: StartTalkPresenter? = null
    override fun startTalkOperation(lpJsonModel: LPJsonModel) {
        try {
            // Reset first so that a close message, a user missing from users, or a parse failure
            // all leave isPublishStream false.
            isPublishStream = false
            val isOpen = lpJsonModel.data.get("value").asJsonObject.get("state").asInt
            // A missing chant_id becomes an empty string, which is still logged and passed on as
            // the question id.
            val chant_id = if (lpJsonModel.data.get("value").asJsonObject.get("chant_id") == null) "" else lpJsonModel.data.get("value").asJsonObject.get("chant_id").asString
            if (isOpen == 1) {
                LPNewLog.i("liveroom chant openChantMessage $chant_id")
                var mixer = ""
                val jsonArray = lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("users").asJsonArray
                if (lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("mixer") != null) {
                    mixer = lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("mixer").asString
                }
                // Any single match is enough; duplicate entries for the same user change nothing.
                for (index in 0 until jsonArray!!.size()) {
                    if (jsonArray.get(index).asString == liveRoom!!.currentUser.userId) {
                        isPublishStream = true
                    }
                }
                // A TCP link on the XStream_SDK engine never publishes, even when the current user
                // is listed in users.
                if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP && liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) {
                    isPublishStream = false
                }
                startTalkFragment = StartTalkFragment()
                startTalkPresenter = StartTalkPresenter(startTalkFragment as StartTalkContract.View, isPublishStream, mixer)
                startTalkPresenter!!.setRouter(this@LiveRoomView)
                startTalkFragment!!.setPresenter(startTalkPresenter)
                replaceFragment(R.id.activity_live_room_start_talk, startTalkFragment as Fragment, StartTalkFragment.TAG)
                isOpenStartTalk = true
                liveRoom!!.hubbleManager.setStartTalkQuestionId(chant_id)
                liveRoom!!.hubbleManager.onStartTalkClickReport("5066241354065920")
            } else {
                LPNewLog.i("liveroom chant closeChantMessage $chant_id")
                LPNewLog.i("liveroom chant closeChant success")
                removeStartTalk()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun doAutoSwitchRoom() {
        // 随机延迟后切换到下一节课
        if (roomParam.isAutoSwitchRoom) {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("1", "7257721533523968")
            showMessage("正在切换至下一节课，请稍等...")
            // Delay is a random whole number of seconds from 0 to 29; for example nextInt
            // returning 12 gives 12000 ms. This spreads out when clients switch to the next
            // lesson.
            Handler().postDelayed(AutoSwitchRoomRunnable(this), (Random().nextInt(30) * 1000).toLong())
        } else {
            (liveRoom!!.hubbleManager as GTLPHubbleManager).autoSwitchRoomReport("2", "7257721533523968")
        }
    }

    override fun getIsOpenStartTalk(): Boolean = isOpenStartTalk

    override fun removeStartTalk() {
        // Safe to call repeatedly; the close report is sent only when a start-talk fragment was
        // actually shown.
        if (startTalkFragment != null) {
            removeFragment(StartTalkFragment.TAG)
            startTalkFragment = null
            liveRoom?.hubbleManager?.onStartTalkClickReport("5066243778766848")
        }
        startTalkPresenter = null
        isOpenStartTalk = false
    }

    private var isOpenCastScreenMode = false
    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
        updateVolumeStatus()
    }

    //修改音量类型
    private fun updateVolumeStatus() {
        val volumeControlStream = liveRoom!!.audioType
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var volume = audioManager.getStreamVolume(volumeControlStream)
        // Volume is raised only when it is at or below half of max, using integer division. With
        // max 15 the threshold is 7, so 7 becomes 11 while 8 stays unchanged.
        if (volume <= audioManager.getStreamMaxVolume(volumeControlStream) / 2) {
            audioManager.setStreamVolume(volumeControlStream, volume + 4, 0)
        }
        if (volumeControlStream == AudioManager.STREAM_VOICE_CALL && liveRoom != null) {
            audioManager.mode = AudioManager.MODE_IN_CALL
        } else {
            audioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        // Outside the parent room, or once time is up, the countdown is hidden and stopped instead
        // of started.
        if (isOver || !isParentRoom) {
            timeCountView?.let {
                it.visibility = View.GONE
                VdsAgent.onSetViewVisibility(it, View.GONE)
            }
            globalPresenter?.stopTimeCountDown()
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
            return
        }
        timeCountView?.let {
            it.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(it, View.VISIBLE)
        }
        timeCountView?.start(time)
    }

    override fun showBigChatPic(url: String) {
        //聊天图片
        val viewFragment = ChatPictureViewFragment.newInstance(url)
        val mPresenter = ChatPictureViewPresenter()
        mPresenter.setRouter(this)
        viewFragment.setPresenter(mPresenter)
        showDialogFragment(viewFragment)
    }

    override fun doHandleErrorNothing() {
        removeFragment(ErrorFragment.TAG)
    }

    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel?) {
        // Each mic view is removed only if it was created, and the reference is cleared so a later
        // mic session creates a new one.
        if (videoSpeakFragment != null) {
            removeFragment(VideoSpeakFragment.TAG)

            videoSpeakFragment = null
        }
        if (microphoneFragment != null) {
            removeFragment(VoiceMicrophoneFragment.TAG)
            microphoneFragment = null
        }
        micUpPresenter = null
        // Publishing is stopped only when a recorder exists and is currently publishing.
        if (liveRoom!!.recorder != null && liveRoom!!.recorder.isPublishing) {
            liveRoom!!.recorder.stopPublishing()
        }
    }

}
