/*
 * When run, asks the view's business listener, if one is set, to switch rooms, passing a callback
 * tied back to this view.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.LiveSDKWithUI

class AutoSwitchRunnable(val view: LiveRoomView) : Runnable {
    override fun run() {
        val listener: LiveSDKWithUI.LPBusinessListener? = view.businessListeners
        listener?.doAutoSwitchRoom(AutoSwitchCallback(this))
    }
}
