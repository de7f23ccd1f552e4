package com.baijiahulian.live.ui.teamwork

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.extramenu.ExtraMenuDialog
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.feedback.FeedbackPresenter
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.teamwork.tutorial.TeamworkBaseLiveRoomView
import com.baijiahulian.live.ui.teamwork.tutorial.widget.TeamworkTimeCountDownView
import com.baijiahulian.live.ui.utils.QueryPlus
import com.valravia.android.zenberix.common.support.permission.PermissionGuideDialog
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import java.util.concurrent.TimeUnit

/** 教学上课View  */
class TeamworkView : TeamworkBaseLiveRoomView(), LifecycleObserver {
    private var appNotify: LiveSDKWithUI.LPAppNotify? = null
    private var isToSetting: Boolean = false
    private lateinit var newLogView: ConstraintLayout
    private var timeCountView: TeamworkTimeCountDownView? = null
    private var feedbackDialogFragment: FeedbackDialogFragment? = null
    internal var isSnapShotFinish: Boolean = true
    private var extraMenuDialog: ExtraMenuDialog? = null
    private val queryPlus: QueryPlus
    lateinit var liveWebServer: ILiveWebServer
    private var upDownBellView: UpDownBellView? = null
    private val PERMISSIONS_STORAGE: Array<String>
    private val REQUEST_PERMISSION_CODE: Int
    override fun initAutoWiredComponent() {}

    private fun showClazzStartTimeCountDown(isShow: Boolean) {
        // The countdown starts only in the parent room and only when isShow is false; any other
        // case stops it, hides the view and reports.
        if (globalPresenter != null && isParentRoom && !isShow) {
            globalPresenter!!.startTimeCountDown(liveRoom!!.clazzStartTime, TimeUnit.SECONDS)
        } else if (null != globalPresenter) {
            globalPresenter!!.stopTimeCountDown()
            if (null != timeCountView) {
                timeCountView!!.visibility = View.GONE
            }
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    override fun showClassStartTimeCountDown(time: Long, isOver: Boolean) {
        // While the countdown is not over in the parent room the view is shown and started;
        // otherwise it is hidden, the presenter countdown is stopped and the end is reported.
        if (!isOver && isParentRoom) {
            if (null != timeCountView) {
                timeCountView!!.visibility = View.VISIBLE
            }
            if (null != timeCountView) {
                timeCountView!!.start(time)
            }
        } else {
            if (null != timeCountView) {
                timeCountView!!.visibility = View.GONE
            }
            if (null != globalPresenter) {
                globalPresenter!!.stopTimeCountDown()
            }
            (liveRoom!!.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731182660282368")
        }
    }

    /**
     * 课堂截屏
     *
     */
    override fun snapshot(path: String) {
        if (!isSnapShotFinish) {
            return
        }
        isSnapShotFinish = false
        // The flag blocks overlapping snapshots: a second call returns at once while it is false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The permission request is asynchronous and no snapshot is taken on this call, so
                // the flag is reset here to let the user try again once access is granted.
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                isSnapShotFinish = true
            } else {
                var lpPlayerView: LPPlayerView? = null
                val frameLayout = queryPlus.id(R.id.view_teamwork_av_video).view() as FrameLayout
                // Only the first child of the video container is checked, so the player view must
                // sit at index 0 for a snapshot to be taken.
                if (frameLayout.getChildAt(0) != null && frameLayout.getChildAt(0) is LPPlayerView) {
                    val playerView = frameLayout.getChildAt(0) as LPPlayerView
                    lpPlayerView = playerView
                }
                if (lpPlayerView != null) {
                    val snap_shot_view = findViewById<View>(R.id.view_teamwork_snap_shot) as FrameLayout
                    snap_shot_view.visibility = View.VISIBLE
                    clearScreen()
                    if (upDownBellView != null) {
                        upDownBellView!!.playClassBell("snap_shot.mp3")
                    }
                    // Flash effect: fades the overlay to fully opaque over 320 ms, then resets it
                    // to alpha 0 and hides it so the next flash starts from transparent.
                    snap_shot_view.animate().alpha(1.0f).setDuration(320).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator?) {}

                        override fun onAnimationEnd(animator: Animator?) {
                            snap_shot_view.alpha = 0.0f
                            snap_shot_view.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator?) {}

                        override fun onAnimationRepeat(animator: Animator?) {}
                    })
                    // The flag is cleared on both success and failure; the bitmap is not used
                    // here.
                    lpPlayerView.takeSnapshot(object : OnSnapshotFinishListener {
                        override fun onSuccess(bitmap: Bitmap) {
                            isSnapShotFinish = true
                        }

                        override fun onFailure() {
                            isSnapShotFinish = true
                        }
                    })
                } else {
                    // With no player in the container, the flag is released straight away and the
                    // user is told the class is not on.
                    isSnapShotFinish = true
                    UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_class_not_on))
                }
            }
        }
    }

    override fun onFeedbackClick() {
        // Any earlier dialog is removed by its tag before a new one is built, so only one feedback
        // dialog is shown at a time.
        if (feedbackDialogFragment != null) {
            removeFragment(FeedbackDialogFragment.TAG)
            feedbackDialogFragment = null
        }
        feedbackDialogFragment = FeedbackDialogFragment()
        val feedbackPresenter = FeedbackPresenter(feedbackDialogFragment)
        feedbackPresenter.setRouter(this as BaseRouter)
        val bundle = Bundle()
        // The dialog width is 250 dp converted to pixels, for example about 500 px at a density of
        // 2.0.
        bundle.putInt("profiled_screen_dialog_width", DisplayUtils.dip2px(context, 250f))
        feedbackDialogFragment!!.arguments = bundle
        feedbackPresenter.setRouter(this as BaseRouter)
        feedbackDialogFragment!!.setPresenter(feedbackPresenter)
        showDialogFragment(feedbackDialogFragment!!)
        if (businessListeners != null) {
            businessListeners!!.doClickFeedBack()
        }
        liveRoom!!.hubbleManager.onClickReport("4817858090985472")
    }

    //回传消息
    override fun saveKeyBoardInput(msg: String?, type: LPConstants.InputType?) {
        // Only the two feedback input types are forwarded, and only while the dialog is added;
        // input that arrives after it was removed is dropped.
        if (type == LPConstants.InputType.FeedBack_Phone || type == LPConstants.InputType.FeedBack_More) {
            if (feedbackDialogFragment != null) {
                if (feedbackDialogFragment!!.isAdded) {
                    feedbackDialogFragment!!.saveInput(msg, type)
                }
            }
        }
    }

    override fun onCastScreen() {
        if (businessListeners != null) {
            businessListeners!!.onCastScreen(appNotify)
        }
        liveRoom?.hubbleManager?.onClickReport("6510646407686144")
    }

    override fun changeDNDModeStatus(isOpen: Boolean) {
        if (extraMenuDialog != null) {
            // Dismissing with state loss allowed lets the toggle run even after the host state has
            // been saved.
            extraMenuDialog!!.dismissAllowingStateLoss()
            removeFragment(ExtraMenuDialog.TAG)
            extraMenuDialog = null
        }
        doNotDisturbMode(context, isOpen)
    }

    override fun getNewLogView(): ConstraintLayout {
        return newLogView
    }

    override fun getILiveWebServer(): ILiveWebServer {
        // Created once on first use with the application context, then reused.
        if (this::liveWebServer.isInitialized) {
            return liveWebServer
        } else {
            liveWebServer = ILiveWebServer()
            liveWebServer.init(context.applicationContext, LiveSDK.getDeployType())
            return liveWebServer
        }
    }

    override fun notifyStartTimeCountDown() {
        (liveRoom?.hubbleManager as GTLPHubbleManager).liveRoomTimeCountDownReport("6731178939148288")
    }

    private fun doNotDisturbMode(context: Context, isOpenDND: Boolean) {
        if (!isOpenDND) {
            onDNDModeStateChange(context, false)
            refreshDNDStatusAndCallBack(false)
            liveRoom!!.hubbleManager.onClickDNDReport("6200168678844416")
        } else {
            // Turning the mode on needs notification listener access; turning it off does not.
            if (isNotificationListenersEnabled(context)) {
                onDNDModeStateChange(context, true)
                refreshDNDStatusAndCallBack(true)
                liveRoom!!.hubbleManager.onClickDNDReport("6200165749188608")
            } else {
                // Without notification access, guide the user to the system settings
                val dialog = PermissionGuideDialog.getInstance(context)
                        .title(context.resources.getString(R.string.live_permission_guide_title))
                        .content(context.resources.getString(R.string.live_permission_guide_content, context.getString(R.string.app_name)))
                        .setAlertListener(object : PermissionGuideDialog.AlertListener {
                            override fun ok() {
                                goToNotificationAccessSetting()
                                isToSetting = true
                            }

                            override fun cancel() {}
                        })
                dialog.show()
            }
        }
    }

    private fun onDNDModeStateChange(context: Context, isOpened: Boolean) {
        if (isOpened) {
            setIsOpenNotification(true)
            UIToastUtil.showToast(context, "免打扰已开启")
        } else {
            setIsOpenNotification(false)
            UIToastUtil.showToast(context, "免打扰已关闭")
        }
    }

    private fun refreshDNDStatusAndCallBack(isOpenDND: Boolean) {
        if (businessListeners != null) {
            businessListeners!!.onDNDStatusChange(isOpenDND)
        }
        // Listeners are notified before roomParam is updated, so reading roomParam.isOpenDND
        // inside the callback gives the previous value.
        roomParam.isOpenDND = isOpenDND
    }

    private fun goToNotificationAccessSetting() {
        try {
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }
}
