package com.baijiahulian.live.ui.teamwork

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.teamwork.controller.ControllerView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.microphone.TeamworkVoiceMicrophoneFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPDotInfo
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.LPShortResult
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Room view for teamwork classes. It hosts the microll speak area, the extra menu dialog and the
 * eye-care overlay, and switches them as room events arrive.
 */
class TeamworkView : TeamworkBaseLiveRoomView(), LifecycleObserver {

	private lateinit var controllerView: ControllerView
	private lateinit var eyeCareFl: FrameLayout

	private var extraMenuDialog: ExtraMenuDialog? = null
	private var isOpenCastScreenMode = false

	internal lateinit var speakFl: MicrollView
	private var videoSpeakFragment: VideoSpeakFragment? = null
	private var microphoneFragment: TeamworkVoiceMicrophoneFragment? = null
	internal var isClearScreen: Boolean = false
	private var micUpPresenter: MicUpPresenter? = null
	private var preX: Float = 0.toFloat()
	
	override fun showMarkOption() {
        val dotInfo = LPDotInfo()
        dotInfo.roomId = liveRoom!!.roomInfoData.curRoomId
        dotInfo.title = resources.getString(R.string.live_mark_option_custom)
        dotInfo.userNumber = liveRoom!!.currentUser.number
        dotInfo.titleType = Integer.toString(0) //自定义标签
        dotInfo.sessionId = session
        // Only errNo 0 counts as saved. Any other code and any stream error both show the failure
        // message, and markDotSuccess is then never called.
        liveRoom!!.setLiveDotInfo(dotInfo).subscribe(object :LPErrorPrintSubscriber<LPShortResult<*>>(){
            override fun call(lpShortResult: LPShortResult<*>) {
                if (lpShortResult.errNo == 0) {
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

    override fun markDotSuccess() {
		controllerView.markDotSuccess()
	}

	override fun navigateToMenu(isClearScreen: Boolean) {
		if (isClearScreen) {
			clearScreen()
		}
		// The previous dialog is destroyed before a new one is built, so the view never holds two
		// menu dialogs at once.
		if (extraMenuDialog != null) {
			extraMenuDialog!!.onDestroy()
			extraMenuDialog = null
		}
		extraMenuDialog = ExtraMenuDialog()
		val extras = Bundle()
		extras.putBoolean("menu_share", getVisibilityOfShareBtn()) // 分享
		extras.putInt("profiled_screen_dialog_width", DisplayUtils.dip2px(context, 250f))
		extras.putBoolean("menu_feedback", true) // 反馈
		val isOpenEyeCare: Boolean
		// The eye-care state is read from the overlay's visibility instead of a separate flag, so
		// the menu always matches what is on screen.
		isOpenEyeCare = eyeCareFl.visibility == View.VISIBLE
		extras.putBoolean("is_open_eye_care", isOpenEyeCare)
		extras.putBoolean("is_open_do_not_distrub", roomParam.isOpenDND)
		extras.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
		extras.putBoolean("key_is_support_call_service_phone",
				roomParam.isSupportCallServicePhone)
		extras.putBoolean("key_is_support_airplay", roomParam.isSupportAirplay)
		extras.putBoolean("key_is_support_share", roomParam.isSupportShare)
		extraMenuDialog!!.setArguments(extras)
		extraMenuDialog!!.setMenuActionListener(this)
		val presenter = ExtraMenuPresenter(extraMenuDialog)
		presenter.setRouter(this)
		extraMenuDialog!!.setPresenter(presenter)
		showDialogFragment(extraMenuDialog!!)
	}

    /**
     * Toggles between cleared and normal screen based on the current isClearScreen flag.
     */
    override fun isClearScreen() {
        if (!isClearScreen) {
            clearScreen()
        } else {
            unClearScreen()
        }
    }

	override fun dismissAnnouncementNotice(){
        controllerView.dismissNotice()
    }

    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel) {
        // A Nothing roll has no speak panel, so no group map is fetched and no fragment is
        // created.
        if (mediaModel.rollingType == LPConstants.MicrollType.Nothing.type) {
            return
        }
        // The group map is fetched only when missing. The request runs on the io scheduler and
        // results return to the main thread, because fragments are replaced there.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { groupMap ->
                        liveRoom!!.changeGroupMap(groupMap)
                        // Both the success and error consumers start the roll, so a failed group
                        // map request does not block the microll.
                        activeRollStart(mediaModel)
                    }, Consumer { activeRollStart(mediaModel) })
        } else {
            activeRollStart(mediaModel)
        }
    }

	override fun roomMicrollStart(rollingType: Int, microllId: String) {
        // This follows the same rule as userActiveMicrollStart: fetch the group map once, then
        // start the roll whether or not the fetch succeeds.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { groupMap ->
                        liveRoom!!.changeGroupMap(groupMap)
                        rollingStart(rollingType, microllId)
                    }, Consumer { rollingStart(rollingType, microllId) })
        } else {
            rollingStart(rollingType, microllId)
        }
    }

	private fun rollingStart(rollingType: Int, microllId: String) {
		if (rollingType == LPConstants.MicrollType.Video.type) {
			videoSpeakFragment = VideoSpeakFragment()
			val args = Bundle()
			args.putInt("right_margin", 0)
			args.putInt("bottom_margin", 0)
			videoSpeakFragment!!.arguments = args
			micUpPresenter = MicUpPresenter(videoSpeakFragment, rollingType, microllId)
			micUpPresenter!!.setRouter(this)
			videoSpeakFragment!!.setPresenter(micUpPresenter)
			// Video speak panels can be dragged sideways only outside the parent room. Voice
			// panels can never be dragged sideways.
			speakFl.isSupportMoveX = !isParentRoom
			replaceFragment(R.id.view_teamwork_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
		} else if (rollingType == LPConstants.MicrollType.Voice.type) {
			speakFl.isSupportMoveX = false
			microphoneFragment = TeamworkVoiceMicrophoneFragment()
			val args = Bundle()
			args.putInt("viewWidth", DisplayUtils.dip2px(context, 350f))
			microphoneFragment!!.arguments = args
			micUpPresenter = MicUpPresenter(microphoneFragment, rollingType, microllId)
			micUpPresenter!!.setRouter(this)
			microphoneFragment!!.setPresenter(micUpPresenter)
			replaceFragment(R.id.view_teamwork_microll_speak, microphoneFragment!!, TeamworkVoiceMicrophoneFragment.TAG)
		}
		// Pin the speak view to the bottom of its parent, restoring the last horizontal position
		if (speakFl.parent != null) {
            // This bottom-aligns the panel. For example, with a parent height of 720 and a panel
            // height of 200, y is 520. Both heights are 0 before the first layout pass.
            speakFl.y = (speakFl.parent as ViewGroup).height.toFloat() - speakFl.height
            // A preX of 0 means no position was saved, so the panel keeps its current x.
            if (preX > 0)
                speakFl.x = preX
        }
	}

    /**
     * 开始roll
     */
    private fun activeRollStart(mediaModel: LPMicrollActiveUserModel) {
        // The horizontal position is saved before the fragment is swapped, so rollingStart can
        // restore it on a later roll.
        preX = speakFl.x
        if (mediaModel.rollingType == LPConstants.MicrollType.Video.type) {
            videoSpeakFragment = VideoSpeakFragment()
            val args = Bundle()
            args.putInt("right_margin", 0)
            args.putInt("bottom_margin", 0)
            videoSpeakFragment!!.arguments = args
            micUpPresenter = MicUpPresenter(videoSpeakFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this)
            speakFl.isSupportMoveX = !isParentRoom

            videoSpeakFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.view_teamwork_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
        } else if (mediaModel.rollingType == LPConstants.MicrollType.Voice.type) {
            microphoneFragment = TeamworkVoiceMicrophoneFragment()
            val args = Bundle()
            args.putInt("viewWidth", DisplayUtils.dip2px(context, 350f))
            microphoneFragment!!.arguments = args
            micUpPresenter = MicUpPresenter(microphoneFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this)
            speakFl.isSupportMoveX = false

            microphoneFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.view_teamwork_microll_speak, microphoneFragment!!, TeamworkVoiceMicrophoneFragment.TAG)
        }

    }

    override fun roomMicrollEnd(lpRoomMicrollEndModel: LPRoomMicrollEndModel) {
        // Each fragment is removed only if one was created, and its field is cleared so the next
        // roll builds a fresh fragment and presenter.
        if (videoSpeakFragment != null) {
            removeFragment(VideoSpeakFragment.TAG)
            videoSpeakFragment = null
        }
        if (microphoneFragment != null) {
            removeFragment(TeamworkVoiceMicrophoneFragment.TAG)
            microphoneFragment = null
        }
        micUpPresenter = null
        // Video and audio are detached before publishing stops. All of this is skipped when there
        // is no recorder or it is not publishing.
        if (liveRoom!!.recorder != null && liveRoom!!.recorder.isPublishing) {
            if (liveRoom!!.recorder.isVideoAttached)
                liveRoom!!.recorder.detachVideo()
            if (liveRoom!!.recorder.isAudioAttached)
                liveRoom!!.recorder.detachAudio()
            liveRoom!!.recorder.stopPublishing()
        }
    }
}
