package com.baijiahulian.live.ui.teamwork.tutorial

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.MessageSendPresenter
import com.baijiahulian.live.ui.chat.MessageSentFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.extramenu.ExtraMenuPresenter
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.baijiahulian.live.ui.microphone.MicHelper
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.widget.AlarmClockContainer
import com.baijiahulian.live.ui.newlive.widget.AlarmClockView
import com.baijiahulian.live.ui.newlive.widget.MeetingRedEnvelopeView
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingFragment
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.utils.BlueFilterUtil
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LPErrorCode
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.models.LPParentMeetingCoinsModel
import com.zenberix.livecore.models.LPUserModel
import com.zenberix.livecore.utils.DisplayUtils

public class AvatarLiveRoomView : AvatarBaseLiveRoomView, LifecycleObserver {
    public constructor(context: Context?) : super(context) 

    public constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) 

    public constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) 

    private val roomTypeChangeListener: RoomTypeChangeListener = RoomTypeChangeListener() 

    private var feedbackDialogFragment: FeedbackDialogFragment? = null 

    private var extraMenuDialog: ExtraMenuDialog? = null 

    private var isOpenCastScreenMode: Boolean = false 

    private lateinit var eyeCareFl: FrameLayout 

    var alarmClockViewFl: AlarmClockContainer? = null 

    private var alarmClockView: AlarmClockView? = null 

    private lateinit var bottomFl: FrameLayout 

    public lateinit var remoteFl: FrameLayout 

    private var bottomMenuView: BottomMenuView? = null 

    private var isToSetting: Boolean = false 

    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null 

    private var appNotify: LiveSDKWithUI.LPAppNotify? = null 

    private var onTeamworkReplaceRoomListener: (() -> Unit)? = null 

    override fun onFeedbackClick() {
        // Removes any earlier feedback dialog by tag, so only one is ever shown.
        if (feedbackDialogFragment != null) {
            removeFragment(FeedbackDialogFragment.TAG)
            feedbackDialogFragment = null
        }
        feedbackDialogFragment = FeedbackDialogFragment()
        val feedbackPresenter: FeedbackPresenter = FeedbackPresenter(feedbackDialogFragment)
        feedbackPresenter.setRouter(this)
        val dialogBundle = Bundle()
        // Dialog width is right panel width plus its right margin plus 30dp. For example, 300px
        // wide, 20px margin and density 2 give 300 + 20 + 60 = 380px. This reads layoutParamsRight
        // with no null check, so it must be set before feedback is clicked.
        dialogBundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.width + layoutParamsRight!!.rightMargin + DisplayUtils.dip2px(context, 30f))
        feedbackDialogFragment!!.setArguments(dialogBundle)
        feedbackPresenter.setRouter(this)
        feedbackDialogFragment!!.setPresenter(feedbackPresenter)
        showDialogFragment(feedbackDialogFragment as DialogFragment)
        if (businessListeners != null) {
            businessListeners!!.doClickFeedBack()
        }
        liveRoom!!.getHubbleManager().onClickReport("4817858090985472")
    }

    private fun notifyUpdateParentMeetingCoin(model: LPParentMeetingCoinsModel?) {
        // A null model or a zero coin count shows nothing and does not refresh the coin balance.
        if (model != null && model.coinsCount != 0) {
            // State 1 picks the first message and report. Any other state picks the second.
            val message = if (model.state == 1)
            {
                (liveRoom!!.getHubbleManager() as GTLPHubbleManager).parentMeetingSendCoinReport("6703029083465728")
                "家长会到课福利"
            }
            else
            {
                (liveRoom!!.getHubbleManager() as GTLPHubbleManager).parentMeetingSendCoinReport("6703034034907136")
                "家长会完课福利"
            }
            val envelopeView = MeetingRedEnvelopeView(context).setContent(message).setCoins(model!!.coinsCount).getView()
            addView(envelopeView)
            // The no-arg Handler binds to the calling thread's looper, so this must run on the
            // main thread. The envelope is removed after 5000 ms.
            Handler().postDelayed({
                removeView(envelopeView)
            }, 5000)
            if (businessListeners != null)
            {
                businessListeners!!.refreshSelfCoin()
            }
        }
    }

    override fun notifyNextStageChange() {
        requestParentMeetingSendCoin(3)
    }

    override fun notifyStartTimeCountDown() {
        (liveRoom?.getHubbleManager() as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
    }

    private fun showReplaceRoom() {
        showMessage(context.getString(R.string.live_room_switch))
        // The switch-class wait overlay goes up before anything is removed, so there is no empty
        // frame between the old room and the new one.
        showWaitLoading(LPConstants.WaitType.Switch_Class)
        removeFragment(ErrorFragment.TAG)
        removeStartTalk()
        removeFragment(TopBarZFragment.TAG)
        removeFragment(ChatZFragment.TAG)
        removeFragment(MessageSentFragment.TAG)
        removeFragment(CenterRightMenuFragment.TAG)
        bottomFl!!.removeView(bottomMenuView)
        removeFragment(FeedbackDialogFragment.TAG)
        removeFragment(VideoSpeakFragment.TAG)
        removeFragment(VoiceMicrophoneFragment.TAG)
        removeFragment(AvatarLoadingFragment.TAG)
        removeFragment("QuickReplyLiveFragment")
        remoteFl!!.removeAllViews()
        (context as FragmentActivity).getSupportFragmentManager().executePendingTransactions()
        if (getGlobalPresenter() != null) {
            getGlobalPresenter()!!.destroy()
        }
        // The countdown is cancelled only when both the clock view and its container exist.
        if (alarmClockView != null && alarmClockViewFl != null) {
            alarmClockView?.cancelCountTime()
        }
        // Invoked last, after the teardown, so whatever builds the next room starts from an empty
        // layout.
        onTeamworkReplaceRoomListener?.let {
            it.invoke()
        }
    }

    override fun setLiveRoom(liveRoom: LiveRoom) {
        super.setLiveRoom(liveRoom)
        // Observes the lifecycle only when hosted by an AppCompatActivity.
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).getLifecycle().addObserver(this)
        }
        liveRoom.setOnRoomTypeChangeListener(roomTypeChangeListener)
        liveRoom.setOnLiveRoomListener(object : OnLiveRoomListener() {
            override fun onError(error: LPError?, isInitError: Boolean) {
                // Checks the room's stored error code rather than the passed error. Only a switch
                // to a teaching room tears the UI down; every other error is ignored here.
                if (liveRoom.getLPErrorCode() == LPErrorCode.STUDENT_SWITCH_TEACH_ROOM) {
                    showReplaceRoom()
                }
            }

            override fun onLoadingBegin(type: LPConstants.LPLoadingType?) {
                super.onLoadingBegin(type)
                // Shown only on a Connect load by a student in teaching or remote play mode. Other
                // users, modes and load types get no overlay.
                if (type == LPConstants.LPLoadingType.Connect &&
                        liveRoom.getCurrentUser().getType() == LPUserModel.LPUserType.Student &&
                        (liveRoom.getCurrentRoom().getmPlayMode() === LPConstants.LPRoomPlayMode.PLAY_MODE_ROOM_TEACHING ||
                                        liveRoom.getCurrentRoom().getmPlayMode() === LPConstants.LPRoomPlayMode.PLAY_MODE_ROOM_REMOTE)) {
                    showWaitLoading(LPConstants.WaitType.Switch_Class)
                }
            }

            // The wait overlay is not hidden here.
            override fun onLoadingEnd(type: LPConstants.LPLoadingType?) {}

            override fun onParentMeetingCoinsChanged(coins: LPParentMeetingCoinsModel?) {
                super.onParentMeetingCoinsChanged(coins)
                notifyUpdateParentMeetingCoin(coins)
            }
        })
    }

    override fun showMessageClassEnd() {
        super.showMessageClassEnd()
    }

    override fun changeDNDModeStatus(isOpen: Boolean) {
        // Closes the open menu, allowing state loss, and clears the reference so the next
        // navigateToMenu builds a fresh one.
        if (extraMenuDialog != null) {
            extraMenuDialog!!.dismissAllowingStateLoss()
            removeFragment(ExtraMenuDialog.TAG)
            extraMenuDialog = null
        }
        doNotDisturbMode(context, isOpen)
    }

    private fun doNotDisturbMode(context: Context, isOpen: Boolean) {
        // Turning off is always allowed. Turning on needs notification listener access. Without
        // it, only the guide dialog is shown and the mode stays off.
        if (!isOpen) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            liveRoom!!.getHubbleManager().onClickDNDReport("6200168678844416")
        } else if (isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            liveRoom!!.getHubbleManager().onClickDNDReport("6200165749188608")
        } else {
            val permissionGuideDialog = PermissionGuideDialog.getInstance(context)
                .title(context.getResources().getString(R.string.live_permission_guide_title))
                .content(context.getResources().getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                .setAlertListener(object : PermissionGuideDialog.AlertListener {
                    override fun ok() {
                        goToNotificationAccessSetting()
                        // Set even when no settings screen could be opened, since that exception
                        // is caught inside the call.
                        isToSetting = true
                    }

                    override fun cancel() {
                    }
                })
            permissionGuideDialog.show()
            // Reports the shown dialog to the GrowingIO agent after it is displayed.
            VdsAgent.showDialog(permissionGuideDialog as Dialog)
        }
    }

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
        if (businessListeners != null)
        {
            businessListeners!!.onDNDStatusChange(isOpen)
        }
        // The room param is updated after the business callback. navigateToMenu reads it back for
        // the menu toggle.
        getRoomParam().isOpenDND = isOpen
    }

    private fun goToNotificationAccessSetting() {
        try {
            // Same action string as Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS. A missing
            // activity is only logged.
            val notifySetting = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(notifySetting)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    override fun navigateToMenu(isClearScreen: Boolean) {
        if (isClearScreen) {
            clearScreen()
        }
        if (extraMenuDialog != null) {
            extraMenuDialog!!.onDestroy()
            extraMenuDialog = null
        }
        // A new dialog and presenter are built on every call. The previous instance is discarded.
        extraMenuDialog = ExtraMenuDialog()
        val bundle = Bundle()
        bundle.putBoolean("menu_share", visibilityOfShareBtn)
        bundle.putBoolean("menu_feedback", true)
        bundle.putBoolean("is_open_eye_care", eyeCareFl!!.getVisibility() == View.VISIBLE)
        bundle.putBoolean("is_open_do_not_distrub", getRoomParam().isOpenDND)
        // Reads the property once into a local, so the null check and the two reads use the same
        // object.
        val layoutParamsRight = layoutParamsRight
        if (layoutParamsRight != null) {
            val width = DisplayUtils.dip2px(context, 30f)
            // Unlike the feedback dialog, the margin is left out of the width here and passed
            // separately under "right_margin".
            bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.width + width)
            bundle.putInt("right_margin", layoutParamsRight!!.rightMargin)
        }
        bundle.putBoolean("is_open_cast_screen_mode", isOpenCastScreenMode)
        extraMenuDialog!!.setArguments(bundle)
        extraMenuDialog!!.setMenuActionListener(this)
        val extraMenuPresenter = ExtraMenuPresenter(extraMenuDialog)
        extraMenuPresenter.setRouter(this)
        extraMenuDialog!!.setPresenter(extraMenuPresenter)
        showDialogFragment(extraMenuDialog as DialogFragment)
    }

    override fun onEyeCareStateChange(isOpen: Boolean) {
        if (isOpen) {
            eyeCareFl!!.setVisibility(View.VISIBLE)
            VdsAgent.onSetViewVisibility(eyeCareFl, View.VISIBLE)
            eyeCareFl!!.setBackgroundColor(BlueFilterUtil.getColor(30))
            liveRoom?.let {
                it.getHubbleManager()?.onEyeCareClickReport("50460574", "on")
            }
        } else {
            eyeCareFl!!.setVisibility(View.GONE)
            VdsAgent.onSetViewVisibility(eyeCareFl, View.GONE)
            liveRoom?.let {
                it.getHubbleManager()?.onEyeCareClickReport("50460574", "off")
            }
        }
    }

    override fun navigateToMessageInput() {
        val htFragmentMessageSent = MessageSentFragment.newInstance()
        // Measured height is 0 if remoteFl has not been laid out yet.
        htFragmentMessageSent.setContainerHeight(remoteFl!!.getMeasuredHeight())
        val messageSendPresenter = MessageSendPresenter(htFragmentMessageSent)
        messageSendPresenter.setRouter(this)
        htFragmentMessageSent.setPresenter(messageSendPresenter)
        showDialogFragment(htFragmentMessageSent as DialogFragment)
        // Emoji are requested only when none are loaded yet.
        if (emojiMap == null || emojiMap!!.isEmpty()) {
            getEmojiList()
        }
    }

    override fun getEmojiList() {
        if (businessListeners != null) {
            businessListeners!!.loadEmoji(appNotify)
        }
    }

    override fun showMicrophoneHint(msg: String?) {
        // The layout must contain this id. The non-null type throws otherwise.
        val microHint: TextView = findViewById(R.id.live_view_video_speak_microll_hint)
        microHint.setText(msg)
        MicHelper.leftEnterAnim(context, microHint)
        // The hint slides out after 3000 ms.
        Handler().postDelayed({
            MicHelper.leftExitAnim(context, microHint)
        }, 3000)
    }

}
