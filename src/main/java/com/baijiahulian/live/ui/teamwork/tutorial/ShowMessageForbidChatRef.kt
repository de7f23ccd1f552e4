/*
 * Lets callers read and replace the view's chatZFragment, writing directly to that field of the
 * AvatarLiveRoomView.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.chat.ChatZFragment

internal class ShowMessageForbidChatRef(private val view: AvatarLiveRoomView) {
    fun get() = view.chatZFragment
    fun set(value: ChatZFragment) {
        view.chatZFragment = value
    }
}
