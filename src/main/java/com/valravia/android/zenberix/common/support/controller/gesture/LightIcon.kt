/*
 * Draws a sun icon: a white circle outline with eight short rays around it. setProgress turns a
 * 0..1 value into the rays' rotation, length, thickness and opacity. onMeasure fixes the center,
 * setProgress derives the ray fields and invalidates, and onDraw reads both. One Paint and one
 * Matrix are reused for every shape.
 */
package com.valravia.android.zenberix.common.support.controller.gesture

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.baijiahulian.live.ui.flow.utils.ext.dp

class LightIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    companion object {
        private val CIRCLE_RADIUS = 5f.dp //内圆
        private val CIRCLE_WIDTH = 2f.dp
        private val BASIC_SPACE = 1.5f.dp//线的间距
        private const val DIFF_SPACE = 0f
        private val BASIC_LINE_LENGTH = 0.5f.dp//线的长度
        private val DIFF_LINE_LENGTH = 0.5f.dp
        private val BASIC_LINE_WIDTH = 1.5f.dp//线的宽度
        private val DIFF_LINE_WIDTH = 1f.dp

        private const val TOTAL_ALPHA = 255
        private const val BASIC_ALPHA = 100

        /**
         * At progress 1 the rays turn 360 * 0.5 = 180 degrees.
         */
        private const val MAX_COUNT = 0.5f//进度满时旋转的圈数

        private const val CIRCLE_DEGREES = 360f
        private const val LINE_COUNT = 8//太阳光 绘制的数量
    }

    private var mCenterPointerX = 0f
    private var mCenterPointerY = 0f
    private var mPaint: Paint
    private var mProgressF = 0f
    private var mRotateDegrees = 0f
    private var mSpace: Float
    private var mLineLength: Float
    private var mLineWidth: Float
    private var mLineAlpha: Int
    private val mMatrix: Matrix

    init {
        mPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }

        mSpace = BASIC_SPACE
        mLineLength = BASIC_LINE_LENGTH
        mLineWidth = BASIC_LINE_WIDTH
        mLineAlpha = BASIC_ALPHA

        mMatrix = Matrix()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mCenterPointerX = measuredWidth / 2f
        mCenterPointerY = measuredHeight / 2f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //绘制内圆
        mPaint.alpha = TOTAL_ALPHA
        mPaint.strokeWidth = CIRCLE_WIDTH
        mPaint.style = Paint.Style.STROKE
        canvas?.drawCircle(mCenterPointerX, mCenterPointerY, CIRCLE_RADIUS, mPaint)

        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = mLineWidth
        //绘制太阳光
        val startX1 = mCenterPointerX - CIRCLE_RADIUS - mSpace
        val startY1 = mCenterPointerY - CIRCLE_RADIUS - mSpace
        val endX1 = startX1 - mLineLength
        val endY1 = startY1 - mLineLength
        mPaint.alpha = mLineAlpha
        for (i in 0 until LINE_COUNT) {
            // Reset so each ray gets its own rotation, i * 45 degrees plus the progress turn,
            // rather than a sum of earlier ones. save and restore keep the canvas transform from
            // building up.
            mMatrix.reset()
            mMatrix.postRotate(
                (CIRCLE_DEGREES / LINE_COUNT).toFloat() * i + mRotateDegrees,
                mCenterPointerX, mCenterPointerY
            )
            canvas?.save()
            canvas?.concat(mMatrix)
            canvas?.drawLine(startX1, startY1, endX1, endY1, mPaint)
            canvas?.restore()
        }
    }

    fun setProgress(progress: Float) {
        val newProgress = when {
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

        // Skips the redraw when the clamped value is unchanged. The start value 0 matches the
        // initial BASIC_ fields.
        if (mProgressF == newProgress) {
            return
        }
        mProgressF = newProgress
        // E.g. at 0.5: rotation 90, spacing unchanged since DIFF_SPACE is 0, length 0.75dp, width
        // 2dp, and alpha (155 * 0.5).toInt() + 100 = 177.
        mRotateDegrees = CIRCLE_DEGREES * newProgress * MAX_COUNT
        mSpace = BASIC_SPACE - DIFF_SPACE * newProgress
        mLineLength = BASIC_LINE_LENGTH + DIFF_LINE_LENGTH * newProgress
        mLineWidth = BASIC_LINE_WIDTH + DIFF_LINE_WIDTH * newProgress
        mLineAlpha = ((TOTAL_ALPHA - BASIC_ALPHA) * newProgress).toInt() + BASIC_ALPHA
        invalidate()
    }

}
