/*
 * Exposes the chatZFragment property of the given LiveRoomView as a bound mutable property
 * reference, so get and set on this object read and write that field on the view.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.chat.ChatZFragment

import kotlin.jvm.internal.MutablePropertyReference0Impl

class ChatZFragmentProperty(view:LiveRoomView): MutablePropertyReference0Impl(view,LiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {
    override fun get(): ChatZFragment? {
        return (this.receiver as LiveRoomView).chatZFragment
    }
    /**
     * Null throws NullPointerException. A value of any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as LiveRoomView).chatZFragment = value as ChatZFragment
    }

}
