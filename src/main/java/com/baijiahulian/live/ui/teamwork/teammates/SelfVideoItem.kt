/*
 * Drives the local user's own tile in the teamwork teammate list, switching between a live camera
 * preview and the avatar when the video container is tapped. openCamera refuses while a mic roll
 * or weak network is flagged or the room lacks avatar team video support; otherwise, with camera
 * permission, it attaches a fresh recorder preview and publishes when the TA is watching. The
 * mic-roll and weak-network notifications close the camera and set those blocking flags, and their
 * end and recover calls clear them and may reopen it. stopSelfAV runs on ON_PAUSE and release
 * detaches the item from the activity lifecycle.
 */
package com.baijiahulian.live.ui.teamwork.teammates

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.teamwork.tutorial.model.TeamworkMemberInfo
import com.zenberix.livecore.manager.GTLPHubbleManager
import com.zenberix.livecore.wrapper.LPRecorder
import com.zenberix.livecore.wrapper.impl.LPRecorderView

/**
 * 自己的视频Item
 */
class SelfVideoItem(context: Context, user: TeamworkMemberInfo, val router: LiveRoomRouterListener?) : TeammateItem(context, user) {

    /**
     * Hosts the preview view; it is emptied on every close so at most one preview sits inside.
     */
    private val flVideoContainer: FrameLayout?

    private var isCameraOn = false

    /**
     * While true, openCamera returns at once; only notifyVideoMicRollEnd clears it.
     */
    private var isMicStarted = false

    /**
     * Weak-network flag: set by notifyTCPState, cleared by netConnectRecover, and it blocks
     * openCamera meanwhile.
     */
    private var isTCP = false

    /**
     * Camera state saved at mic roll start, so the roll end reopens the camera only if it was on
     * before.
     */
    private var historyCameraStatus: Boolean = false

    /**
     * Limits the avatar report on a refused open to the first refusal; closeCamera still reports
     * on every call.
     */
    private var isFirstIn = true

    init {
        flVideoContainer = contentView?.findViewById(R.id.view_teamwork_teammate_video_container)

        contentView?.findViewById<TextView>(R.id.view_teamwork_teammate_name_label)?.also {
            it.visibility = View.GONE
        }
        flVideoContainer?.setOnClickListener {
            if (isCameraOn) {
                closeCamera()
            } else {
                openCamera()
            }
        }
    }

    private fun getRecorder(): LPRecorder? {
        return router?.liveRoom?.teamworkRecorder
    }

    fun openCamera() {
        // Returns with no report and no state change, so isCameraOn stays false.
        if (isMicStarted || isTCP) {
            // 后台在连麦，或者弱网， 不执行开启摄像头操作
            return
        }
        router?.also {
            // A null supportAvatarTeamVideo counts as unsupported because the test is != true; a
            // null router skips this check and then fails the permission test below.
            if (it.roomParam?.supportAvatarTeamVideo != true) {
                if (isFirstIn) {
                    cameraEventReport("头像")
                    isFirstIn = false
                }
                return
            }
        }
        val hasPermission = router?.checkCameraPermission() ?: false
        if (hasPermission) {

            val previewView = LPRecorderView(context)
            previewView.setZOrderMediaOverlay(true)

            // The preview must be set on the recorder before startPreview, and a new view is made
            // each time because closing removes the old one.
            getRecorder()?.setPreview(previewView)

            flVideoContainer?.addView(previewView)
            getRecorder()?.startPreview()

            isCameraOn = true
            ivAvatar?.visibility = View.GONE

            // With no TA watching, the camera only previews locally and nothing is published.
            router?.liveRoom?.teamworkVM?.also {
                if (it.isTAWatching()) {
                    getRecorder()?.publish()
                    getRecorder()?.attachVideo()
                }
            }
            cameraEventReport("视频")
        } else {
            if (isFirstIn) {
                cameraEventReport("头像")
                isFirstIn = false
            }
        }
    }

    fun netConnectRecover() {
        // Clears the weak-network state; a camera that is on is opened again in place of its old
        // preview. It does not reset isMicStarted.
        isTCP = false
        contentView?.findViewById<TextView>(R.id.item_video_render_notice_state)?.visibility = View.GONE
        if (isCameraOn) {
            // Drops the old preview first; otherwise openCamera would add a second view on top of
            // it.
            flVideoContainer?.removeAllViews()
            openCamera()
        }
        notifyVideoConnectionWithTeacherEnd()
    }

    fun closeCamera() {
        // Runs in full even when the camera is already off, so every call reports the avatar
        // event.
        getRecorder()?.stopPreview()
        router?.liveRoom?.teamworkVM?.also {
            if (it.isTAWatching()) {
                getRecorder()?.stopPublishing()
                getRecorder()?.detachVideo()
            }
        }
        isCameraOn = false
        flVideoContainer?.removeAllViews()
        ivAvatar?.visibility = View.VISIBLE
        cameraEventReport("头像")
    }

    fun notifyVideoMicRollStart() {
        isMicStarted = true
        // 记录之前的摄像头状态
        historyCameraStatus = isCameraOn
        // 如果摄像头已打开，立即关闭
        closeCamera()
    }

    fun notifyTCPState() {
        isTCP = true
        // 如果摄像头已打开，立即关闭
        closeCamera()
        contentView?.findViewById<TextView>(R.id.item_video_render_notice_state).let {
            it?.visibility = View.VISIBLE
        }
    }

    fun notifyVideoMicRollEnd() {
        if (isMicStarted) {
            if (historyCameraStatus) {
                // Cleared before openCamera so its own mic-roll guard lets the reopen through; a
                // weak-network flag can still block it.
                isMicStarted = false
                openCamera()
            } else {
                isMicStarted = false
            }
        }
    }

    private fun cameraEventReport(action: String) {
        router?.liveRoom?.hubbleManager?.also {
            (it as GTLPHubbleManager).teamworkReport("enter_live_room", "enter_live_room_stu_window_change", "-", action, "6182011583293440")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stopSelfAV() {
        closeCamera()
        notifyVideoConnectionWithTeacherEnd()
        // These checks read the recorder's own state, so audio, video and publishing are released
        // even when closeCamera skipped them because no TA was watching.
        if (getRecorder()?.isAudioAttached() == true) {
            getRecorder()?.detachAudio()
        }
        if (getRecorder()?.isVideoAttached() == true) {
            getRecorder()?.detachVideo()
        }
        if (getRecorder()?.isPublishing() == true) {
            getRecorder()?.stopPublishing()
        }

    }


    fun release() {
        // Unregisters only when the context is an AppCompatActivity; for any other context nothing
        // is removed.
        if (context is AppCompatActivity) {
            context.lifecycle.removeObserver(this)
        }
    }
}
