package com.baijiahulian.live.ui.teamwork.tutorial

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.teamwork.toolbox.quickreply.QuickReplyLiveFragment
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingFragment
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.impl.LPPlayerView

class AvatarLiveRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AvatarBaseLiveRoomView(context, attrs, defStyleAttr), LifecycleObserver {

    
    private var mResumed = true
    lateinit var chatZFragment: ChatZFragment
    lateinit var upDownBellView: UpDownBellView
    lateinit var remoteFl: FrameLayout

    private var isClearScreen = false

    private var extraMenuDialog: ExtraMenuDialog? = null
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    private var topBarZFragment: TopBarZFragment? = null

    // error Fragment
    private var errorFragment: ErrorFragment? = null
    private lateinit var errorFl: FrameLayout
    private var videoSpeakFragment: VideoSpeakFragment? = null


    private var appNotify: LiveSDKWithUI.LPAppNotify? = null


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mResumed = false

        // The player view, if present, is expected to be the first child of the remote container.
        if (this::remoteFl.isInitialized) {
            if (remoteFl.getChildAt(0) is LPPlayerView) {
                (remoteFl.getChildAt(0) as LPPlayerView).onPause()
            }
        }
        LPHubbleManager.isNeedReport = false
        clickReport("351")

        // A null setting counts as "not supported", so the player is muted in that case as well.
        if (supportBackgroundAudios?.isSupportBackgroundAudio != true) {
            // 静音
            if (liveRoom != null && liveRoom?.player != null) {
                liveRoom?.player?.mute()
            }
        }
        if (this::upDownBellView.isInitialized) {
            upDownBellView.onPause()
        }
        UIToastUtil.setShowAble(false)
        businessListeners?.onPause()

        setIsOpenNotification(false)
        LPNewLog.i("liveroom foreground-background background")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        //移除在话
        removeStartTalk()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mResumed = true
        if (this::remoteFl.isInitialized) {
            if (remoteFl.getChildAt(0) is LPPlayerView) {
                (remoteFl.getChildAt(0) as LPPlayerView).onResume()
            }
        }

        if (liveRoomIsInit()) {
            clickReport("352")
        }

        // This mirrors the mute in onPause, so audio resumes only when it was muted there.
        if (supportBackgroundAudios?.isSupportBackgroundAudio != true) {
            if (liveRoomIsInit() && liveRoom != null) {
                // 取消静音
                if (liveRoom?.player != null) {
                    liveRoom?.player?.unMute()
                }
            }
        }
        UIToastUtil.setShowAble(true)
        businessListeners?.onResume()
        // DND state is only re-evaluated once the live room has finished initialising.
        if (liveRoomIsInit()) {
            onResumeChangeDNDStatus()
        }
        LPNewLog.i("liveroom foreground-background foreground")

    }

    private var isToSetting: Boolean = false
    private fun onResumeChangeDNDStatus() {
        // 判断DND权限是否打开
        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            isToSetting = false
            return
        }

        // 判断有在开dnd的条件下是否有dnd权限
        if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
            setIsOpenNotification(true)
        } else {
            refreshDNDStatusAndCallBack(false)
            setIsOpenNotification(false)
        }
    }

    override fun doAutoSwitchRoom() {
        //no use
    }

    override fun notifyTeamworkInitTeacherVideos() {
    }

    override fun notifySwitchDownLinkType() {
        if (videoSpeakFragment != null) {
            videoSpeakFragment?.notifySwitchDownLinkType()
        }
    }

    override fun quickReplyOption(isOPenQuickReply: Boolean) {
        // Any existing quick-reply fragment is removed first, so reopening never stacks two
        // copies.
        removeFragment("QuickReplyLiveFragment")
        if (isOPenQuickReply) {
            val quickReplyLiveFragment = QuickReplyLiveFragment()
            // For the XStream engine the bottom spacing is 0. Other engines use the left panel's
            // bottom margin.
            if (liveRoom!!.roomEngineType == LPPlayerType.XStream_SDK) {
                quickReplyLiveFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, 0)
            } else {
                quickReplyLiveFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, layoutParamsLeft!!.bottomMargin)
            }

            addFragment(quickReplyLiveFragment, R.id.live_view_quick_reply, "QuickReplyLiveFragment")
            quickReplyLiveFragment.setRouterListener(this)
        } else {
            if (this::chatZFragment.isInitialized) {
                chatZFragment.setHotKeySelectStatus(false)
            }
        }

    }

    override fun navigateToAnnouncement() {
        if (extraMenuDialog != null) {
            extraMenuDialog!!.dismissAllowingStateLoss()
        }
        clearScreen()

        val announcementPresenter = AnnouncementZFragment.newInstance()

        val bundle = Bundle()
        // The dialog width covers the right panel plus its margin and 30dp. For example,
        // rightMargin 20px, width 300px, and 30dp at density 2 (60px) give 380px.
        bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.rightMargin + layoutParamsRight!!.width + DisplayUtils.dip2px(context, 30f))
        announcementPresenter.arguments = bundle

        val presenter = AnnouncementPresenter(announcementPresenter)
        presenter.setRouter(this)
        announcementPresenter.setPresenter(presenter)

        showDialogFragment(announcementPresenter)
    }

    override fun chatOption(chatIsOpen: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.onlySeeTeacher(chatIsOpen)
        }
    }

    override fun isClearScreen() {
        // Each call flips between clearing and restoring the screen according to the current flag.
        if (!isClearScreen) {
            clearScreen()
        } else {
            unClearScreen()
        }
    }


    override fun dismissAnnouncementNotice() {
        if (topBarZFragment != null) {
            topBarZFragment!!.dismissNotice()
        }

    }

    override fun onCastScreen() {
        businessListeners?.onCastScreen(appNotify)
        liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
            // Only the feedback phone and feedback text inputs are kept, and only while the
            // feedback dialog is attached.
            if (type == LPConstants.InputType.FeedBack_Phone || type == LPConstants.InputType.FeedBack_More) {
                if (feedbackDialogFragment != null && feedbackDialogFragment!!.isAdded) {
                    feedbackDialogFragment!!.saveInput(msg, type)
                }
        }
    }

    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.forbiddenByTeacher(isOn, isForbidAllChat)
        }
        // Any chat restriction change also closes the quick-reply panel.
        quickReplyOption(false)
    }

    override fun sendImageMessage(imagePath: String?) {
        //no use
    }

    override fun sendResultMsg(msg: String) {
        if (globalPresenter!!.isCanSendForbidMsg) {
            chatZFragment.sendResultMsg(msg)
        }
    }

    override fun showError(error: LPError) {
        // -21：被踢出房间
        if (error.code == -21) {
            showKickOutDlg(error)
        } else {
            // Only one error fragment is shown at a time; later errors are ignored while it is
            // attached.
            if (errorFragment != null && errorFragment!!.isAdded) {
                return
            }
            // If the error container already holds two or more children, the error is dropped and
            // nothing more is added.
            if (errorFl.childCount >= 2) {
                return
            }
            // The loading fragment is removed first so it does not stay above the error view.
            removeFragment(AvatarLoadingFragment.TAG)
            errorFragment = ErrorFragment.newInstance(context.getString(R.string.live_override_error), error.message, 1)
            errorFragment!!.setRouterListener(this)
            errorFl.visibility = View.VISIBLE
            addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG)
        }
    }

    private fun showKickOutDlg(error: LPError) {
        val dialog = AlertDialog.Builder(context)
                .setMessage(error.message)
                .setPositiveButton(R.string.live_quiz_dialog_confirm) { dialog, which ->
                    dialog.dismiss()
                    (context as Activity).finish()
                }.create()
        // With no cancel, the confirm button is the only way out, and it finishes the hosting
        // Activity. This requires the view's context to be an Activity.
        dialog.setCancelable(false)
        dialog.show()
        // AlertDialog creates its buttons only after show(), so the button colour has to be set
        // after this call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.live_blue))
    }
}
