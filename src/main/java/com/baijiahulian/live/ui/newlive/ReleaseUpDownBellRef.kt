/*
 * Binds one LiveRoomView's upDownBellView field to a mutable property reference so the bell view
 * can be read or swapped.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Superclass arguments name the property and its JVM getter signature.
 */
private class ReleaseUpDownBellRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "upDownBellView", "getUpDownBellView()Lcom/baijiahulian/live/ui/newlive/updownbell/UpDownBellView;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).upDownBellView
    }

    /**
     * Assignment fails at the cast for null or non-UpDownBellView values.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).upDownBellView = value as UpDownBellView
    }
}
