package com.zenberix.playback.flow.component

import android.media.AudioManager
import com.valravia.android.zenberix.common.support.controller.ControlPanel
import kotlin.math.abs

/**
 * Gestures on the flow controller's panel: a double tap plays or pauses, a vertical swipe changes
 * the volume one step per scrollArea / maxVolume of travel (a swipe with negative distance lowers
 * it).
 */
class ControlPanelGestureListener(private val panel: ControlPanel, private val component: FlowControllerComponent) :
    ControlPanel.GestureActionListener {

    private var volumeScrolledHeight = 0f

    override fun onDoubleTap() {
        component.playOrPause(component.statusGetter?.isPlaying != true, "双击")
    }

    override fun onVolumeScroll(yStart: Float, yEnd: Float, yDistance: Float, scrollArea: Int) {
        val maxVolume = component.getMaxVolume()
        volumeScrolledHeight += yDistance
        if (abs(volumeScrolledHeight) >= scrollArea / maxVolume) {
            volumeScrolledHeight = 0f
            component.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                if (yDistance < 0) AudioManager.ADJUST_LOWER else AudioManager.ADJUST_RAISE, 0)
        }
        panel.updateVolumeProgress(component.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), maxVolume)
    }
}
