/*
 * Wraps a TRTC cloud room as the SDK's local recorder, turning attach, detach and publish requests
 * into TRTC local audio, camera preview and role switches. Requests made before the room is joined
 * are kept as flags (needToAttachAudio, needToAttachVideo, isPublished) and replayed by
 * onLocalUserJoined, which the owner must call once the local user is in the room. Public attach
 * and detach methods run a private internal step and then sendSignal. setRecordingAudioVideo and
 * onLocalUserJoined reuse the internal steps so that several changes send a single signal. Camera
 * and mic state are published through two subscribe objects, and levels passed to updateVolume
 * reach getObservableOfVolume.
 */
package com.zenberix.livecore.wrapper.impl.trtc

import com.tencent.liteav.device.TXDeviceManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.models.LPIpAddress
import com.zenberix.livecore.models.LPMediaResolutionModel
import com.zenberix.livecore.utils.LPKVOSubject
import com.zenberix.livecore.utils.LPSubscribeObject
import com.zenberix.livecore.wrapper.impl.LPRecorderBase
import com.zenberix.livecore.wrapper.impl.LPRecorderView
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel
import io.reactivex.Flowable
import io.reactivex.Observable

class LPTRTCRecorderImpl(lpsdkContext: LPSDKContext, private val tRTCCloudRoom: TRTCCloud, private val model: LPMediaServerInfoModel
                         , private val deviceManager: TXDeviceManager
) : LPRecorderBase(lpsdkContext) {
    /**
     * Holder for the local preview; startPreview replaces its holderView, so setPreview must have
     * been called first.
     */
    private var recorderView: LPRecorderView? = null
    /**
     * These two flags become true only after the matching TRTC start call ran in a joined room;
     * the detach paths check them so stop calls are not repeated.
     */
    private var isVideoPublishing: Boolean = false
    private var isAudioPublishing: Boolean = false
    private val kvoSubjectOfVolume = LPKVOSubject<Int>()
    /**
     * Guards startPreview and stopPreview so each one runs its TRTC calls only on a real state
     * change.
     */
    private var localViewShowed: Boolean = false
    private var isPublished = false
    /**
     * Set only by onLocalUserJoined and never cleared in this class; available() reads it.
     */
    private var isRoomJoined = false
    private var needToAttachAudio = false
    private var needToAttachVideo = false
    /**
     * Driven by startPreview and stopPreview rather than by attach calls, so invalidVideo sets it
     * to false and then back to true.
     */
    private val observableOfCameraOn = LPSubscribeObject<Boolean>(false)
    private val observableOfMicOn = LPSubscribeObject<Boolean>(false)

    override fun setPreview(recorderView: LPRecorderView?) {
        this.recorderView = recorderView
    }

    override fun getPreview(): LPRecorderView? {
        return recorderView
    }

    /**
     * The signal is sent even when the room is not joined yet and the attach is only stored for
     * later.
     */
    override fun attachVideo() {
        attachVideoInternal()
        //需要由这里主动更新互动信令参与状态
        sendSignal()
    }

    override fun attachAudio() {
        attachAudioInternal("")
        sendSignal()
    }

    override fun detachVideo() {
        detachVideoInternal()
        sendSignal()
    }

    override fun detachAudio() {
        detachAudioInternal()
        sendSignal()
    }

    /**
     * In a joined room this turns on volume evaluation, starts local audio, marks audio as
     * publishing and the mic as on, then switches to the call audio mode; otherwise it only
     * records the request for onLocalUserJoined. The mixer argument is not read.
     */
    private fun attachAudioInternal(mixer: String) {
        if (available()) {
            tRTCCloudRoom.enableAudioVolumeEvaluation(300)
            tRTCCloudRoom.startLocalAudio(2)
            isAudioPublishing = true
            observableOfMicOn.parameter = true
            //上麦后，设置通话音频模式
            switchAudioMode(3)
        } else {
            needToAttachAudio = true
        }
    }

    private fun detachAudioInternal() {
        // The pending flag is cleared first, so an attach deferred before joining is cancelled
        // even when nothing is publishing yet.
        needToAttachAudio = false
        if (isAudioPublishing) {
            tRTCCloudRoom.stopLocalAudio()
            isAudioPublishing = false
            observableOfMicOn.parameter = false
            // 下麦后，设置媒体音频模式
            switchAudioMode(0)
        }
    }

    /**
     * Mode 3 selects the VOIP system volume type and audio model 0, while mode 0 selects the media
     * volume type and audio model 3; any other value changes nothing. Within this class it is only
     * called with 3 on attach and 0 on detach.
     */
    private fun switchAudioMode(modeInCommunication: Int) {
        if (modeInCommunication == 3) {
            deviceManager.setSystemVolumeType(TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeVOIP)
            sdkContext.setAudioModel(0)
        } else if (modeInCommunication == 0) {
            deviceManager.setSystemVolumeType(TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeMedia)
            sdkContext.setAudioModel(3)
        }
    }

    private fun attachVideoInternal() {
        if (available()) {
            startPreview()
            isVideoPublishing = true
            needToAttachVideo = false
        } else {
            //尚未进房 先存下
            needToAttachVideo = true
        }
    }

    private fun detachVideoInternal() {
        needToAttachVideo = false
        if (isVideoPublishing) {
            stopPreview()
            isVideoPublishing = false
        }
    }

    /**
     * Moves each track to the requested state through the internal steps, skips tracks already in
     * that state, then sends one signal. Turning a track off also clears its pending flag, which
     * drops a deferred attach. For example, (true, false) before joining sets needToAttachAudio to
     * true and needToAttachVideo to false, and the signal still goes out.
     */
    override fun setRecordingAudioVideo(isAudioOn: Boolean, isVideoOn: Boolean) {
        if (isAudioOn) {
            if (!isAudioPublishing) {
                attachAudioInternal("")
            }
        } else {
            if (isAudioPublishing) {
                detachAudioInternal()
            }
            needToAttachAudio = false
        }
        if (isVideoOn) {
            if (!isVideoPublishing) {
                attachVideoInternal()
            }
        } else {
            if (isVideoPublishing) {
                detachVideoInternal()
            }
            needToAttachVideo = false
        }
        sendSignal()
    }


    override fun attachStartTalkAudio(isNeedPublish: Boolean, mixer: String?) {
        attachAudioInternal(mixer!!)
        // The start-talk signal is sent only when publishing is requested and mixer is not exactly
        // "mixer"; a null mixer has already failed on the line above.
        if (isNeedPublish && mixer != "mixer") {
            sendStartTalkSignal()
        }
    }

    override fun detachStartTalkAudio(mixer: String?) {
        //直接停推麦克风
        detachAudioInternal()
        if (mixer != "mixer") {
            sendStartTalkSignal()
        }
    }


    private fun sendStartTalkSignal() {
        sdkContext.mediaVM.sendStartTalkMediaPublish()
    }

    override fun isVideoAttached(): Boolean {
        return isVideoPublishing
    }

    override fun isAudioAttached(): Boolean {
        return isAudioPublishing
    }

    override fun getObservableOfCameraOn(): Observable<Boolean> {
        return observableOfCameraOn.newObservableOfParameterChanged()
    }

    override fun isCameraOn(): Boolean {
        return observableOfCameraOn.parameter
    }

    override fun getObservableOfMicOn(): Observable<Boolean> {
        return observableOfMicOn.newObservableOfParameterChanged()
    }

    override fun switchCamera() {
        // Switches to the camera that is not in use by passing the opposite of isFrontCamera.
        if (deviceManager.isFrontCamera()) {
            deviceManager.switchCamera(false);
        } else {
            deviceManager.switchCamera(true);
        }
    }

    override fun publish() {
        // The intent is stored even before joining; onLocalUserJoined then calls publish again to
        // perform the anchor switch.
        isPublished = true
        if (available()) {
            tRTCCloudRoom.switchRole(TRTCCloudDef.TRTCRoleAnchor)
        }
    }

    override fun isPublishing(): Boolean {
        return isPublished
    }

    /**
     * isPublished is cleared even before joining, so an earlier publish() does not switch to
     * anchor on join.
     */
    override fun stopPublishing() {
        isPublished = false
        if (available()) {
            tRTCCloudRoom.switchRole(TRTCCloudDef.TRTCRoleAudience)
        }
    }

    /**
     * Like stopPublishing, but also sends the start-talk signal while audio is still publishing
     * and mixer is not "mixer"; before joining only the flag changes.
     */
    override fun stopStartTalkPublishing(mixer: String?) {
        isPublished = false
        if (available()) {
            tRTCCloudRoom.switchRole(TRTCCloudDef.TRTCRoleAudience)
            if (isAudioPublishing && mixer != "mixer") {
                sendStartTalkSignal()
            }
        }
    }

    override fun getUpLinkServer(): LPIpAddress {
        //占位地址
        return LPIpAddress("8.8.8.8", 8888)
    }

    override fun getStreamName(): String {
        return "TRTC_SDK"
    }

    override fun getCameraCount(): Int {
        return 0
    }

    /**
     * Each time the preview is shown, this creates a new TXCloudVideoView, installs it as the
     * recorder view's holder, sets the encoder parameters and starts the local preview with true
     * as the first argument.
     */
    override fun startPreview() {
        if (!localViewShowed) {
            localViewShowed = true
            val txCloudVideoView = TXCloudVideoView(sdkContext.context)
            recorderView!!.holderView = txCloudVideoView
            //推流清晰度
            val encParams = TRTCCloudDef.TRTCVideoEncParam()
            encParams.videoResolution = 76800
            tRTCCloudRoom.setVideoEncoderParam(encParams)
            tRTCCloudRoom.startLocalPreview(true, recorderView!!.holderView as TXCloudVideoView)
            observableOfCameraOn.parameter = true
        }
    }

    override fun stopPreview() {
        if (localViewShowed) {
            localViewShowed = false
            tRTCCloudRoom.stopLocalPreview()
            observableOfCameraOn.parameter = false
        }
    }

    /**
     * Restarts the preview with a new view; if the preview was off, this turns it on.
     */
    override fun invalidVideo() {
        stopPreview()
        startPreview()
    }

    override fun getObservableOfVolume(): Flowable<Int> {
        return kvoSubjectOfVolume.newObservableOfParameterChanged()
    }

    override fun getCameraOrientation(): Boolean {
        // Before joining this reports false whatever camera is selected.
        return available() && deviceManager.isFrontCamera()
    }

    /**
     * Only the preview is stopped; local audio and the TRTC role are left unchanged.
     */
    override fun release() {
        stopPreview()
    }

    override fun getResolution(): LPMediaResolutionModel {
        return LPMediaResolutionModel(320, 240)
    }

    fun updateVolume(level: Int) {
        // Each level passed in is pushed to the subject behind getObservableOfVolume.
        kvoSubjectOfVolume.parameter = level
    }


    fun onLocalUserJoined() {
        isRoomJoined = true
        // Captured before the replay, because attachVideoInternal clears needToAttachVideo. For
        // example, attachVideo before joining leaves needToAttachVideo true; on join the preview
        // starts, the flag clears, and the signal is still sent.
        val needSignal = needToAttachAudio || needToAttachVideo
        // The role switch runs before audio and video are started.
        if (isPublished) {
            publish()
        }
        if (needToAttachAudio) {
            attachAudioInternal("")
        }
        if (needToAttachVideo) {
            attachVideoInternal()
        }
        if (needSignal) {
            sendSignal()
        }
    }

    private fun available(): Boolean {
        return isRoomJoined
    }
}
