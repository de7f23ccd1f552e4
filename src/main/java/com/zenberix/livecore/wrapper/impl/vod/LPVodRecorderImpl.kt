/*
 * Fills the recorder role for on-demand playback, where nothing is captured or published. State
 * queries answer false, the resolution is 0 by 0, the volume stream completes with no values, and
 * the control methods do nothing. Only the camera count reads the device.
 */
package com.zenberix.livecore.wrapper.impl.vod

import android.hardware.Camera

import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.models.LPMediaResolutionModel
import com.zenberix.livecore.wrapper.impl.LPRecorderBase
import com.zenberix.livecore.wrapper.impl.LPRecorderView

import io.reactivex.Flowable

class LPVodRecorderImpl(val sdkContext: LPSDKContext) : LPRecorderBase(sdkContext) {
    override fun setRecordingAudioVideo(isAudioOn: Boolean, isVideoOn: Boolean) {

    }

    override fun getCameraCount(): Int {
        // Reads the count from the android.hardware.Camera API. It reflects the device's cameras
        // even though this recorder never opens one.
        return Camera.getNumberOfCameras()
    }

    override fun isPublishing(): Boolean {
        return false
    }

    override fun isCameraOn(): Boolean {
        return false
    }

    override fun getCameraOrientation(): Boolean {
        return false
    }

    override fun switchCamera() {

    }

    override fun isAudioAttached(): Boolean {
        return false
    }

    override fun isVideoAttached(): Boolean {
        return false
    }

    /**
     * Each call returns a new, unattached view. setPreview keeps nothing, so no view is shared
     * between calls.
     */
    override fun getPreview(): LPRecorderView {
        return LPRecorderView(sdkContext.context)
    }

    override fun setPreview(recorderView: LPRecorderView?) {

    }

    override fun getResolution(): LPMediaResolutionModel {
        return LPMediaResolutionModel(0, 0)
    }

    override fun getStreamName(): String {
        return "teacher"
    }

    override fun getObservableOfVolume(): Flowable<Int> {
        return Flowable.empty()
    }

    override fun startPreview() {

    }

    override fun stopPreview() {

    }

    override fun publish() {
    }

    override fun stopPublishing() {
    }

    override fun attachAudio() {
    }

    override fun detachAudio() {
    }

    override fun attachVideo() {
    }

    override fun detachVideo() {
    }

    override fun release() {
    }

    override fun attachStartTalkAudio(isNeedPublish: Boolean, streamName: String?) {
    }

    override fun detachStartTalkAudio(streamName: String?) {
    }

    override fun stopStartTalkPublishing(streamName: String?) {
    }
}
