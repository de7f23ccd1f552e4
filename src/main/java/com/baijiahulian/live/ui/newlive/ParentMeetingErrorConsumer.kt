/*
 * Swallows a failed parent meeting request, logging a fixed debug line without the throwable.
 */
package com.baijiahulian.live.ui.newlive

import android.util.Log

import io.reactivex.functions.Consumer

private object ParentMeetingErrorConsumer : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        Log.d("BJLog", "parent meeting request error")
    }
}
