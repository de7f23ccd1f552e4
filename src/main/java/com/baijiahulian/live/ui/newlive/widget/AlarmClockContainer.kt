/*
 * Lets the user drag this frame up and down inside its parent, always keeping it within the
 * parent's height; its horizontal position never changes.
 */
package com.baijiahulian.live.ui.newlive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

class AlarmClockContainer(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private var lastY: Float? = 0F

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val nowXY = event?.rawY
        val action = event?.action
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = nowXY
        } else if (action == MotionEvent.ACTION_MOVE) {
            val deltaY = nowXY!! - lastY!!
            val disY = (y + deltaY).toInt()
            val parentViewGroup = parent as ViewGroup
            val minY = 0
            // Example: parent 1000 px tall, this view 200 px tall, y at 750, finger moves 100 px
            // down: disY 850 is clamped to maxY 800.
            val maxY = parentViewGroup.height - height
            if (disY <= minY) y = minY.toFloat()
            else y = disY.coerceAtMost(maxY).toFloat()
            lastY = nowXY
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later MOVE events arrive
        // here.
        return true
    }
}
