/*
 * Draws the same kind of inner rounded frame as a single path, with no bitmaps or blending. An
 * inset rounded rectangle is filled with the inverse winding rule, so everything outside it is
 * painted in strokeColor. The corner array is rebuilt from the four fields on every draw.
 * Attributes are read only once in the constructor, and no setters change them later.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.baijiahulian.live.ui.R

class InnerRoundStrokePathView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : View(context, attributeSet) {
    companion object {
        const val defaultRadius = 0f
    }

    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 画笔宽度
    private var strokeWidth = 10f
    // 画笔颜色
    private var strokeColor = Color.WHITE
    // 各个角半径
    private var strokeTL = defaultRadius
    private var strokeTR = defaultRadius
    private var strokeBL = defaultRadius
    private var strokeBR = defaultRadius

    init {
        attributeSet?.let { initAttrs(attributeSet) }
    }

    private fun initAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InnerRoundStrokePathView)
        // From XML, an unset width or radius defaults to 0 and an unset colour to black. Without
        // attributes the field defaults, 10 px and white, stay.
        strokeWidth = typedArray.getDimension(R.styleable.InnerRoundStrokePathView_inner_round_path_stroke_width, defaultRadius)
        strokeColor = typedArray.getColor(R.styleable.InnerRoundStrokePathView_inner_round_path_stroke_color, Color.BLACK)
        strokeTL = typedArray.getDimension(R.styleable.InnerRoundStrokePathView_inner_round_path_stroke_top_left_radius, defaultRadius)
        strokeTR = typedArray.getDimension(R.styleable.InnerRoundStrokePathView_inner_round_path_stroke_top_right_radius, defaultRadius)
        strokeBL = typedArray.getDimension(R.styleable.InnerRoundStrokePathView_inner_round_path_stroke_bottom_left_radius, defaultRadius)
        strokeBR = typedArray.getDimension(R.styleable.InnerRoundStrokePathView_inner_round_path_stroke_bottom_right_radius, defaultRadius)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Uses the measured size, not the laid-out width and height. If either is 0, nothing is
        // drawn.
        if (measuredWidth <= 0 || measuredHeight <= 0) {
            return
        }
        pathPaint.color = strokeColor
        canvas?.drawPath(makeRoundPath(measuredWidth.toFloat(), measuredHeight.toFloat()), pathPaint)
    }

    private fun makeRoundPath(width: Float, height: Float): Path {
        val strokeRoundArray = floatArrayOf(strokeTL, strokeTL, strokeTR, strokeTR, strokeBR, strokeBR, strokeBL, strokeBL)
        val path = Path()
        // Example: an 80×40 view with strokeWidth 4 gives a rectangle of 4..76 by 4..36. The
        // inverse fill paints the 4 px border and the corner areas outside the arcs. With width 0
        // and all radii 0, nothing visible is painted.
        path.addRoundRect(RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), strokeRoundArray, Path.Direction.CW)
        path.fillType = Path.FillType.INVERSE_WINDING
        return path
    }
}
