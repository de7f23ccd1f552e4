package com.baijiahulian.live.ui.newlive

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.baijiahulian.live.ui.microphone.MicHelper
import com.baijiahulian.live.ui.newlive.widget.MeetingRedEnvelopeView
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix.common.support.tracker.Tracker
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPGroupMapModel
import com.zenberix.livecore.models.LPParentMeetingCoinsModel
import com.zenberix.livecore.utils.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LiveRoomView(context: Context, roomNumber: String) : BaseLiveRoomView(context, roomNumber) {

    private var appNotify: LiveSDKWithUI.LPAppNotify? = null

    lateinit var remoteFl: FrameLayout
    /**
     * 表情数据集合
     */
    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null

    lateinit var speakFl: MicrollView

    private var extraMenuDialog: ExtraMenuDialog? = null

    private lateinit var eyeCareFl: FrameLayout

    private var feedbackDialogFragment: FeedbackDialogFragment? = null

    private var isToSetting: Boolean = false

    private var isOpenCastScreenMode: Boolean = false

    override fun onFeedbackClick() {
        // Any earlier feedback fragment is removed first, so only one is ever shown.
        if (feedbackDialogFragment != null) {
            removeFragment(FeedbackDialogFragment.TAG)
            feedbackDialogFragment = null
        }
        feedbackDialogFragment = FeedbackDialogFragment()
        val presenter = FeedbackPresenter(feedbackDialogFragment)
        presenter.setRouter(this)
        val bundle = Bundle()
        // The dialog width is the right panel width plus its right margin plus 30dp. For example,
        // 300px + 20px + 60px (30dp at density 2) gives 380px.
        bundle.putInt("profiled_screen_dialog_width", getLayoutParamsRight()!!.width + getLayoutParamsRight()!!.rightMargin + DisplayUtils.dip2px(context, 30f))
        feedbackDialogFragment!!.arguments = bundle
        presenter.setRouter(this)
        feedbackDialogFragment!!.setPresenter(presenter)
        showDialogFragment(feedbackDialogFragment!!)

        businessListeners?.doClickFeedBack()
        liveRoom!!.hubbleManager.onClickReport("4817858090985472")
    }

    private fun notifyUpdateParentMeetingCoin(model: LPParentMeetingCoinsModel?) {
        // A null model or zero coins shows nothing, sends no report and does not refresh coins.
        if (null == model || 0 == model.coinsCount) {
            // 没有小金币，不弹出弹窗提示
        } else {
            val content: String
            // State 1 selects the attendance reward text. Every other state selects the completion
            // text.
            if (model.state == 1) {
                (liveRoom!!.hubbleManager as GTLPHubbleManager).parentMeetingSendCoinReport("6703029083465728")//小金币上报-有课福利

                content = "家长会到课福利"

            } else {
                (liveRoom!!.hubbleManager as GTLPHubbleManager).parentMeetingSendCoinReport("6703034034907136")//小金币上报-完课福利

                content = "家长会完课福利"
            }
            val rootView = MeetingRedEnvelopeView(getContext())
                    .setContent(content)
                    .setCoins(model.coinsCount)
                    .getView()
            addView(rootView)
            // The Handler is bound to the calling thread's Looper and removes the envelope view
            // after 5000 ms.
            Handler().postDelayed({ removeView(rootView) }, 5000)
            businessListeners?.refreshSelfCoin()
        }

    }

    override fun notifyNextStageChange() {
        requestParentMeetingSendCoin(3)
    }

    override fun notifyStartTimeCountDown() {
        (liveRoom?.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
    }

    override fun setLiveRoom(liveRoom: LiveRoom) {
        super.setLiveRoom(liveRoom)
        liveRoom.setOnLiveRoomListener(object : OnLiveRoomListener() {})
    }

    override fun showMessageClassEnd() {
        super.showMessageClassEnd()
    }


    override fun changeDNDModeStatus(isOpen: Boolean) {
        // The open menu is closed first, because it was built with the old do-not-disturb state.
        extraMenuDialog?.run {
            dismissAllowingStateLoss()
            removeFragment(ExtraMenuDialog.TAG)
            extraMenuDialog = null
        }
        doNotDisturbMode(context, isOpen)
    }


    private fun doNotDisturbMode(context: Context, isOpen: Boolean) {
        if (!isOpen) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            liveRoom!!.hubbleManager.onClickDNDReport("6200168678844416")
        } else {
            // Turning do-not-disturb on needs notification listener access. Without it, only the
            // guide dialog is shown, and no state, toast or report changes until a later call
            // finds access granted.
            val isEnabled = isNotificationListenersEnabled(context)
            if (isEnabled) {
                onDNDModeStateChange(context, true)
                refreshDNDStatusAndCallBack(true)
                liveRoom!!.hubbleManager.onClickDNDReport("6200165749188608")
            } else {
                val permissionGuideDialog = PermissionGuideDialog.getInstance(context)
                        .title(context.resources.getString(R.string.live_permission_guide_title))
                        .content(context.resources.getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                        .setAlertListener(object : PermissionGuideDialog.AlertListener {
                            override fun ok() {
                                goToNotificationAccessSetting()
                                // Cancel leaves everything as it was, so do-not-disturb stays off
                                // when the user declines.
                                isToSetting = true
                            }

                            override fun cancel() {

                            }
                        })
                permissionGuideDialog.show()
            }
        }
    }

    //设置免打扰Message的ui
    private fun onDNDModeStateChange(context: Context, isOpen: Boolean) {
        if (isOpen) {
            setIsOpenNotification(true)
            UIToastUtil.showToast(context, "免打扰已开启")
        } else {
            setIsOpenNotification(false)
            UIToastUtil.showToast(context, "免打扰已关闭")
        }
    }

    private fun refreshDNDStatusAndCallBack(isOpen: Boolean) {
        businessListeners?.onDNDStatusChange(isOpen)
        // roomParam keeps the state because navigateToMenu reads isOpenDND when it builds the next
        // menu.
        roomParam.isOpenDND = isOpen
    }


    private fun goToNotificationAccessSetting() {
        try {
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    override fun navigateToMenu(isClearScreen: Boolean) {
        if (isClearScreen) {
            clearScreen()
        }
        // Each opening builds a fresh dialog, so its arguments reflect the current room state.
        this.extraMenuDialog?.run {
            onDestroy()
            extraMenuDialog = null
        }
        this.extraMenuDialog = ExtraMenuDialog()
        val bundle = Bundle()
        bundle.putBoolean("menu_share", visibilityOfShareBtn)
        bundle.putBoolean("menu_feedback", true)
        bundle.putBoolean("key_is_support_call_service_phone", roomParam.isSupportCallServicePhone)
        bundle.putBoolean("key_is_support_airplay", roomParam.isSupportAirplay)
        bundle.putBoolean("key_is_support_share", roomParam.isSupportShare)
        // The eye-care state is read from the overlay's visibility, so the overlay is the only
        // record of it.
        bundle.putBoolean("is_open_eye_care", eyeCareFl.visibility == View.VISIBLE)
        bundle.putBoolean("is_open_do_not_distrub", roomParam.isOpenDND)
        getLayoutParamsRight()?.apply {
            // Unlike the feedback dialog, the menu gets the right margin as a separate argument
            // instead of adding it to the width.
            bundle.putInt("profiled_screen_dialog_width", this.width + DisplayUtils.dip2px(context, 30f))
            bundle.putInt("right_margin", this.rightMargin)
        }

        bundle.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
        extraMenuDialog!!.arguments = bundle
        extraMenuDialog!!.setMenuActionListener(this)
        val presenter = ExtraMenuPresenter(extraMenuDialog)
        presenter.setRouter(this)
        extraMenuDialog!!.setPresenter(presenter)
        showDialogFragment(extraMenuDialog!!)
    }

    override fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            eyeCareFl.visibility = View.VISIBLE
            eyeCareFl.setBackgroundColor(BlueFilterUtil.getColor(30))
            liveRoom?.hubbleManager?.run {
                onEyeCareClickReport("50460574", "on")
            }
        } else {
            eyeCareFl.visibility = View.GONE
            liveRoom?.hubbleManager?.run {
                onEyeCareClickReport("50460574", "off")
            }
        }
    }

    override fun navigateToMessageInput() {
        val fragment = MessageSentFragment.newInstance()
        fragment.canSentImage = roomParam.canSendImage
        // measuredHeight is 0 if remoteFl has not been laid out yet.
        fragment.setContainerHeight(remoteFl.measuredHeight)
        val presenter = MessageSendPresenter(fragment)
        presenter.setRouter(this)
        fragment.setPresenter(presenter)
        showDialogFragment(fragment)
        // A null map and an empty map both trigger a load.
        if (emojiMap == null || emojiMap!!.isEmpty()) {
            getEmojiList()
        }
    }


    /**
     * 获取表情列表
     */
    override fun getEmojiList() {
        businessListeners?.loadEmoji(appNotify)
    }


    override fun showMicrophoneHint(msg: String?) {
        val microHint = findViewById<TextView>(R.id.live_view_video_speak_microll_hint)
        microHint.text = msg
        MicHelper.leftEnterAnim(context, microHint)
        // The hint slides in now and slides out after 3000 ms.
        Handler().postDelayed({ MicHelper.leftExitAnim(context, microHint) }, 3000)
    }

    override fun relocateVideoFragment() {
        // speakFl is lateinit; reading it before it is set would throw
        // UninitializedPropertyAccessException.
        if (this::speakFl.isInitialized) {
            val xY = speakFl.y
            // Only a negative y, which is above the parent's top edge, is clamped to 0; a positive
            // y is left unchanged.
            if (xY < 0) {
                speakFl.y = 0f
            }
        }
    }

    override fun roomMicrollStart(rollingType: Int, microllId: String) {
        Tracker.d("roomMicrollStart")
                .withInt("rollingType", rollingType)
                .withString("microllId", microllId)
                .trackToBizTable()
        // The group map is needed before rolling starts; load it first when missing
        if (liveRoom!!.groupMap == null) {
            // The request runs on the io scheduler and its result is handled on the main thread;
            // the new map is applied before rolling starts so that rolling sees it.
            liveRoom!!.requestGroupMap(roomNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<LPGroupMapModel> { model ->
                        liveRoom!!.changeGroupMap(model)
                        rollingStart(rollingType, microllId)
                    }, Consumer<Throwable> {
                        // A failed group-map request still starts rolling, so the rolling is never
                        // dropped; it then runs with whatever group map the room already holds.
                        rollingStart(rollingType, microllId)
                    })
        } else {
            rollingStart(rollingType, microllId)
        }
    }
}
