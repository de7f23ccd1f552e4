/*
 * Exposes an AvatarLiveRoomView's remoteFl FrameLayout as a bound mutable property reference,
 * reading and writing the view's field on each get and set call.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnPauseRemoteFlReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "remoteFl", "getRemoteFl()Landroid/widget/FrameLayout;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).remoteFl
    }

    /**
     * A null or non-FrameLayout value throws.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).remoteFl = value as FrameLayout
    }
}
