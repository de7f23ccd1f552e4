/*
 * View-side contract for the business layer: it supplies the player view, host activity and log
 * container, and can detach the player and reattach it to a given view.
 */
package com.baijiahulian.live.ui.flow.business

import android.app.Activity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenberix.livecore.wrapper.impl.LPPlayerView

interface LiveRoomViewDelegate{
    /** 获取播放器 */
    fun getPlayerView(): LPPlayerView

    /** 显示调试按钮 */
    fun showDebugBtn()

    fun detachPlayer()

    fun attachPlayer(view: View)

    fun getActivityContext(): Activity

    fun getLogView(): ConstraintLayout
}
