/*
 * Maps elapsed ticks to remaining time: timeSeconds 10 and tick 3 give 7.
 */
package com.baijiahulian.live.ui.teamwork.notification

import io.reactivex.functions.Function

internal class StartCountDownTimeFunction(private val timeSeconds: Long) : Function<Long, Long> {

    override fun apply(aLong: Long): Long {
        return timeSeconds - aLong
    }
}
