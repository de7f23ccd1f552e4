/*
 * Presents the upDownBellView field of a given LiveRoomView as a mutable property reference; reads
 * and writes go straight to that view's field.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Name and JVM getter signature handed to the superclass identify the property.
 */
private class OnPauseUpDownBellRef(view: LiveRoomView) : MutablePropertyReference0Impl(view,
        LiveRoomView::class.java, "upDownBellView", "getUpDownBellView()Lcom/baijiahulian/live/ui/newlive/updownbell/UpDownBellView;", 0) {
    override fun get(): Any? {
        return (receiver as LiveRoomView).upDownBellView
    }

    /**
     * A null or wrongly typed value fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as LiveRoomView).upDownBellView = value as UpDownBellView
    }
}
