/*
 * Defers showing an LPError: run passes the stored error to the listener's avatarView.showError.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.zenberix.livecore.context.LPError

/**
 * setLiveRoom 出错
 */
internal class SetLiveRoomErrorRunnable(private val listener: SetLiveRoomListener, private val error: LPError) : Runnable {
    override fun run() {
        listener.avatarView.showError(error)
    }
}
