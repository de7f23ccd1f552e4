/*
 * Exposes an AvatarLiveRoomView's remoteFl as a bound mutable property reference, sending get and
 * set straight to the view's property.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnResumeRemoteFlReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "remoteFl", "getRemoteFl()Landroid/widget/FrameLayout;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).remoteFl
    }

    /**
     * A null or non-FrameLayout value throws before assignment.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).remoteFl = value as FrameLayout
    }
}
