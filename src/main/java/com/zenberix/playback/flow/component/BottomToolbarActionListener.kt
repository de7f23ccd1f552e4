package com.zenberix.playback.flow.component

import android.os.Bundle
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.zenberix.playback.flow.speed.PlaySpeed
import com.zenberix.playback.flow.speed.PlaySpeedDialog
import com.zenberix.playback.flow.toolbar.PlaybackBottomToolbar
import com.zenberix.playback.ui.event.UIEventKey

/**
 * The bottom toolbar's buttons act on the flow controller: play/pause, speed dialog, barrage,
 * screenshot, mark and the chat panel.
 */
class BottomToolbarActionListener(private val component: FlowControllerComponent) : PlaybackBottomToolbar.ActionListener {

    override fun onPlayAction(isPlayAction: Boolean) {
        component.playOrPause(isPlayAction, "点击")
    }

    override fun onSpeedAction() {
        // The speed chosen last is the one still marked; the dialog clears the marks when built.
        val current = PlaySpeed.values().firstOrNull { it.isSelected } ?: PlaySpeed.SPEED_1
        val dialog = PlaySpeedDialog()
        dialog.arguments = Bundle().apply { putInt(PlaySpeedDialog.PLAY_SPEED_ORDINAL, current.ordinal) }
        dialog.setSpeedSelectedCallback { component.onPlaySpeedSelected(it) }
        component.context.showDialogFragment(dialog, PlaySpeedDialog::class.java.simpleName)
    }

    override fun onBarrageChanged(enumName: String) {
        component.notifyBarrageStatus(enumName)
    }

    override fun onScreenshotAction() {
        // taken by the playback view, which hands the bitmap back to onTakeSnapshotResult
        component.notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT, null)
    }

    override fun onMarkAction() {
        component.addMarkPoint()
    }

    override fun onChatAction() {
        // the chat component opens or closes its panel
        component.notifyComponentEvent(UIEventKey.FLOW_CODE_CHAT_ICON_CLICK, null)
    }
}
