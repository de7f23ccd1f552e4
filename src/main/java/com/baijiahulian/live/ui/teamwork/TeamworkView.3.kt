package com.baijiahulian.live.ui.teamwork

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.debug.DebugFragment
import com.baijiahulian.live.ui.debug.DebugPresenter
import com.baijiahulian.live.ui.error.ErrorFragment
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.teamwork.notification.NotificationUtils
import com.baijiahulian.live.ui.teamwork.teammates.TeammatesView
import com.baijiahulian.live.ui.teamwork.toolbox.ToolBoxView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.chat.AvatarChatView
import com.baijiahulian.live.ui.utils.QueryPlus
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.utils.LPNewLog
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil

/**
 * Runs as a lifecycle observer: resume and pause drive the player, audio and DND state, and
 * ON_DESTROY calls release, which unregisters this observer.
 */
class TeamworkView : TeamworkBaseLiveRoomView(), LifecycleObserver {

    internal lateinit var teamworkPptContainer: ConstraintLayout

    private var errorFragment: ErrorFragment? = null
    private var isToSetting: Boolean = false
    private lateinit var errorFl: FrameLayout

    private var debugFragment: DebugFragment? = null
    private lateinit var debugFL: FrameLayout

    private var mResumed = true

    private val mHandler = Handler(Looper.getMainLooper())

    internal val notificationUtils: NotificationUtils

    private val queryPlus: QueryPlus

    internal val chatView: AvatarChatView
    private val toolBoxView: ToolBoxView
    internal val teammatesView: TeammatesView
    private var upDownBellView: UpDownBellView? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mResumed = true
        // mResumed is set before this guard, so it is correct even after release has cleared the
        // room; onPause has no such guard.
        if (teamWorkLiveRoom == null) return
        val view = findViewById<FrameLayout>(R.id.view_teamwork_av_video).getChildAt(0)
        if (view is LPPlayerView) {
            view.onResume()
        }
        clickReport("352")//画面切换到前台
        // With background audio the player is never muted, so there is nothing to undo; otherwise
        // this unmutes what onPause muted.
        if (supportBackgroundAudios?.isSupportBackgroundAudio() == true) {
            // do nothing
        } else {
            liveRoom?.player?.unMute()
        }
        UIToastUtil.setShowAble(true)
        businessListeners?.onResume()
        onResumeChangeDNDStatus()
        LPNewLog.i("liveroom foreground-background foreground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        upDownBellView?.onPause()
        mResumed = false
        val view = (queryPlus.id(R.id.view_teamwork_av_video).viewT() as FrameLayout).getChildAt(0)
        if (view is LPPlayerView) {
            view.onPause()
        }
        LPHubbleManager.isNeedReport = false
        clickReport("351")//画面切换到后台
        if (supportBackgroundAudios?.isSupportBackgroundAudio() == true) {
            // do nothing
        } else {
            liveRoom?.player?.mute()
        }
        UIToastUtil.setShowAble(false)
        businessListeners?.onPause()
        // Notification handling stays off while paused; onResumeChangeDNDStatus decides again on
        // resume.
        setIsOpenNotification(false)
        LPNewLog.i("liveroom foreground-background background")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        removeStartTalk()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun release() {
        super.release()
        // The room is nulled after quitting, so a later onResume returns at its null check and
        // leaves the player alone.
        teamWorkLiveRoom?.quitRoom()
        teamWorkLiveRoom = null
        teammatesView.release()
        upDownBellView?.release()
        notificationUtils.release()
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null)
        LaunchQueueExecuteProxy.getInstance().releaseProxyQueue()
        // Removing the observer stops any further lifecycle callbacks to this view after release.
        if (context is AppCompatActivity) {
            (context as AppCompatActivity).lifecycle.removeObserver(this)
        }
    }

    private fun onResumeChangeDNDStatus() {
        // DND is switched on only when isToSetting is set and listener access is enabled; clearing
        // the flag keeps this to a single resume.
        if (isToSetting && isNotificationListenersEnabled(context)) {
            onDNDModeStateChange(context, true)
            refreshDNDStatusAndCallBack(true)
            isToSetting = false
        } else if (roomParam.isOpenDND && isNotificationListenersEnabled(context)) {
            setIsOpenNotification(true)
        } else {
            refreshDNDStatusAndCallBack(false)
            setIsOpenNotification(false)
        }
    }

    override fun getLiveRoom(): LiveRoom? = teamWorkLiveRoom
    override fun notifyTeamworkInitTeacherVideos() {
        val user = liveRoom?.teacherUser
        if (liveRoom?.roomEngineType == LPPlayerType.AV_SDK) {
            queryPlus.id(R.id.view_teamwork_xs_logo).gone()
        } else {
            queryPlus.id(R.id.view_teamwork_xs_logo).visible()
        }
        val view = LPPlayerView(context)
        (queryPlus.id(R.id.view_teamwork_av_video).viewT() as FrameLayout).removeAllViews()
        queryPlus.id(R.id.view_teamwork_av_video).visible()
        (queryPlus.id(R.id.view_teamwork_av_video).viewT() as FrameLayout).addView(view, FrameLayout.LayoutParams(-1, -1))
        // The size comes from the container's measured size, which is 0 by 0 until it has been
        // laid out.
        val model = ComputeLayoutUtil.computeMultiStreamLayoutParams(teamworkPptContainer.measuredWidth, teamworkPptContainer.measuredHeight, context)
        liveRoom!!.player.setLayoutParams(model.layoutParamsLeft, model.layoutParamsRight)
        LPFileLog.d(TeamworkView::class.java, "teamworkPptContainer.measuredWidth = " + teamworkPptContainer.measuredWidth + " " +
                "teamworkPptContainer.measuredHeight = " + teamworkPptContainer.measuredHeight)
        liveRoom?.teamworkPlayer?.playVideo(user, view)
    }

    override fun notifyTeamworkMicrollPick() {
        teammatesView.notifyTeamworkMicrollPick()
    }

    override fun notifyTeamworkMicrollDownOrEnd() {
        teammatesView.notifyTeamworkMicrollDownOrEnd()
    }

    fun showNetError(title: String, error: LPError) {
        // An error fragment that is already added, or two or more children in the error container,
        // blocks another error view.
        if (errorFragment != null && errorFragment!!.isAdded) {
            return
        }
        if (errorFl.childCount >= 2) { // 防止开启多个
            return
        }
        errorFragment = ErrorFragment.newInstance(title, error.message, 0)
        errorFragment!!.setRouterListener(this)
        errorFl.visibility = View.VISIBLE
        addFragment(errorFragment!!,
                R.id.view_teamwork_error, ErrorFragment.TAG)
        // Throws if the room is null; the RS check stops once the network error is shown.
        teamWorkLiveRoom!!.stopRSCheck()
    }

    override fun showError(error: LPError) {
        // Code -21 opens the kick-out dialog and skips the duplicate guards below.
        if (error.code == -21) {
            showKickOutDlg(error)
        } else {
            if (errorFragment != null && errorFragment!!.isAdded) {
                return
            }
            if (errorFl.childCount >= 2) { // 防止开启多个
                return
            }
            // The loading view is removed before the error fragment is added.
            removeLoadingView()
            errorFragment = ErrorFragment.newInstance(context.getString(R.string.live_override_error), error.message, 1)
            errorFragment!!.setRouterListener(this)
            errorFl.visibility = View.VISIBLE
            addFragment(errorFragment!!,
                    R.id.view_teamwork_error, ErrorFragment.TAG)
        }
    }

    override fun showMessageForbidChat(isOn: Boolean, isForbidAllChat: Boolean) {
        chatView.forbiddenByTeacher(isOn, isForbidAllChat)
        // The toolbox stays disabled for as long as chat is forbidden.
        toolBoxView.setEnable(!isOn)
    }

    override fun sendResultMsg(msg: String?) {
        // Throws if globalPresenter is null; the message is forwarded only when the presenter
        // allows it.
        if (globalPresenter!!.isCanSendForbidMsg) {
            chatView.sendResultMsg(msg)
        }
    }

    /**
     * Each call toggles the debug panel: the first adds it and the next removes it.
     */
    override fun showDebugBtn() {
        if (debugFragment == null) {
            debugFragment = DebugFragment()
            debugFL.visibility = View.VISIBLE
            val debugPresenter = DebugPresenter(debugFragment)
            debugPresenter.setRouter(this)
            debugFragment!!.setPresenter(debugPresenter)
            addFragment(debugFragment!!,
                    R.id.view_teamwork_debug, DebugFragment.TAG)
        } else {
            removeFragment(DebugFragment.TAG)
            debugFragment = null
            debugFL.visibility = View.GONE
        }
    }

    private fun showKickOutDlg(error: LPError) {
        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.setMessage(error.message)
                .setPositiveButton(R.string.live_quiz_dialog_confirm) { dialog, _ ->
                    dialog.dismiss()
                    (context as Activity).finish()
                }
                .create()
        // Not cancelable, so the only way out is the confirm button, which finishes the activity.
        alertDialog.setCancelable(false)
        alertDialog.show()
        // The button is read after show() because AlertDialog creates its buttons there.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.live_blue))
    }
}
