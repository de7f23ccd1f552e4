/*
 * Three states for the flow animation: running, finished, or waiting for its data.
 */
package com.baijiahulian.live.ui.flow.business

internal enum class FlowAnimState {
    /** 动画中 */
    ANIM_ING,
    /**  动画结束*/
    ANIM_END,
    /** 动画数据等待  */
    ANIM_DELAY
}
