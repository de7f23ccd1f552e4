/*
 * Holds the numeric id for the seek-bar stop-dragging event.
 */
package com.callaria.superclass.live.flow.event

object FlowComponentEventKey {
    /**
     * 进度条停止拖动事件
     */
    const val FLOW_SEEK_BAR_STOP_TRACKING_TOUCH = 1001
}
