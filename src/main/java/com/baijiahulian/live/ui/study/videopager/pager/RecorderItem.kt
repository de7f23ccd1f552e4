/*
 * Runs the local user's own camera and microphone seat in the study video pager. The constructor
 * subscribes to the room recorder's camera, mic and volume streams and to the speak queue's
 * media-control commands, and each one is delivered on the main thread. These callbacks update the
 * isVideoOn and isAudioOn flags inherited from StudyItem, and they redraw the view once it exists.
 * Media-control commands start or stop publishing and attach or detach audio and video, asking for
 * runtime permission when it is missing. onCreateView creates the view that bindView hands to the
 * recorder as its preview, and release shuts down the recorder and all four subscriptions.
 */
package com.baijiahulian.live.ui.study.videopager.pager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.baijiahulian.live.ui.study.videopager.item.StudyVideoView
import com.baijiahulian.live.ui.study.videopager.item.VideoRenderView
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.models.imodels.IMediaControlModel
import com.zenberix.livecore.utils.LPRxUtils
import com.zenberix.livecore.wrapper.impl.LPRecorderView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class RecorderItem(context: Context, liveRoom: LiveRoom) : StudyItem(context, liveRoom) {
    /**
     * Created only by onCreateView, so every callback checks isViewInit first: the subscriptions
     * set up in init can fire before the view exists.
     */
    lateinit var view: StudyVideoView
    private var disposableOfCameraOn: Disposable? = null
    private var disposableOfMicOn: Disposable? = null
    private var disposableOfMediaControl: Disposable? = null
    private var disposableOfVolume: Disposable? = null

    /**
     * Nothing shown here sets either flag; forbidVideo is only read by the bindView check that
     * forces video off.
     */
    private var forbidVideo = false
    private var forbidAudio = false

    init {
        // This seat always belongs to the local user, so it overrides the StudyItem default of an
        // empty seat.
        isEmptySeat = false
        disposableOfCameraOn = liveRoom.recorder.observableOfCameraOn
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    isVideoOn = it
                    if (isViewInit()) {
                        view.showStudyState(this)
                    }
                })
        disposableOfMicOn = liveRoom.recorder.observableOfMicOn
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    isAudioOn = it
                    if (isViewInit()) {
                        view.showStudyState(this)
                    }
                })
        disposableOfMediaControl = liveRoom.speakQueueVM.observableOfMediaControl
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IMediaControlModel> {
                    override fun accept(model: IMediaControlModel) {
                        // Commands are ignored before class starts and while the room's stopStream
                        // flag is set, so the recorder keeps its current state.
                        if (!liveRoom.roomInfoData.isClassStarted()) {
                            return
                        }
                        if (liveRoom.roomInfoData.getJSInfoRS().stopStream) {
                            return
                        }
                        // Publishing follows either flag: with video off and audio on the recorder
                        // still publishes, and only both off stops it.
                        if (model.isVideoOn || model.isAudioOn) {
                            if (!liveRoom.recorder.isPublishing) {
                                liveRoom.recorder.publish()
                            }
                        } else {
                            liveRoom.recorder.stopPublishing()
                        }
                        if (model.isAudioOn) {
                            if (checkMicPermission()) {
                                liveRoom.recorder.attachAudio()
                            } else {
                                // The cast requires context to be an Activity. Without permission,
                                // audio is not attached in this pass.
                                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO), 3)
                            }
                        } else {
                            liveRoom.recorder.detachAudio()
                        }
                        if (model.isVideoOn) {
                            if (checkCameraPermission()) {
                                liveRoom.recorder.attachVideo()
                            } else {
                                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), 1)
                            }
                        } else {
                            liveRoom.recorder.detachVideo()
                        }
                        // The flags are read back from the recorder rather than copied from the
                        // model, so a device left detached for lack of permission shows as off.
                        isVideoOn = liveRoom.recorder.isVideoAttached
                        isAudioOn = liveRoom.recorder.isAudioAttached
                        if (isViewInit()) {
                            view.showStudyState(this@RecorderItem)
                        }
                    }
                })

        // Volume values go straight to the view; values that arrive before the view exists are
        // dropped.
        disposableOfVolume = liveRoom.recorder.observableOfVolume
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(volume: Int) {
                        if (isViewInit()) {
                            view.notifyVolumeChange(volume)
                        }
                    }
                })
    }

    override fun onCreateView() {
        // An existing view is kept, so repeated calls reuse the same StudyVideoView.
        if (!isViewInit()) {
            view = StudyVideoView(context, VideoRenderView.RenderMode.RECORDER)
        }
    }

    override fun removeViewFromParent() {
        if (isViewInit()) {
            // The parent is assumed to be a ViewGroup, which is the container that removeView
            // needs.
            if (view.parent != null)
                (view.parent as ViewGroup).removeView(view)
        }
    }

    override fun getStudyView(): StudyVideoView {
        return view
    }

    override fun isViewInit(): Boolean {
        return ::view.isInitialized
    }

    override fun bindView() {
        if (liveRoom.recorder == null) {
            return
        }
        // Video is forced off before class starts, with no teacher, while streams are stopped,
        // when forbidden or without camera permission. The audio flag is left as it is.
        if (!liveRoom.roomInfoData.isClassStarted()
                || liveRoom.teacherUser == null
                || liveRoom.roomInfoData.getJSInfoRS().stopStream
                || forbidVideo
                || !checkCameraPermission()) {
            isVideoOn = false
        }
        // Here publishing needs camera permission even when only audio is on.
        if ((isVideoOn || isAudioOn) && checkCameraPermission()) {
            if (!liveRoom.recorder.isPublishing) {
                liveRoom.recorder.publish()
            }
        }
        (view.renderView as LPRecorderView).setZOrderMediaOverlay(isZOrderMediaOverlay)
        liveRoom.recorder.setPreview(view.renderView as LPRecorderView)
        // Video is attached only when it is not already attached, which avoids a second attach on
        // repeated binds.
        if (isVideoOn && !liveRoom.recorder.isVideoAttached) {
            liveRoom.recorder.attachVideo()
        }
        view.showStudyState(this)
    }

    override fun unBindView() {
    }

    /**
     * Checked on every command rather than cached, so a permission granted later takes effect on
     * the next command.
     */
    private fun checkMicPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    override fun release() {
        // Devices are detached first and publishing is stopped last, each only if it is active.
        if (liveRoom.recorder != null) {
            if (liveRoom.recorder.isVideoAttached) {
                liveRoom.recorder.detachVideo()
            }
            if (liveRoom.recorder.isAudioAttached) {
                liveRoom.recorder.detachAudio()
            }
            if (liveRoom.recorder.isPublishing) {
                liveRoom.recorder.stopPublishing()
            }
        }
        // Ending the subscriptions stops later stream events from reaching this item's view or the
        // recorder.
        LPRxUtils.unSubscribe(disposableOfMediaControl)
        LPRxUtils.unSubscribe(disposableOfCameraOn)
        LPRxUtils.unSubscribe(disposableOfMicOn)
        LPRxUtils.unSubscribe(disposableOfVolume)
    }
}
