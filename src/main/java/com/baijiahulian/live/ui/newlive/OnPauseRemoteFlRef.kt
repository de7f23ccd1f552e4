/*
 * Wraps a LiveRoomView's remoteFl field as a mutable property reference, with the view as
 * receiver, so it can be read and reassigned.
 */
package com.baijiahulian.live.ui.newlive

import android.widget.FrameLayout

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class OnPauseRemoteFlRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "remoteFl", "getRemoteFl()Landroid/widget/FrameLayout;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).remoteFl
    }

    /**
     * Throws at the cast if given null or a non-FrameLayout.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).remoteFl = value as FrameLayout
    }
}
