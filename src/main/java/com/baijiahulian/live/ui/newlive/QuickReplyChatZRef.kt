/*
 * Mutable property reference over chatZFragment on the given LiveRoomView; get and set act
 * directly on that view's field.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.chat.ChatZFragment

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * The superclass gets the property name and getter signature for identification.
 */
private class QuickReplyChatZRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).chatZFragment
    }

    /**
     * Throws if the value is null or not a ChatZFragment.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).chatZFragment = value as ChatZFragment
    }
}
