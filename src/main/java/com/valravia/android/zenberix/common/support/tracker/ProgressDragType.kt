/*
 * Pairs each of the two drag gestures with an integer code.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class ProgressDragType(val type: Int) {
    SLID_SCREEN(1),     //滑动屏幕
    SEEK_BAR(2)         //拖动进度条
}
