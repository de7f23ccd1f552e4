/*
 * On a successful automatic room switch, runs the view's optional switch callback and then
 * releases the view; failure is ignored.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.LiveSDKWithUI

class AutoSwitchCallback(private val runnable: AutoSwitchRunnable) : LiveSDKWithUI.OnAutoSwitchRoomCallBack {
    override fun onSuccess() {
        runnable.view.autoSwitchCallBack?.invoke()
        runnable.view.release()
    }

    override fun onFailure() {
    }
}
