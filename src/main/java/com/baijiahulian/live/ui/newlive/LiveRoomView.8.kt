package com.baijiahulian.live.ui.newlive

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.debug.DebugFragment
import com.baijiahulian.live.ui.debug.DebugPresenter
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix.common.support.tracker.Tracker
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.google.gson.JsonObject
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiveRoomView : BaseLiveRoomView() {
    private var parentHeight = 0f
    private var preX = 0f
    private var micUpPresenter: MicUpPresenter? = null
    private var videoSpeakFragment: VideoSpeakFragment? = null
    private var microphoneFragment: VoiceMicrophoneFragment? = null
    private var canCheckIn = true
    private lateinit var debugFL: FrameLayout
    private var debugFragment: DebugFragment? = null
    private var topBarZFragment: TopBarZFragment? = null
    private var centerRightMenuFragment: CenterRightMenuFragment? = null
    internal var isSnapShotFinish = true

    internal lateinit var speakFl: MicrollView
    internal lateinit var remoteFl: FrameLayout
    internal lateinit var upDownBellView: UpDownBellView

    private fun rollingStart(rollingType: Int, microllId: String) {
        Tracker.d("rollingStart").withInt("rollingType", rollingType).withString("microllId", microllId).trackToBizTable()
        if (rollingType == LPConstants.MicrollType.Video.type) {
            videoSpeakFragment = VideoSpeakFragment()
            val bundle = Bundle()
            bundle.putInt("right_margin", 0)
            bundle.putInt("bottom_margin", 0)
            videoSpeakFragment!!.arguments = bundle

            // A video roll uses zero margins and lets the speak view move horizontally. A voice
            // roll passes the left panel width and fixes the view horizontally.
            micUpPresenter = MicUpPresenter(videoSpeakFragment, rollingType, microllId)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            videoSpeakFragment!!.setPresenter(micUpPresenter)
            speakFl.setSupportMoveX(true)
            replaceFragment(R.id.live_view_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
        } else if (rollingType == LPConstants.MicrollType.Voice.type) {
            microphoneFragment = VoiceMicrophoneFragment()
            val bundle = Bundle()
            // Throws if layoutParamsLeft has not been set yet.
            bundle.putInt("viewWidth", layoutParamsLeft!!.width)
            microphoneFragment!!.arguments = bundle
            micUpPresenter = MicUpPresenter(microphoneFragment, rollingType, microllId)
            speakFl.setSupportMoveX(false)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            microphoneFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.live_view_microll_speak, microphoneFragment!!, VoiceMicrophoneFragment.TAG)
        }
        // Pin the speak view to the bottom of its parent, restoring the previous horizontal position
        speakFl.apply {
            // Before the view is attached its parent height is unknown, so the view is left where
            // it is.
            if (parent != null) {
                parentHeight = (parent as ViewGroup).height.toFloat()
                // Bottom-aligns the view. For example, a parent 720 tall and a view 200 tall give
                // y = 520.
                y = parentHeight - height
                if (preX > 0) {
                    x = preX
                }
            }
        }
    }

    private fun activeRollStart(mediaModel: LPMicrollActiveUserModel) {
        Tracker.d("activeRollStart").withInt("rollingType", mediaModel.rollingType).withString("microllId", mediaModel.microllId).trackToBizTable()
        // Saves the current horizontal position so rollingStart can restore it. A value of 0 or
        // less is treated as unset.
        preX = speakFl.x
        if (mediaModel.rollingType == LPConstants.MicrollType.Video.type) {
            videoSpeakFragment = VideoSpeakFragment()
            val bundle = Bundle()
            bundle.putInt("right_margin", 0)
            bundle.putInt("bottom_margin", 0)
            videoSpeakFragment!!.arguments = bundle

            micUpPresenter = MicUpPresenter(videoSpeakFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            speakFl.setSupportMoveX(true)
            videoSpeakFragment!!.setPresenter(micUpPresenter)

            replaceFragment(R.id.live_view_microll_speak, videoSpeakFragment!!, VideoSpeakFragment.TAG)
        } else if (mediaModel.rollingType == LPConstants.MicrollType.Voice.type) {
            microphoneFragment = VoiceMicrophoneFragment()
            val bundle = Bundle()
            bundle.putInt("viewWidth", layoutParamsLeft!!.width)
            microphoneFragment!!.arguments = bundle

            micUpPresenter = MicUpPresenter(microphoneFragment, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
            micUpPresenter!!.setRouter(this@LiveRoomView)
            speakFl.setSupportMoveX(false)
            microphoneFragment!!.setPresenter(micUpPresenter)
            replaceFragment(R.id.live_view_microll_speak, microphoneFragment!!, VoiceMicrophoneFragment.TAG)

        }
    }

    override fun sendVideoSnap(bitmap: Bitmap) {
        businessListeners?.apply {
            // The room id is sent as a string together with the current user's number.
            sendVideoSnap(bitmap, liveRoom!!.roomInfoData.curRoomId.toString(), liveRoom!!.currentUser.number)
        }
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel) {
        topBarZFragment?.apply {
            notifyNewAffice(iAnnouncementModel)
        }
    }

    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel) {
        Tracker.d("userActiveMicrollStart").withInt("rollingType", mediaModel.rollingType).withString("microllId", mediaModel.microllId).trackToBizTable()
        // A Nothing rolling type has no speak fragment to show, so nothing is started.
        if (mediaModel.rollingType == LPConstants.MicrollType.Nothing.type) {
            return
        }
        // The group map is fetched first when missing. On failure the roll still starts, only
        // without an updated map.
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(roomNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ model ->
                        liveRoom!!.changeGroupMap(model)
                        activeRollStart(mediaModel)
                    }, { activeRollStart(mediaModel) })
        } else {
            activeRollStart(mediaModel)
        }

    }

    fun reportCloudRecordStatus(state: Boolean) {
        if (state) {
            showClazzStartTimeCountDown(true)
        }

        // Only the first call goes through showCheckIn, which also reports the room state. Every
        // later call only reports the state.
        if (!canCheckIn) {
            businessListeners?.apply {
                reportRoomState(state, liveRoom!!.isParentRoom())
            }
        } else {
            showCheckIn(state)
            canCheckIn = false

        }
    }

    private fun showCheckIn(state: Boolean) {
        businessListeners?.apply {
            reportRoomState(state, liveRoom!!.isParentRoom())
        }

        // The check-in message is sent only from a parent room.
        if (liveRoom!!.isParentRoom()) {
            iFrameOperation(makeCheckInJsonObject())
        }
    }

    private fun makeCheckInJsonObject(): LPJsonModel {
        val lpJsonModel = LPJsonModel()
        // Marked as not cached so the check-in is not stored for replay.
        lpJsonModel.isCache = false

        val data = JsonObject()
        data.add("data", JsonObject())
        data.addProperty("from", "gaotu")
        data.addProperty("operation", "open")

        // Resulting shape:
        // {"key":"checkIn","class_id":"","user_id":"","value":{"data":{},"from":"gaotu","operation":"open"}}.
        val jsonObject = JsonObject()
        jsonObject.addProperty("key", "checkIn")
        jsonObject.addProperty("class_id", "")
        jsonObject.addProperty("user_id", "")
        jsonObject.add("value", data)

        lpJsonModel.data = jsonObject
        return lpJsonModel
    }

    override fun showDebugBtn() {
        // Toggles the debug panel. The first call adds it and the next call removes it and hides
        // its container.
        if (debugFragment == null) {
            debugFragment = DebugFragment()
            debugFL.visibility = View.VISIBLE
            val debugPresenter = DebugPresenter(debugFragment)
            debugPresenter.setRouter(this@LiveRoomView)
            debugFragment!!.setPresenter(debugPresenter)
            addFragment(debugFragment!!, R.id.live_view_debug, DebugFragment.TAG)
        } else {
            removeFragment(DebugFragment.TAG)
            debugFragment = null
            debugFL.visibility = View.GONE
        }
    }

    private val PERMISSIONS_STORAGE: Array<String>
    private val REQUEST_PERMISSION_CODE: Int
    override fun snapshot(path: String) {
        // Only one snapshot may run at a time. Every path that ends without starting a capture
        // must set the flag back to true, or later snapshot calls are ignored.
        if (!isSnapShotFinish) return
        isSnapShotFinish = false

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                // No capture starts while permission is being requested, so the flag is released.
                // The user has to trigger the snapshot again after granting it.
                isSnapShotFinish = true
                return
            } else {
                // Only an LPPlayerView in the remote container can take a snapshot. With no player
                // there, a toast says the class is not on.
                if (remoteFl.getChildAt(0) is LPPlayerView) {
                    val layout = findViewById<FrameLayout>(R.id.live_view_snap_shot)
                    layout.visibility = View.VISIBLE

                    clearScreen()
                    upDownBellView.playClassBell("snap_shot.mp3")
                    // The snapshot overlay fades in over 320 ms while the capture runs.
                    layout.animate().alpha(1f).setDuration(320).setListener(SnapshotAnimatorListener(layout))

                    (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(SnapshotFinishListener(this, path))
                } else {
                    isSnapShotFinish = true
                    UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_class_not_on))
                }
            }
        }
    }

    override fun markDotSuccess() {
        centerRightMenuFragment?.markDotSuccess()
    }
}
