/*
 * Holds process-wide mutable switches and settings, all off or zero by default, which other code
 * sets and reads directly.
 */
package com.valravia.android.zenberix.common.support.rock

object LiveInjectRockManager {

    var isCorrectOrientation = false

    var isCorrectOrientationForce = false

    /**
     * 聊天框底部输入框修复
     */
    var isCorrectBottomInput = false
    var isFixKeyBoard = false
    var isFixKeyBoardDelay = false
    /**
     * This delay is kept as a string, not a number.
     */
    var keyboardDelayTime = "0"
    var isFixKeyBoardDoubleAlways = false
    /**
     * 上报间隔
     */
    var reportTimeInterval = 0L

}
