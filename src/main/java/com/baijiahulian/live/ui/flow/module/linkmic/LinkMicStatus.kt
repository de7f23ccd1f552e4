package com.baijiahulian.live.ui.flow.module.linkmic

/**
 * Status codes do not follow declaration order; LINK_SUCCESS is 0.
 */
enum class LinkMicStatus(val status: Int) {
    WAIT_HAND(1), // 手动申请
    WAIT_LINK(3), //授权申请
    LINK_IN_HANDING(5), //申请中
    LINK_SUCCESS(0), //上麦成功
    LINK_CANCEL(2); //拒绝链麦

}
