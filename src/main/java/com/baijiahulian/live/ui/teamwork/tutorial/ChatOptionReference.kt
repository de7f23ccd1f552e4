/*
 * Exposes the chatZFragment property of one AvatarLiveRoomView as a bound mutable property
 * reference, so holders can read and replace the fragment through get and set.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.chat.ChatZFragment
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ChatOptionReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "chatZFragment", "getChatZFragment()Lcom/baijiahulian/live/ui/chat/ChatZFragment;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        // Reads the view's field on every call, so later reassignments on the view show through.
        return (receiver as AvatarLiveRoomView).chatZFragment
    }

    /**
     * A value that is not a ChatZFragment throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).chatZFragment = value as ChatZFragment
    }
}
