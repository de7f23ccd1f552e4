package com.baijiahulian.live.ui.teamwork.tutorial

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiahulian.live.ui.chat.preview.ChatPictureViewPresenter
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingFragment
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingPresenter
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.google.gson.JsonArray
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType

class AvatarLiveRoomView : AvatarBaseLiveRoomView(), LifecycleObserver {
    private var isPublishStream = false
    private var isOpenStartTalk = false
    lateinit var liveWebServer: ILiveWebServer

    private lateinit var remoteFl: FrameLayout
    private lateinit var bottomFl: FrameLayout
    private var timeCountView: TimeCountDownView? = null
    private var isLaunchSuccess = false
    private var isOpenCastScreenMode = false
    private var shouldShowTechSupport = false
    private var errorFragment: ErrorFragment? = null
    private var extraMenuDialog: ExtraMenuDialog? = null

    private lateinit var pptloading: ConstraintLayout
    private var videoSpeakFragment: VideoSpeakFragment? = null
    private var microphoneFragment: VoiceMicrophoneFragment? = null
    private var bottomMenuView: BottomMenuView? = null
    private var micUpPresenter: MicUpPresenter? = null


    /**
     * Tears the room UI down, quits the room and shows a fresh loading fragment that re-enters
     * with the same roomId, sign, partnerId and enterUser. The re-enter flag and the launch and
     * cast-screen flags are reset first.
     */
    override fun doReEnterRoom() {
        LPHubbleManager.isReEnterRoom = true
        isLaunchSuccess = false
        isOpenCastScreenMode = false
        if (errorFragment?.isAdded == true) {
            removeFragment(ErrorFragment.TAG)
        }
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        bottomFl.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(StartTalkFragment.TAG)
        removeFragment(AvatarLoadingFragment.TAG)
        removeFragment("QuickReplyLiveFragment")
        remoteFl.removeAllViews()
        (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        // The removals above are flushed synchronously, so the old fragments are gone before the
        // presenter is destroyed and the room is quit.
        if (globalPresenter != null) globalPresenter?.destroy()
        pptloading.visibility = View.VISIBLE
        liveRoom!!.quitRoom()
        // The loading fragment carries the tech-support flag as "show_tech_support" so the new
        // load keeps the same setting.
        val loadingFragment = AvatarLoadingFragment()
        val bundle = Bundle()
        bundle.putBoolean("show_tech_support", shouldShowTechSupport)
        loadingFragment.arguments = bundle
        val loadingPresenter = AvatarLoadingPresenter(loadingFragment, roomId, sign, partnerId, enterUser)
        bindVP(loadingFragment, loadingPresenter)
        addFragment(loadingFragment, R.id.live_view_loading_fl, AvatarLoadingFragment.TAG)
    }

    var startTalkFragment: StartTalkFragment? = null
    var startTalkPresenter: StartTalkPresenter? = null

    /**
     * isPublishStream is reset on every message. Any missing or mistyped field throws, is caught
     * below and only printed, so the UI is left unchanged.
     */
    override fun startTalkOperation(lpJsonModel: LPJsonModel) {
        try {
            isPublishStream = false
            // A state of 1 opens the chant. Any other value closes it.
            val state = lpJsonModel.data["value"].asJsonObject["state"].asInt
            // A missing chant_id gives an empty question id, which is still passed to the logs and
            // the hubble manager.
            val quesid = if (lpJsonModel.data["value"].asJsonObject["chant_id"] == null) {
                ""
            } else {
                lpJsonModel.data["value"].asJsonObject["chant_id"].asString
            }
            if (state == 1) {
                LPNewLog.i("liveroom chant openChantMessage $quesid")
                val users: JsonArray = lpJsonModel.data["value"].asJsonObject["users"].asJsonArray
                var mixer = ""
                if (lpJsonModel.data["value"].asJsonObject["mixer"] != null) {
                    mixer = lpJsonModel.data["value"].asJsonObject["mixer"].asString
                }
                // Publishing is enabled only when the current user's id appears in "users". An
                // empty array leaves it false.
                for (i in 0 until users.size()) {
                    val userid = users.get(i).asString
                    if (userid == liveRoom!!.currentUser.userId) {
                        isPublishStream = true
                    }
                }
                // A TCP link on the XStream engine never publishes
                if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP && liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) {
                    isPublishStream = false
                }
                // replaceFragment swaps out any start-talk fragment already shown, and the old
                // presenter reference is overwritten.
                startTalkFragment = StartTalkFragment()
                startTalkPresenter = StartTalkPresenter(startTalkFragment, isPublishStream, mixer)
                startTalkPresenter!!.setRouter(this)
                startTalkFragment!!.setPresenter(startTalkPresenter)
                replaceFragment(R.id.activity_live_room_start_talk, startTalkFragment!!, StartTalkFragment.TAG)
                isOpenStartTalk = true
                liveRoom!!.hubbleManager.setStartTalkQuestionId(quesid)
                liveRoom!!.hubbleManager.onStartTalkClickReport("5066241354065920")
            } else {
                LPNewLog.i("liveroom chant closeChantMessage $quesid")
                LPNewLog.i("liveroom chant closeChant success")
                removeStartTalk()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getIsOpenStartTalk(): Boolean {
        return isOpenStartTalk
    }

    /**
     * Safe to call repeatedly. The close report is sent only when a fragment was actually shown,
     * while the presenter and open flag are always cleared.
     */
    override fun removeStartTalk() {
        if (startTalkFragment != null) {
            removeFragment(StartTalkFragment.TAG)
            startTalkFragment = null
            liveRoom?.hubbleManager?.onStartTalkClickReport("5066243778766848")
        }
        startTalkPresenter = null
        isOpenStartTalk = false
    }

    override fun getILiveWebServer(): ILiveWebServer {
        // Created and initialised once, on first request, with the application context and the SDK
        // deploy type.
        if (!this::liveWebServer.isInitialized) {
            liveWebServer = ILiveWebServer()
            liveWebServer.init(context.applicationContext, LiveSDK.getDeployType())
        }
        return liveWebServer
    }

    override fun setCastScreenMode(isOpenCastScreenMode: Boolean) {
        extraMenuDialog!!.dismissAllowingStateLoss()
        this.isOpenCastScreenMode = isOpenCastScreenMode
        // The volume and audio mode are reapplied every time cast-screen mode changes.
        updateVolumeStatus()
    }

    private fun updateVolumeStatus() {
        val type = liveRoom!!.audioType
        val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = mAudioManager.getStreamMaxVolume(type)
        val current = mAudioManager.getStreamVolume(type)
        // Boosts quiet volume by 4 steps. With max 15, max / 2 is 7, so a current volume of 7
        // becomes 11 and 8 is left alone.
        if (current <= max / 2) {
            mAudioManager.setStreamVolume(type, current + 4, 0)
        }
        // The voice-call stream needs communication mode. Every other stream type gets normal
        // mode.
        if (type == AudioManager.STREAM_VOICE_CALL && liveRoom != null) {
            mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            mAudioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        // The countdown runs only in the parent room and while not over. Otherwise it is hidden,
        // the presenter's countdown is stopped, and a report is sent.
        if (!isOver && isParentRoom()) {
            timeCountView?.visibility = View.VISIBLE
            timeCountView?.start(time)
        } else {
            timeCountView?.visibility = View.GONE
            globalPresenter?.stopTimeCountDown()
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }


    override fun showBigChatPic(url: String?) {
        val ChatPictureViewFragment = ChatPictureViewFragment.newInstance(url)
        val ChatPictureViewPresenter = ChatPictureViewPresenter()
        ChatPictureViewPresenter.setRouter(this)
        ChatPictureViewFragment.setPresenter(ChatPictureViewPresenter)
        showDialogFragment(ChatPictureViewFragment)
    }

    override fun doHandleErrorNothing() {
        removeFragment(ErrorFragment.TAG)
    }

    /**
     * Each view is removed only if it exists. The presenter is always dropped, and publishing
     * stops only when the recorder exists and is publishing.
     */
    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel?) {
        // Mic sequence ended: drop the mic views and stop publishing
        if (videoSpeakFragment != null) {
            removeFragment(VideoSpeakFragment.TAG)
            videoSpeakFragment = null
        }
        if (microphoneFragment != null) {
            removeFragment(VoiceMicrophoneFragment.TAG)
            microphoneFragment = null
        }
        micUpPresenter = null
        if (liveRoom!!.recorder != null && liveRoom!!.recorder.isPublishing) liveRoom!!.recorder.stopPublishing()
    }


}
