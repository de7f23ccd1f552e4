package com.baijiahulian.live.ui.newlive

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.announcement.AnnouncementPresenter
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment
import com.baijiahulian.live.ui.chat.ChatPresenter
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.chat.quickReply.QuickReplyFragment
import com.baijiahulian.live.ui.chat.quickReply.QuickReplyPresenter
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPCommendModel
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.impl.LPPlayerView

class LiveRoomView : BaseLiveRoomView {

    lateinit var remoteFl: FrameLayout
    lateinit var chatZFragment: ChatZFragment
    private lateinit var errorFl: FrameLayout
    lateinit var upDownBellView: UpDownBellView
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    private var videoSpeakFragment: VideoSpeakFragment? = null
    private var extraMenuDialog:ExtraMenuDialog? = null

    private var mResumed = true

    private val liveWebServer: ILiveWebServer by lazy { WebServerInstance.getWebServer() }
    private var errorFragment: ErrorFragment? = null
    private var topBarZFragment: TopBarZFragment? = null
    /**
     * Volatile so a write from a lifecycle callback is seen by reads on other threads.
     */
    @Volatile
    private var isBackGround = false
    private var isToSetting: Boolean = false//windowManager监听区分手动打开设置和切换后台
    private var isClearScreen: Boolean = false

    private var doubleTeacherStreamForXS = true

    private lateinit var chatPresenter: ChatPresenter // 聊天、公告、QuickReply

    private fun doBusinessReprot(liveRoom: LiveRoom) {
        if (businessListeners != null)
            businessListeners!!.reportClassSwitch(LPCommendModel().apply {
                isParentRoom = liveRoom.isParentRoom
                roomNum = roomNumber
                subRoomNum = subRoomNumber
            })
    }

    override fun removeFullScreenView() {
        remoteFl.removeView(remoteFl.getChildAt(0))
    }

    /**全体禁言*/
    override fun sendResultMsg(msg: String) {
        // The message is shown only when the presenter allows it; otherwise the call does nothing.
        if (globalPresenter!!.isCanSendForbidMsg) {
            chatZFragment.sendResultMsg(msg)
        }
    }

    /**全员禁言模式*/
    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.forbiddenByTeacher(isOn, isForbidAllChat)
        }
        // Any change to the chat ban also closes the quick reply panel.
        quickReplyOption(false)
    }

    override fun showError(error: LPError) {

        // This code goes to a blocking dialog instead of the error fragment, so the check above
        // for an attached error fragment never applies to it.
        if (error.code == -21) {
            showKickOutDlg(error)
        } else {
            // A second error arriving while one is still attached is dropped and the first message
            // stays.
            if (errorFragment != null && errorFragment!!.isAdded) {
                return
            }

            // Two or more children in the error container mean an error view is already up, so no
            // second ErrorFragment is stacked on it.
            if (errorFl.childCount >= 2) {
                return
            }

            // The loading view is removed first so it cannot sit over the error view.
            removeFragment(LoadingFragment.TAG!!)

            errorFragment = ErrorFragment.newInstance(
                    context.getString(R.string.live_override_error),
                    error.message,
                    1)
            errorFragment!!.setRouterListener(this)
            errorFl.visibility = View.VISIBLE
            addFragment(errorFragment!!, R.id.live_view_error_fl, ErrorFragment.TAG!!)
        }
    }

    private fun showKickOutDlg(error: LPError) {
        val dlg = AlertDialog.Builder(getContext())
                .setMessage(error.message)
                .setPositiveButton(R.string.live_quiz_dialog_confirm, DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    (context as Activity).finish()
                })
                .create()
        // Not cancelable: back or an outside tap cannot dismiss it, so the confirm button, which
        // finishes the activity, is the only way out.
        dlg!!.setCancelable(false)
        dlg.show()
        // AlertDialog creates its buttons only during show(), so the color must be set after
        // show().
        dlg.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(resources.getColor(R.color.live_blue))
    }

    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
        if (type == LPConstants.InputType.FeedBack_Phone ||
                type == LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null && feedbackDialogFragment!!.isAdded) {
                feedbackDialogFragment!!.saveInput(msg, type)
            }
        }
    }

    override fun onCastScreen() {
        if (businessListeners != null) {
            businessListeners!!.onCastScreen(appNotify)
        }
        liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    override fun dismissAnnouncementNotice() {
        if (topBarZFragment != null) {
            topBarZFragment!!.dismissNotice()
        }
    }


    /**
     * Each call flips between cleared and normal screen, based on isClearScreen.
     */
    override fun isClearScreen() {
        if (!isClearScreen) {
            clearScreen()
        } else {
            unClearScreen()
        }
    }

    override fun chatOption(chatIsOpen: Boolean) {
        if (this::chatZFragment.isInitialized) {
            chatZFragment.onlySeeTeacher(chatIsOpen)
        }
    }

    override fun navigateToAnnouncement() {

        if(extraMenuDialog != null){
            extraMenuDialog!!.dismissAllowingStateLoss()
        }

        clearScreen()
        val announcementFrag = AnnouncementZFragment.newInstance()
        val bundle = Bundle()
        // The dialog width covers the right panel plus 30dp. For example, rightMargin 20 + width
        // 300 + 30dp at density 2 (60px) gives 380px.
        bundle.putInt("profiled_screen_dialog_width", layoutParamsRight!!.rightMargin + layoutParamsRight!!.width + DisplayUtils.dip2px(context, 30f))
        announcementFrag.arguments = bundle
        val announcementPresenter = AnnouncementPresenter(announcementFrag)

        announcementPresenter.setRouter(this)
        announcementFrag.setPresenter(announcementPresenter)
        showDialogFragment(announcementFrag)
    }

    //Quick Reply
    override fun quickReplyOption(isOPenQuickReply: Boolean) {
        // Any existing reply panel is removed first, so at most one is attached whether opening or
        // closing.
        removeFragment("QuickReplyFragment")
        if (isOPenQuickReply) {
            val quickReplyFragment = QuickReplyFragment()
            val quickReplyPresenter = QuickReplyPresenter(quickReplyFragment)
            quickReplyPresenter.setRouter(this)
            quickReplyFragment.setPresenter(quickReplyPresenter)
            addFragment(quickReplyFragment, R.id.live_view_quick_reply, "QuickReplyFragment")

            // Only the XStream engine with doubleTeacherStreamForXS set, or the TRTC engine, ends
            // up with a bottom space of 0. Every other engine reserves the left panel's bottom
            // margin.
            if (liveRoom!!.roomEngineType != LPPlayerType.XStream_SDK || !doubleTeacherStreamForXS) {
                if (liveRoom?.roomEngineType != LPPlayerType.TRTC_SDK) {
                    quickReplyFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, layoutParamsLeft!!.bottomMargin)
                    return
                }
            }
            quickReplyFragment.setQuickReplySpace(layoutParamsRight!!.rightMargin, layoutParamsRight!!.width, 0)
        } else {
            if (this::chatZFragment.isInitialized)
                chatZFragment.setHotKeySelectStatus(false)
        }
    }

    fun onPause() {
        mResumed = false

        // Pause and resume are forwarded only when the first child is an LPPlayerView. Other
        // full-screen views get nothing.
        if (this::remoteFl.isInitialized && remoteFl.getChildAt(0) is LPPlayerView) {
            (remoteFl.getChildAt(0) as LPPlayerView).onPause()
        }

        LPHubbleManager.isNeedReport = false
        clickReport("351")
        // The player is muted in the background unless background audio is supported. onResume
        // applies the same test before unmuting, so the two calls stay paired.
        if (liveRoom != null && liveRoom!!.player != null && (supportBackgroundAudios == null || !supportBackgroundAudios!!.isSupportBackgroundAudio)) {
            liveRoom!!.player.mute()  //进入后台后播放器静音
        }
        if (this::upDownBellView.isInitialized)
            upDownBellView.onPause()
        UIToastUtil.setShowAble(false)
        if (businessListeners != null)
            businessListeners!!.onPause()

        //app前后台处理
        setIsOpenNotification(false)
        LPNewLog.i("liveroom foreground-background background")
    }

    fun onStop() {
        // The background flag is set on stop, not on pause, so a pause with no stop leaves it
        // false.
        isBackGround = true
        removeStartTalk()
    }

    fun onResume() {
        mResumed = true
        if (this::remoteFl.isInitialized && remoteFl.getChildAt(0) is LPPlayerView) {
            (remoteFl.getChildAt(0) as LPPlayerView).onResume()
        }
        clickReport("352")
        isBackGround = false
        if (liveRoom != null && liveRoom!!.player != null && (supportBackgroundAudios == null || !supportBackgroundAudios!!.isSupportBackgroundAudio)) {
            liveRoom!!.player.unMute()
        }
        UIToastUtil.setShowAble(true)
        if (businessListeners != null)
            businessListeners!!.onResume()

        //app前后台处理
        onResumeChangeDNDStatus()
        LPNewLog.i("liveroom foreground-background foreground")
    }


    private fun onResumeChangeDNDStatus() {
        // When returning from settings with listener access granted, do-not-disturb is switched on
        // and the flag is cleared. The early return keeps the roomParam branch from overriding
        // that.
        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)

            isToSetting = false
            return
        }

        // Without listener access, do-not-disturb is reported off even if roomParam asks for it.
        if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
            setIsOpenNotification(true)
        } else {
            refreshDNDStatusAndCallBack(false)
            setIsOpenNotification(false)
        }
    }

    override fun notifySwitchDownLinkType() {
        videoSpeakFragment?.notifySwitchDownLinkType()
    }

    override fun sendImageMessage(imagePath: String?) {
        if (imagePath != null) {
            if (chatPresenter != null) {
                chatPresenter.sendPicture(imagePath)
            }
        }
    }

}
