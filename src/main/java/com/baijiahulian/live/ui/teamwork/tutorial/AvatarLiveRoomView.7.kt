package com.baijiahulian.live.ui.teamwork.tutorial

import android.animation.Animator
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.debug.DebugFragment
import com.baijiahulian.live.ui.debug.DebugPresenter
import com.baijiahulian.live.ui.micpresenter.MicUpPresenter
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment
import com.baijiahulian.live.ui.viewsupport.MicrollView
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.google.gson.JsonObject
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPJsonModel
import com.zenberix.livecore.models.LPMicrollActiveUserModel
import com.zenberix.livecore.models.imodels.IAnnouncementModel
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AvatarLiveRoomView : AvatarBaseLiveRoomView(), LifecycleObserver {

    lateinit var remoteFl: FrameLayout
    lateinit var speakFl: MicrollView

    private var videoSpeakFragment: VideoSpeakFragment? = null
    private var microphoneFragment: VoiceMicrophoneFragment? = null
    private var debugFragment: DebugFragment? = null
    private var topBarZFragment: TopBarZFragment? = null
    private var micUpPresenter: MicUpPresenter? = null
    lateinit var upDownBellView: UpDownBellView

    private lateinit var debugFL: FrameLayout

    var isSnapShotFinish = true

    private val REQUEST_PERMISSION_CODE = 1
    private val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    override fun relocateVideoFragment() {
        // May run before the view is bound, so the lateinit field is checked first. Only negative
        // y is clamped. Positive y is left as is.
        if (this::speakFl.isInitialized) {
            if (speakFl.y < 0) {
                speakFl.y = 0f
            }
        }
    }

    /**
     * When the group map is missing, it is fetched on the io scheduler and applied on the main
     * thread before rolling starts, so the fragments see it.
     */
    override fun roomMicrollStart(rollingType: Int, microllId: String) {
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(getRoomNumber()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { groupMapModel ->
                    liveRoom!!.changeGroupMap(groupMapModel)
                    rollingStart(rollingType, microllId)
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // start rolling even if the group map request fails
                        rollingStart(rollingType, microllId)
                    }
                })
        } else {
            rollingStart(rollingType, microllId)
        }
    }

    private fun rollingStart(rollingType: Int, rollingId: String) {
        when (rollingType) {
            LPConstants.MicrollType.Video.type -> {
                videoSpeakFragment = VideoSpeakFragment()
                videoSpeakFragment?.apply {
                    val bd = Bundle()
                    bd.putInt("right_margin", 0)
                    bd.putInt("bottom_margin", 0)
                    arguments = bd
                    micUpPresenter = MicUpPresenter(this, rollingType, rollingId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    setPresenter(micUpPresenter)
                    // Horizontal dragging is allowed for video only outside the parent room. Voice
                    // always disables it.
                    speakFl.setSupportMoveX(!isParentRoom())
                    replaceFragment(R.id.live_view_microll_speak, this, VideoSpeakFragment.TAG)
                }
            }

            LPConstants.MicrollType.Voice.type -> {
                speakFl.setSupportMoveX(false)
                microphoneFragment = VoiceMicrophoneFragment()
                microphoneFragment?.apply {
                    arguments = Bundle().apply {
                        // Throws if layoutParamsLeft has not been set. The fragment receives this
                        // width as viewWidth.
                        putInt("viewWidth", layoutParamsLeft!!.width)
                    }
                    micUpPresenter = MicUpPresenter(this, rollingType, rollingId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    setPresenter(micUpPresenter)
                    replaceFragment(R.id.live_view_microll_speak, this, VoiceMicrophoneFragment.TAG)
                }
            }
        }
        // keep speakFl at the bottom of its parent
        if (speakFl.parent != null) {
            // Example: a parent 600 px tall and speakFl 200 px tall gives y = 400, which puts its
            // bottom edge on the parent's bottom.
            parentHeight = (speakFl.parent as ViewGroup).height.toFloat()
            speakFl.y = parentHeight - speakFl.height
            // A saved x of 0 is treated as nothing saved, so the current x is kept.
            if (preX > 0F)
                speakFl.x = preX
        }
    }


    override fun sendVideoSnap(bitmap: Bitmap) {
        // The current room id and the current user's number go along with the bitmap.
        businessListeners?.sendVideoSnap(bitmap, liveRoom!!.roomInfoData.curRoomId.toString(), liveRoom!!.currentUser.number)
    }

    override fun notifyNewAnnouncement(iAnnouncementModel: IAnnouncementModel) {
        topBarZFragment?.notifyNewAffice(iAnnouncementModel)
    }

    override fun isSupportShare(): Boolean {
        return roomParam.isSupportShare
    }

    override fun isSupportAirplay(): Boolean {
        return roomParam.isSupportAirplay
    }

    override fun isSupportCallServicePhone(): Boolean {
        return roomParam.isSupportCallServicePhone
    }

    override fun userActiveMicrollStart(mediaModel: LPMicrollActiveUserModel) {
        // A rolling type of Nothing has no fragment to show, so the group map is not requested
        // either.
        if (mediaModel.rollingType == LPConstants.MicrollType.Nothing.type) return
        if (liveRoom!!.groupMap == null) {
            liveRoom!!.requestGroupMap(getRoomNumber()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { groupMapModel ->
                    liveRoom!!.changeGroupMap(groupMapModel)
                    activeRollStart(mediaModel)
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // start rolling even if the group map request fails
                        activeRollStart(mediaModel)
                    }
                })
        } else {
            activeRollStart(mediaModel)
        }
    }

    private fun activeRollStart(mediaModel: LPMicrollActiveUserModel) {
        // The current horizontal position is saved so rollingStart can put speakFl back there
        // after a later microll start.
        preX = speakFl.x
        when (mediaModel.rollingType) {
            LPConstants.MicrollType.Video.type -> {
                videoSpeakFragment = VideoSpeakFragment()
                videoSpeakFragment?.apply {
                    val bd = Bundle()
                    bd.putInt("right_margin", 0)
                    bd.putInt("bottom_margin", 0)
                    arguments = bd
                    micUpPresenter = MicUpPresenter(this, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    speakFl.setSupportMoveX(!isParentRoom())
                    setPresenter(micUpPresenter)
                    replaceFragment(R.id.live_view_microll_speak, this, VideoSpeakFragment.TAG)
                }
            }

            LPConstants.MicrollType.Voice.type -> {
                microphoneFragment = VoiceMicrophoneFragment()
                microphoneFragment?.apply {
                    speakFl.setSupportMoveX(false)
                    arguments = Bundle().apply {
                        putInt("viewWidth", layoutParamsLeft!!.width)
                    }
                    micUpPresenter = MicUpPresenter(this, mediaModel.mediaModels, mediaModel.rollingType, mediaModel.microllId)
                    micUpPresenter!!.setRouter(this@AvatarLiveRoomView)
                    setPresenter(micUpPresenter)
                    replaceFragment(R.id.live_view_microll_speak, this, VoiceMicrophoneFragment.TAG)
                }
            }
        }
    }

    private var canCheckIn = true
    /**
     * Only the first call goes through showCheckIn. Later calls only report the room state. The
     * start countdown is shown on every start, not just the first.
     */
    fun reportCloudRecordStatus(isStart: Boolean) {
        if (isStart)
            showClazzStartTimeCountDown(true)
        if (canCheckIn) {
            showCheckIn(isStart)
            canCheckIn = false
        } else {
            businessListeners?.reportRoomState(isStart, liveRoom!!.isParentRoom)
        }
    }

    private fun showCheckIn(classState: Boolean) {
        businessListeners?.reportRoomState(classState, liveRoom!!.isParentRoom)
        // The check-in message is sent only in the parent room. The room state is reported either
        // way.
        if (liveRoom!!.isParentRoom)
            iFrameOperation(makeCheckInJsonObject())
    }

    /**
     * Builds {key:"checkIn", class_id:"", user_id:"", value:{data:{}, from, operation:"open"}}.
     * isCache is false on this model.
     */
    private fun makeCheckInJsonObject(): LPJsonModel {
        val lpJsonModel = LPJsonModel()
        lpJsonModel.isCache = false
        val data = JsonObject()
        val value = JsonObject()
        val valueData = JsonObject()
        value.add("data", valueData)
        value.addProperty("from", "gaotu")
        value.addProperty("operation", "open")
        data.addProperty("key", "checkIn")
        data.addProperty("class_id", "")
        data.addProperty("user_id", "")
        data.add("value", value)

        lpJsonModel.data = data
        return lpJsonModel
    }

    /**
     * Toggles the panel: the first call adds the fragment and shows its container, and the next
     * call removes it and hides the container.
     */
    override fun showDebugBtn() {
        if (debugFragment == null) {
            debugFragment = DebugFragment()
            debugFL.visibility = View.VISIBLE
            debugFragment?.apply {
                val presenter = DebugPresenter(this)
                presenter.setRouter(this@AvatarLiveRoomView)
                setPresenter(presenter)
                addFragment(this, R.id.live_view_debug, DebugFragment.TAG)
            }
        } else {
            removeFragment(DebugFragment.TAG)
            debugFragment = null
            debugFL.visibility = View.GONE
        }
    }

    /**
     * Only one snapshot runs at a time. Every path below that ends the attempt sets
     * isSnapShotFinish back to true, so later calls are not ignored.
     */
    override fun snapshot(path: String) {
        if (!isSnapShotFinish) {
            return
        }
        isSnapShotFinish = false
        if (Build.VERSION.SDK_INT > 21) {
            // A result of 0 is PackageManager.PERMISSION_GRANTED. If storage write is not granted,
            // permission is requested and no snapshot is taken on this call.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(context as Activity, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
                // The flag is reset so a later call can try again once the permission is granted.
                isSnapShotFinish = true
            } else {
                // A snapshot is only possible while the first child of remoteFl is the player
                // view. Otherwise the user is told the class is not on.
                if (remoteFl.getChildAt(0) is LPPlayerView) {
                    val layout = findViewById(R.id.live_view_snap_shot) as FrameLayout
                    layout.visibility = View.VISIBLE
                    clearScreen()
                    upDownBellView.playClassBell("snap_shot.mp3")
                    // Flash overlay: fades to full opacity over 320 ms, then is reset to
                    // transparent and hidden so the next snapshot starts from alpha 0.
                    layout.animate().alpha(1f).setDuration(320).setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            layout.alpha = 0f
                            layout.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                    (remoteFl.getChildAt(0) as LPPlayerView).takeSnapshot(object : OnSnapshotFinishListener {
                        override fun onSnapshotFinish(bitmap: Bitmap?) {
                            if (bitmap != null) {
                                sendVideoSnap(bitmap)
                            } else {
                                UIToastUtil.showToast(context, resources.getString(R.string.live_snap_shot_save_fail))
                            }
                            // Reset after both success and a null bitmap, so a failed capture does
                            // not block later snapshots.
                            isSnapShotFinish = true
                        }
                    })
                } else {
                    isSnapShotFinish = true
                    UIToastUtil.showToast(
                        context,
                        resources.getString(R.string.live_snap_shot_save_class_not_on)
                    )
                }
            }
        }
    }

    private var preX = 0F
    private var parentHeight = 0F


}
