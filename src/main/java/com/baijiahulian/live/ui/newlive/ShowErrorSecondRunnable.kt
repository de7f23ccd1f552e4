/*
 * On run, shows the captured LPError through the callback's view.
 */
package com.baijiahulian.live.ui.newlive

import com.zenberix.livecore.context.LPError

internal class ShowErrorSecondRunnable(private val callback: SetLiveRoomCallback, private val error: LPError) : Runnable {
    override fun run() {
        callback.view.showError(error)
    }
}
