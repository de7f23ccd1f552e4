/*
 * Exposes an AvatarLiveRoomView's chatZFragment as a bound mutable property reference, forwarding
 * get and set to the view's property.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.chat.ChatZFragment
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class QuickReplyOptionReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).chatZFragment
    }

    /**
     * The cast throws on a null or non-ChatZFragment value, so the view's field is left unchanged.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).chatZFragment = value as ChatZFragment
    }
}
