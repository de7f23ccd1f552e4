/*
 * Presents the speakFl MicrollView of a given LiveRoomView as a mutable property reference,
 * reading and writing that view's field.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.viewsupport.MicrollView

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class RelocateSpeakFlRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "speakFl", "getSpeakFl()Lcom/baijiahulian/live/ui/viewsupport/MicrollView;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).speakFl
    }

    /**
     * A null or non-MicrollView value throws at the cast.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).speakFl = value as MicrollView
    }
}
