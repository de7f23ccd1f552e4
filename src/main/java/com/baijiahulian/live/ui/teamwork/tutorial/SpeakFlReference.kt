/*
 * Exposes an AvatarLiveRoomView's speakFl MicrollView as a bound mutable property reference,
 * reading and writing the view's property on each get and set.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.viewsupport.MicrollView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SpeakFlReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "speakFl", "getSpeakFl()Lcom/baijiahulian/live/ui/viewsupport/MicrollView;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).speakFl
    }

    /**
     * A null or non-MicrollView value throws.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).speakFl = value as MicrollView
    }
}
