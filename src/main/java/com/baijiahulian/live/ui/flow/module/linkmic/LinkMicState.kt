package com.baijiahulian.live.ui.flow.module.linkmic

//学生申请步骤
enum class LinkMicState(val state: Int) {
    /**
     * A student applies first, then goes up on the mic.
     */
    STATE_APPLY(1), //申请状态
    STATE_UP(2) //上麦状态
}
