/*
 * Draws a horizontal progress bar: a translucent rounded background across the whole view and,
 * over it, a rounded bar filled with a five-stop left-to-right gradient whose width is the
 * progress fraction of the view width. setProgress clamps the value and requests a redraw, and
 * onDraw reads that value. The background rectangle and the gradient are built once, on the first
 * draw, from the size at that time, and are reused afterwards.
 */
package com.valravia.android.zenberix.common.support.controller.gesture

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.valravia.android.zenberix_basesdk.R

class GestureChangeProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var mBgPaint : Paint
    private var mProgressPaint : Paint
    private val mProgressRectF = RectF(0f, 0f, 0f, 0f)
    private var mProgressF = 0f
    private val mColors = intArrayOf(
        ContextCompat.getColor(context, R.color.base_white),
        ContextCompat.getColor(context,R.color.flow_7FFFF3),
        ContextCompat.getColor(context,R.color.flow_FFAA68),
        ContextCompat.getColor(context,R.color.flow_FF8B7C),
        ContextCompat.getColor(context,R.color.flow_FF52A1)
    )
    /**
     * Stops for mColors, evenly spaced. The gradient spans the full view width, not the bar, so at
     * progress 0.5 only the first three stops show.
     */
    private val mPosition = floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f)
    private var mLinearGradient: LinearGradient? = null
    private var mBgRectF: RectF? = null

    init {
        mProgressPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        mBgPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.flow_white_20)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            if (mBgRectF == null) {
                mBgRectF = RectF(
                    0f,
                    height.toFloat(),
                    width.toFloat(),
                    0f
                )
            }

            // Corner radius is half the width, e.g. 100 for a width of 200.
            val roundRadius = width/2f
            this.drawRoundRect(mBgRectF!!, roundRadius, roundRadius, mBgPaint)

            if (mLinearGradient == null) {
                mLinearGradient = LinearGradient(
                    0f,
                    0f,
                    width.toFloat(),
                    0f,
                    mColors,
                    mPosition,
                    Shader.TileMode.CLAMP
                )
            }
            mProgressPaint.shader = mLinearGradient
            // Bar width follows progress, e.g. width 200 at 0.3 gives a right edge of 60; the left
            // edge stays at 0.
            mProgressRectF.right = width * mProgressF
            mProgressRectF.top = height.toFloat()
            this.drawRoundRect(mProgressRectF, roundRadius, roundRadius, mProgressPaint)


        }
    }

    /**
     * Clamps to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0. It redraws on every call, even when
     * the value is unchanged.
     */
    fun setProgress(progress: Float) {
        mProgressF = when {
            progress < 0 -> {
                0f
            }

            progress > 1 -> {
                1f
            }
            else -> {
                progress
            }
        }

        invalidate()
    }

}
