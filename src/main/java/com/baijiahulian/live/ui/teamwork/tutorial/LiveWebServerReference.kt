/*
 * Exposes an AvatarLiveRoomView's liveWebServer property as a bound mutable property reference;
 * get reads the view's current server and set replaces it.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.network.ILiveWebServer
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * The name and getter signature strings passed to the superclass identify the property to Kotlin
 * reflection.
 */
internal class LiveWebServerReference(view: AvatarLiveRoomView) : MutablePropertyReference0Impl(view, AvatarLiveRoomView::class.java, "liveWebServer", "getLiveWebServer()Lcom/baijiahulian/live/ui/network/ILiveWebServer;", 0) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun get(): Any? {
        return (receiver as AvatarLiveRoomView).liveWebServer
    }

    /**
     * A value of any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as AvatarLiveRoomView).liveWebServer = value as ILiveWebServer
    }
}
