/*
 * A FrameLayout the user drags vertically: on each move it shifts its own y by the finger's raw-Y
 * change, kept between 0 and the parent's height minus its own, and it consumes every touch.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

class AlarmClockContainer(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private var lastY : Float ?= 0.0f
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var currentY = event?.rawY
        when(event?.action){
            MotionEvent.ACTION_DOWN->{
                lastY = currentY
            }
            MotionEvent.ACTION_MOVE->{
                val dY = currentY!! - lastY!!
                var targetY = (y + dY).toInt()

                val maxHeight  =  (parent as ViewGroup).height
                // For example, y 100 and a move from 300 to 340 give 140; a negative result
                // becomes 0.
                targetY = if (targetY > 0) targetY.coerceAtMost(maxHeight - height) else 0

                this.y = targetY.toFloat()

                lastY = currentY
            }
        }
        return true
    }
}
