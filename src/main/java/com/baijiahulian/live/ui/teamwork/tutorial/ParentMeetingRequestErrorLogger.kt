/*
 * Logs a fixed debug message under the BJLog tag for any error, ignoring the throwable's details.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import android.util.Log
import io.reactivex.functions.Consumer

internal object ParentMeetingRequestErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.d("BJLog", "parent meeting request error")
    }
}
