/*
 * Gives read and write access to one LiveRoomView's chatZFragment through a mutable property
 * reference with the view as receiver.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.chat.ChatZFragment

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Name and getter signature passed up describe the referenced property.
 */
private class SendResultChatZRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).chatZFragment
    }

    /**
     * Null or another type makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).chatZFragment = value as ChatZFragment
    }
}
