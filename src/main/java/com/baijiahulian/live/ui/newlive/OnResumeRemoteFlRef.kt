/*
 * Lets the remoteFl FrameLayout of one LiveRoomView be read or replaced through a mutable property
 * reference holding that view.
 */
package com.baijiahulian.live.ui.newlive

import android.widget.FrameLayout

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class OnResumeRemoteFlRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "remoteFl", "getRemoteFl()Landroid/widget/FrameLayout;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).remoteFl
    }

    /**
     * The cast rejects null and other types by throwing.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).remoteFl = value as FrameLayout
    }
}
