/*
 * Builds a new ILiveWebServer on each call, initialised with the application context and the
 * deploy type LiveSDK currently reports.
 */
package com.baijiahulian.live.ui.newlive

import android.content.Context

import com.baijiahulian.live.ui.network.ILiveWebServer
import com.zenberix.livecore.LiveSDK

internal class LiveWebServerFactory(private val context: Context) : () -> ILiveWebServer {
    override fun invoke(): ILiveWebServer {
        return ILiveWebServer().apply {
            // The application context is passed, not the caller's, so a shorter-lived context is
            // never handed to the server.
            init(context.applicationContext, LiveSDK.getDeployType())
        }
    }
}
