/*
 * Runnable asking the view's business listener to switch rooms; success runs the view's switch
 * callback, then releases the view.
 */
package com.baijiahulian.live.ui.teamwork

import com.baijiahulian.live.ui.LiveSDKWithUI

/**
 * 自动切换房间
 */
internal class AutoSwitchRoomRunnable(private val view: TeamworkView) : Runnable {

    override fun run() {
        // With no business listener set, the run does nothing.
        if (view.businessListeners != null)
            view.businessListeners!!.doAutoSwitchRoom(object : LiveSDKWithUI.OnAutoSwitchRoomCallBack {
                override fun onSuccess() {
                    view.autoSwitchCallBack?.invoke()
                    view.release()
                }

                override fun onFailure() {
                }
            })
    }
}
