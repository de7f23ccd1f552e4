/*
 * Pairs each of the two discussion modes with an integer code.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class DiscussType(val type: Int) {
    TYPE_BARRAGE(1),     //弹幕讨论
    TYPE_CHAT(2)         //聊天讨论
}
