/*
 * Image span that carries a label type and, when its onClick is called, passes that type to the
 * listener last set. With no listener set, a call does nothing.
 */
package com.valravia.android.zenberix.common.discuss.chat.span

import android.graphics.drawable.Drawable
import com.zenberix.playback.chat.span.CenterImageSpan

class ClickableCenterImageSpan(drawable: Drawable, private val type:LabelType) : CenterImageSpan(
    drawable
) {
    private var listener:ImageSpanClickListener? = null
    fun onClick() {
        listener?.onClick(type)
    }

    fun setOnClickListener(listener: ImageSpanClickListener) {
        this.listener = listener
    }

}
