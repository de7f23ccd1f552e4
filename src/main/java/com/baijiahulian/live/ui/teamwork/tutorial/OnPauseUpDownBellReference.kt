/*
 * Exposes an AvatarLiveRoomView's upDownBellView as a bound mutable property reference; get
 * returns whatever the view currently holds and set stores a new UpDownBellView.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnPauseUpDownBellReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "upDownBellView", "getUpDownBellView()Lcom/baijiahulian/live/ui/newlive/updownbell/UpDownBellView;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        // Casts the constructor's view back from the superclass's untyped receiver.
        return (receiver as AvatarLiveRoomView).upDownBellView
    }

    /**
     * Any non-UpDownBellView value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).upDownBellView = value as UpDownBellView
    }
}
