package com.baijiahulian.live.ui.teamwork

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.util.AttributeSet
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.GlobalPresenter
import com.baijiahulian.live.ui.chat.emoji.EmojiFragment
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.baijiahulian.live.ui.startalk.StartTalkPresenter
import com.baijiahulian.live.ui.teamwork.controller.ControllerView
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.widget.TeamworkTimeCountDownView
import com.baijiahulian.live.ui.utils.RxUtils
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPKVModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.utils.LPErrorPrintSubscriber
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TeamworkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TeamworkBaseLiveRoomView(context, attrs, defStyleAttr), LifecycleObserver {

    private var isLaunchSuccess = false
    internal var isPublishStream: Boolean = false

    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null

    internal val controllerView: ControllerView

    internal lateinit var speakFl: MicrollView
    internal val teammatesView: TeammatesView

    private var timeCountView: TeamworkTimeCountDownView? = null

    private var disposeOfLoginConflict: Disposable? = null

    private var isInMultiWindowMode: Boolean = false

    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    private var shouldShowTechSupport: Boolean = false

    internal var startTalkFragment: StartTalkFragment? = null
    internal var startTalkPresenter: StartTalkPresenter? = null
    private var isOpenStartTalk: Boolean = false

    override fun navigateToMain() {

        val roomNumber = if (isParentRoom) this.roomNumber else subRoomNumber
        LPNewLog.i("liveroom userInOrOut userIn $roomNumber")

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { // 分屏
            // The field is only ever set to true here, so the split-screen toast shows once per
            // view instance, not on every call.
            if ((context as Activity).isInMultiWindowMode && !isInMultiWindowMode) {
                isInMultiWindowMode = true
                UIToastUtil.showToast(context, "分屏模式下，界面展示可能存在问题")
            }
        }

        // On N and later, outside split screen, a portrait measurement is passed with width and
        // height swapped, so the layout is always computed for landscape. For example, a 1080×1920
        // measure calls computeLayoutParams(1920, 1080).
        if (measuredWidth < measuredHeight && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                && !(context as Activity).isInMultiWindowMode) {
            computeLayoutParams(measuredHeight, measuredWidth)
        } else {
            computeLayoutParams(measuredWidth, measuredHeight)
        }

        // Layout params are computed before this check, so they are set even when there is no
        // room.
        if (liveRoom == null) {
            return
        }

        if (liveRoom!!.teacherUser == null) {
            timeCountView?.setTeacherStatus(2)
        } else {
            timeCountView?.setTeacherStatus(1)
        }

        //观察是否在线（被踢）
        RxUtils.unSubscribe(disposeOfLoginConflict)
        // The earlier subscription is disposed first, so repeated calls keep only one
        // login-conflict consumer.
        disposeOfLoginConflict = liveRoom!!.observableOfLoginConflict.observeOn(AndroidSchedulers.mainThread()).subscribe(LoginConflictConsumer(this))
        if (roomParam.lPExtraInfo != null) { //风向扩展字段
            liveRoom!!.changeExtension(roomParam.lPExtraInfo.chatExtension)
            liveRoom!!.hubbleManager.setLessonNumber(roomParam.lPExtraInfo.lessonNumber)
        }
        EmojiFragment.lastUseList = 0

        isLaunchSuccess = true

        // A destroyed presenter cannot be reused. A new one gets its router and preSubscribe
        // before subscribe, which runs on every call.
        if (globalPresenter!!.isDestroyed) {
            globalPresenter = GlobalPresenter()
            globalPresenter!!.setRouter(this)
            globalPresenter!!.preSubscribe()
        }
        globalPresenter!!.subscribe()

        liveRoom!!.observableOfBroadcast.observeOn(AndroidSchedulers.mainThread()).subscribe(object : LPErrorPrintSubscriber<LPKVModel>() {
            override fun call(lpkvModel: LPKVModel) {
                // 接收优质课程的回调
                if (lpkvModel.key == "gsx_course_recommend") {
                    val param = lpkvModel.value
                    businessListeners?.doGoodCourseRecommendInfoRequest(getContext(), param)
                }
            }
        })

        val audioType = liveRoom!!.audioType
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var volume = audioManager.getStreamVolume(audioType)
        // Boosts only when the volume is at or below half of max, using integer division. With max
        // 15, half is 7: volume 5 becomes 9, and volume 8 is left alone. Flag 0 shows no volume
        // UI.
        if (volume <= audioManager.getStreamMaxVolume(audioType) / 2) {
            volume += 4
            audioManager.setStreamVolume(audioType, volume, 0)
        }
        initOtherViews()
        if (shareListeners != null) {
            shareListeners!!.getShareData(context, liveRoom!!.roomInfoData.curRoomId)
        }

        //添加观察者
        shouldShowTechSupport = false
        if (businessListeners != null) {
            // The same notify object is kept across calls and registered again each time.
            if (appNotify == null) {
                appNotify = TeamworkAppNotify(this)
            }
            if (businessListeners != null) {
                businessListeners!!.onRegisterEvent(appNotify)
            }
        }

        onNavigateToMainEvent()

        // The player is unmuted unless background audio is supported.
        if ((null == supportBackgroundAudios || !supportBackgroundAudios!!.isSupportBackgroundAudio()) && null != liveRoom && null != liveRoom!!.player) {
            liveRoom!!.player.unMute()
        }

        teammatesView.setRouter(this)
        teammatesView.setAddCoinListener { businessListeners?.refreshSelfCoin() }
        teammatesView.netConnectRecover()
    }

    override fun getEmojiMap(): Map<String, LiveSDKWithUI.Sticker>? {
        return emojiMap
    }

    override fun startTalkOperation(lpJsonModel: LPJsonModel) {
        try {
            // Reset before parsing, so a stop message or a parse failure leaves it false.
            isPublishStream = false
            // A missing state, value or users field throws. The catch below logs it and drops the
            // whole message.
            val state = lpJsonModel.data.get("value").asJsonObject.get("state").asInt
            val question_id =
                    if (lpJsonModel.data.get("value").asJsonObject.get("chant_id") == null) ""
                    else lpJsonModel.data.get("value").asJsonObject.get("chant_id").asString
            if (state == 1) { // 代表开始连麦
                LPNewLog.i("liveroom chant openChantMessage $question_id")
                val currentUsers = lpJsonModel.data.asJsonObject.get("value").asJsonObject.get("users").asJsonArray
                var mixerId = if (lpJsonModel.data.get("value").asJsonObject.get("mixer") == null) "" else lpJsonModel.data.get("value").asJsonObject.get("mixer").asString
                // Publishing is on only if the current user's id appears in the users array.
                // Duplicate ids change nothing.
                for (i in 0 until currentUsers.size()) {
                    val userId = currentUsers[i].asString
                    if (userId == liveRoom!!.currentUser.userId) {
                        isPublishStream = true
                    }
                }

                // With a TCP link on the XStream SDK, publishing is always off, whatever the users
                // list says.
                if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP
                        && liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) { //只有在xstreamsdk tcp模式下才判断是talker还是looker
                    isPublishStream = false
                }

                // Each start message builds a new fragment and presenter and replaces whatever is
                // under the same tag.
                startTalkFragment = StartTalkFragment()
                startTalkPresenter = StartTalkPresenter(startTalkFragment, isPublishStream, mixerId)
                startTalkPresenter!!.setRouter(this)
                startTalkFragment!!.setPresenter(startTalkPresenter)
                replaceFragment(R.id.view_teamwork_start_talk, startTalkFragment!!, StartTalkFragment.TAG)
                isOpenStartTalk = true

                liveRoom!!.hubbleManager.setStartTalkQuestionId(question_id)
                liveRoom!!.hubbleManager.onStartTalkClickReport("5066241354065920")
            } else { // 连麦停止
                LPNewLog.i("liveroom chant closeChantMessage $question_id")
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
     * The presenter and flag are cleared even when no fragment exists. The stop report is sent
     * only when a fragment was actually removed.
     */
    override fun removeStartTalk() {
        if (null != startTalkFragment) {
            removeFragment(StartTalkFragment.TAG)
            startTalkFragment = null
            liveRoom?.hubbleManager?.onStartTalkClickReport("5066243778766848")
        }
        startTalkPresenter = null
        isOpenStartTalk = false
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel) {
        controllerView.notifyNewAffice(iAnnouncementModel)
    }

    override fun isSupportShare(): Boolean {
        return roomParam.isSupportCallServicePhone
    }

    override fun isSupportAirplay(): Boolean {
        return roomParam.isSupportCallServicePhone
    }

    override fun isSupportCallServicePhone(): Boolean {
        return roomParam.isSupportCallServicePhone
    }


    override fun sendVideoSnap(bitmap: Bitmap) {
        if (businessListeners != null) {
            businessListeners!!.sendVideoSnap(bitmap, teamWorkLiveRoom!!.roomInfoData.curRoomId.toString(), teamWorkLiveRoom!!.currentUser.number)
        }
    }

    /**
     * The left and right layout params both come from the same w/h pair, so callers control
     * orientation by argument order.
     */
    private fun computeLayoutParams(w: Int, h: Int) {
        val layoutParams = ComputeLayoutUtil.computeMultiStreamLayoutParams(w, h, context)
        layoutParamsLeft = layoutParams.layoutParamsLeft
        layoutParamsRight = layoutParams.layoutParamsRight
    }

    override fun relocateVideoFragment() {
        // speakFl is lateinit, so it is checked before use. A negative y is clamped to 0.
        if (this::speakFl.isInitialized && speakFl.y < 0) {
            speakFl.setY(0.0f)
        }
    }
}
