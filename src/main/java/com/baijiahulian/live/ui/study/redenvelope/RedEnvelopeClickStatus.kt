/*
 * Lists the click states of a red envelope: initial, closed package and opened package.
 */
package com.baijiahulian.live.ui.study.redenvelope

enum class RedEnvelopeClickStatus {
    CLICK_INIT,
    CLICK_CLOSE_PACKAGE,
    CLICK_OPEN_PACKAGE
}
