/*
 * Extends the app-compat seek bar with dots drawn over the track that can be tapped to pick one
 * marker. Each dot's x comes from its second value scaled against max across the padded track
 * width. Drawing and hit-testing use that same mapping. Dragging starts only after the finger
 * moves past a small threshold, so a short tap can land on a dot instead of seeking. Dots stay
 * hidden until showPoint is called.
 */
package com.zenberix.playback.flow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.zenberix.playback.model.PBDotModel
import com.zenberix.playback.ui.R
import kotlin.math.abs

/**
 * Flow模块定制SeekBar
 */
class FlowSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatSeekBar(ContextThemeWrapper(context, R.style.flowSeekBarStyle), attrs, defStyleAttr) {

    private val markPoints = mutableListOf<PBDotModel>()
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markRadius = 3.5f.getDp()
    private var canShowPoint = false
    private var markPointClickListener: MarkPointClickListener? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Dots are drawn only after showPoint and on API 17 or later, where the paddingStart and
        // paddingEnd used for positioning exist.
        if (canShowPoint && Build.VERSION.SDK_INT >= 17) {
            drawMarkPoints(canvas)
        }
    }

    private fun drawMarkPoints(canvas: Canvas) {
        if (max <= 0) return
        markPoints.forEach {
            val markCenterX = transformMarkSecondToCenterX(it.second)
            markPaint.color = if ("0" == it.dotType) {
                ContextCompat.getColor(context, R.color.colorFF3741)
            } else {
                Color.WHITE
            }
            canvas.drawCircle(markCenterX, height / 2.0f, markRadius, markPaint)
        }
        // The thumb is painted again after the dots so it stays on top of them, translated to the
        // padded origin used for the thumb.
        val thumb = thumb
        if (thumb != null) {
            val save = canvas.save()
            canvas.translate(((paddingStart).toFloat() - thumbOffset), paddingTop.toFloat())
            thumb.draw(canvas)
            canvas.restoreToCount(save)
        }
    }

    private fun transformMarkSecondToCenterX(second: Int): Float {
        val totalSize = width - paddingStart - paddingEnd
        val progressOffset = if (max <= 0 || totalSize < 0) {
            0.0f
        } else {
            // Example: width 1000 with 20 padding on each side gives 960 px. With max 480 each
            // unit is 2 px, so second 120 maps to 20 + 240 = 260. A max of zero or less, or a
            // negative width, puts the dot at the start padding.
            second * (totalSize.toFloat() / max)
        }
        return paddingStart + progressOffset
    }

    private var downFocusX = 0.0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Down is consumed without calling super, so touching the bar does not start a
                // drag by itself.
                downFocusX = event.x
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves within SCROLL_SENSITIVE pixels of the down point are swallowed, and only
                // beyond that does the base class seek.
                if (abs(event.x - downFocusX) > SCROLL_SENSITIVE) {
                    super.onTouchEvent(event)
                } else {
                    true
                }
            }
            MotionEvent.ACTION_UP -> {
                val upX = event.x
                val focusMovedX = upX - downFocusX
                val markPointIndex = clickedMarkPointIndex(upX)
                when {
                    // A tap that moved less than the threshold and lands on a dot reports that dot
                    // instead of seeking. Anything else goes to the base class.
                    abs(focusMovedX) < SCROLL_SENSITIVE && markPointIndex >= 0 -> {
                        markPointClickListener?.onMarkPointClick(markPoints[markPointIndex])
                        true
                    }
                    else -> super.onTouchEvent(event)
                }

            }
            MotionEvent.ACTION_CANCEL -> super.onTouchEvent(event)
            else -> true
        }
    }

    private fun clickedMarkPointIndex(clickedX: Float): Int {
        if (markPoints.size > 1) {
            // Sorting by second keeps the dots ordered by x, which the binary search relies on.
            // The search returns a negative index when no dot's radius covers the x.
            markPoints.sortBy { it.second }
        }
        return markPoints.binarySearch {
            val currentMarkCenterX = transformMarkSecondToCenterX(it.second)
            when {
                clickedX > currentMarkCenterX + markRadius -> -1
                clickedX < currentMarkCenterX - markRadius -> 1
                else -> 0
            }
        }
    }

    fun showPoint() {
        canShowPoint = true
        invalidate()
    }

    fun setMarkPoints(pointList: List<PBDotModel>) {
        markPoints.clear()
        markPoints.addAll(pointList)
        invalidate()
    }

    fun clearMarkPoints() {
        markPoints.clear()
        invalidate()
    }

    fun deleteMarkPoint(markPoint: PBDotModel) {
        markPoints.remove(markPoint)
        invalidate()
    }

    fun addMarkPoint(pointList: List<PBDotModel>) {
        // Points already present, by equality, are skipped, and nothing is redrawn if none remain.
        val filtered = pointList.filterNot { markPoints.contains(it) }
        if (filtered.isNotEmpty()) {
            markPoints.addAll(filtered)
            invalidate()
        }
    }

    fun setMarkPointClickListener(markClickListener: MarkPointClickListener) {
        markPointClickListener = markClickListener
    }


    /**
     * 打点点击监听器
     */
    interface MarkPointClickListener {
        fun onMarkPointClick(markPoint: PBDotModel)
    }

    companion object {
        const val SCROLL_SENSITIVE = 10
    }
}
