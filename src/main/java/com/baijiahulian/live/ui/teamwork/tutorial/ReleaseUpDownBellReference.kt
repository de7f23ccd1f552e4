/*
 * Lets callers read and replace an AvatarLiveRoomView's upDownBellView through the generic
 * property-reference get and set calls, each of which goes to the view's current field.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable reference to upDownBellView.
 */
internal class ReleaseUpDownBellReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "upDownBellView", "getUpDownBellView()Lcom/baijiahulian/live/ui/newlive/updownbell/UpDownBellView;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).upDownBellView
    }

    /**
     * A null or non-UpDownBellView value throws.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).upDownBellView = value as UpDownBellView
    }
}
