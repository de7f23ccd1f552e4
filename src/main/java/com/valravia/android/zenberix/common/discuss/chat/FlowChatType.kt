/*
 * Tells whether the chat belongs to a live stream or to playback.
 */
package com.valravia.android.zenberix.common.discuss.chat

enum class FlowChatType {

    FLOW_LIVE,

    FLOW_PLAYBACK,
}
