/*
 * Wraps an AvatarLiveRoomView's chatZFragment in a bound mutable property reference whose get and
 * set go straight to the view's property on each call.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.chat.ChatZFragment
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SendResultMsgReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).chatZFragment
    }

    /**
     * A null or non-ChatZFragment value throws.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).chatZFragment = value as ChatZFragment
    }
}
