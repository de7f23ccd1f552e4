package com.baijiahulian.live.ui.study.redenvelope

/**
 * One count-down red envelope of the study room: it ends after [duration] seconds of class and
 * then holds [coinCount] coins until opened. Stored in prefs as JSON by RedEnvelopeView.
 */
class RedEnvelopeModel(var duration: Int, var coinCount: Int) {
    var currentDuration: Int = 0
    var isEnd: Boolean = false
    var isOpen: Boolean = false
}
