/*
 * Turns touches on a TextView into taps on ClickableCenterImageSpan. On DOWN the span's text range
 * is selected, on UP its onClick fires, and both events are consumed. Other touches fall through
 * to the link handling of LinkMovementMethod.
 */
package com.valravia.android.zenberix.common.discuss.chat.span

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * 点击text span区域以处理点击事件
 */
class ClickableMovementMethod: LinkMovementMethod(){
    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        val action = event!!.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Maps view coordinates into layout coordinates by removing padding and adding scroll:
            // a tap at x=50 with 10 left padding and 5 horizontal scroll becomes x=45.
            x -= widget!!.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())

            val sizeSpan = buffer?.getSpans(
            offset,
            offset,
            ClickableCenterImageSpan::class.java
        )
            if (sizeSpan != null) {
                if (sizeSpan.isNotEmpty()) {
                    // When several spans cover the offset, only the first one returned gets the
                    // event.
                    val span = sizeSpan[0]
                    if (action == MotionEvent.ACTION_UP) {
                        span.onClick()
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(
                            buffer,
                            buffer!!.getSpanStart(span),
                            buffer.getSpanEnd(span)
                        )
                    }
                    return true
                }
                // No span is under the touch, so any selection left from an earlier DOWN is
                // cleared before default handling.
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

}
