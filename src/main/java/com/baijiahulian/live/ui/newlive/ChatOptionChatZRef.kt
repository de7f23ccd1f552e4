/*
 * Exposes one LiveRoomView's chatZFragment property as a mutable property reference, with the view
 * kept as receiver; get reads the field and set writes it.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.chat.ChatZFragment

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ChatOptionChatZRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).chatZFragment
    }

    /**
     * The cast throws on null or a non-ChatZFragment value before anything is written.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).chatZFragment = value as ChatZFragment
    }
}
