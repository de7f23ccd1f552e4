/*
 * A centred image span bound to one LabelType. onClick passes that type to the listener and does
 * nothing when no listener is set.
 */
package com.valravia.android.zenberix.common.discuss.chat

import android.graphics.drawable.Drawable

import com.zenberix.playback.chat.span.CenterImageSpan
import com.valravia.android.zenberix.common.discuss.chat.span.LabelType

class FlowClickableCenterImageSpan constructor(drawable: Drawable, private val type: LabelType) : CenterImageSpan(drawable) {

    private var listener: ((LabelType) -> Unit)? = null

    fun onClick() {
        listener?.invoke(type)
    }

    fun setOnClickListener(listener: ((LabelType) -> Unit)?) {
        this.listener = listener
    }
}
