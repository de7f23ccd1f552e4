/*
 * Two-value tag marking a chat entry's source part or its content.
 */
package com.valravia.android.zenberix.common.discuss.chat

enum class ChatTextType {

    FROM, //来源

    CONTENT, //内容
}
