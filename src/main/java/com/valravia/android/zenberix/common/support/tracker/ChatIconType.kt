/*
 * Pairs each of the two chat states with an integer code.
 */
package com.valravia.android.zenberix.common.support.tracker

enum class ChatIconType(val type: Int) {
    CHAT_ON(1),      //聊天室已开启
    CHAT_OFF(2)      //聊天室已关闭
}
