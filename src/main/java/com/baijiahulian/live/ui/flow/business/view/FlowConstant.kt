/*
 * Millisecond timings and SVGA asset names for the link-mic flow; FLOW_COIN_ANIM_DURATION sets
 * FlowCoinView's animation length.
 */
package com.baijiahulian.live.ui.flow.business.view

object FlowConstant {
    const val FLOW_LINK_SUCCESS_ANIM_DURATION = 1500L

    const val FLOW_COIN_ANIM_DURATION = 2000L

    /** 快速点击间隔时间 */
    const val FLOW_LINK_QUICK_CLICK_HANDLE_DURATION = 500L

    const val FLOW_LINK_MIC_VIDEO_LOADING_SVG = "flow_link_loading.svga"

    /** 连麦等待svg */
    const val FLOW_LINK_MIC_HAND_WARE_SVG = "flow_link_waiting.svga"
}
