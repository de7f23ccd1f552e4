/*
 * Mutable property reference bound to a TeamworkView; get and set read and write its liveWebServer
 * on that receiver.
 */
package com.baijiahulian.live.ui.teamwork

import com.baijiahulian.live.ui.network.ILiveWebServer

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class LiveWebServerReference(view:TeamworkView) : MutablePropertyReference0Impl(
        view,
        TeamworkView::class.java,
        "liveWebServer",
        "getLiveWebServer()Lcom/baijiahulian/live/ui/network/ILiveWebServer;",
        0
) {
    override fun get(): Any? {
        return (receiver as TeamworkView).liveWebServer
    }

    /**
     * The cast throws on null or non-ILiveWebServer values.
     */
    override fun set(value: Any?) {
        (receiver as TeamworkView).liveWebServer = value as ILiveWebServer
    }
}
