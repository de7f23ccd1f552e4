/*
 * When run, passes the stored error to showError on the view held by the callback.
 */
package com.baijiahulian.live.ui.newlive

import com.zenberix.livecore.context.LPError

internal class ShowErrorFirstRunnable(private val callback: SetLiveRoomCallback, private val error: LPError) : Runnable {
    override fun run() {
        callback.view.showError(error)
    }
}
