/*
 * Throttles sending across the process. A lazily created singleton lets a send through at most
 * once every SPACE_TIME milliseconds of uptime, and shows a centered toast when a send comes too
 * soon.
 */
package com.valravia.android.zenberix.common.discuss.utils

import android.content.Context
import android.os.SystemClock

import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.valravia.android.zenberix_basesdk.R

import kotlin.LazyThreadSafetyMode

class SendControlManager private constructor() {

    var lastSendTime: Long = -1L

    fun checkCanSend(context: Context?): Boolean {
        if (lastSendTime == -1L) {
            lastSendTime = SystemClock.uptimeMillis()
            return true
        }
        val currentTime = SystemClock.uptimeMillis()
        // Example: sends at 1000 and 4000 ms are 3000 apart, so the second is refused and
        // lastSendTime stays 1000. A send at 7000 then passes.
        return if (currentTime - lastSendTime < SPACE_TIME) {
            context?.toastCenter(R.string.flow_send_often)
            false
        } else {
            lastSendTime = currentTime
            true
        }
    }

    companion object {

        const val SPACE_TIME = 6000L

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SendControlManager()
        }
    }
}
