/*
 * Draws a speaker icon from three bitmaps placed side by side, where the second and third pieces
 * brighten in turn as volume progress rises. The bitmaps are decoded once when the view is built.
 * onMeasure places them, setProgress turns a 0..1 value into the two alphas and invalidates, and
 * onDraw paints with those values. The first piece is always drawn fully opaque.
 */
package com.valravia.android.zenberix.common.support.controller.gesture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.baijiahulian.live.ui.flow.utils.ext.dp
import com.valravia.android.zenberix_basesdk.R

class VolumeIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val TOTAL_ALPHA = 255
        /**
         * Dimmest alpha used for the second and third pieces.
         */
        private const val BASIC_ALPHA = 51

        /**
         * Progress at which the second piece reaches full alpha; the third fades in from here up
         * to PART_TWO.
         */
        private const val PART_ONE = 0.4f
        private const val PART_TWO = 0.8f
    }

    private var mPaint: Paint
    private val mPartFirstBitmap : Bitmap = BitmapFactory.decodeResource(
            resources,R.drawable.flow_ic_gesture_voice_part_first)
    private val mPartSecondBitmap : Bitmap = BitmapFactory.decodeResource(
            resources, R.drawable.flow_ic_gesture_voice_part_second)
    private val mPartThirdBitmap : Bitmap = BitmapFactory.decodeResource(
            resources, R.drawable.flow_ic_gesture_voice_part_third)
    private var mPartSecondAlpha = BASIC_ALPHA
    private var mPartThirdAlpha = BASIC_ALPHA
    private var mProgressF = 0f // 0 ~ 1

    //左起点的值
    private var mPartFirstX = 0f
    private var mPartFirstY = 0f
    private var mPartSecondX = 0f
    private var mPartSecondY = 0f
    private var mPartThirdX = 0f
    private var mPartThirdY = 0f

    init {
        mPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentCenterPointerX = measuredWidth / 2f
        val currentCenterPointerY = measuredHeight / 2f
        // Only the first bitmap is centered in the view. The second starts 2dp after it and the
        // third right after the second, and both are centered vertically on the first.
        mPartFirstX = currentCenterPointerX - mPartFirstBitmap.width / 2f
        mPartFirstY = currentCenterPointerY - mPartFirstBitmap.height / 2f
        mPartSecondX = mPartFirstX + mPartFirstBitmap.width + 2f.dp
        mPartSecondY =
                mPartFirstY + mPartFirstBitmap.height / 2f - mPartSecondBitmap.height / 2f
        mPartThirdX = mPartSecondX + mPartSecondBitmap.width
        mPartThirdY = mPartFirstY + mPartFirstBitmap.height / 2f - mPartThirdBitmap.height / 2f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            mPaint.alpha = TOTAL_ALPHA
            //依次绘制三段图标
            drawBitmap(mPartFirstBitmap, mPartFirstX, mPartFirstY, mPaint)
            mPaint.alpha = mPartSecondAlpha
            drawBitmap(mPartSecondBitmap, mPartSecondX, mPartSecondY, mPaint)
            mPaint.alpha = mPartThirdAlpha
            drawBitmap(mPartThirdBitmap, mPartThirdX, mPartThirdY, mPaint)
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

        // Skips the redraw when the clamped value is unchanged; the start value 0 matches the
        // initial alphas.
        if (mProgressF == newProgress) {
            return
        }
        mProgressF = newProgress

        when {
            newProgress < PART_ONE -> {
                // E.g. progress 0.25: (204 * 0.25 / 0.4).toInt() + 51 = 127 + 51 = 178.
                mPartSecondAlpha = ((TOTAL_ALPHA - BASIC_ALPHA) * newProgress / PART_ONE).toInt() + BASIC_ALPHA
                mPartThirdAlpha = BASIC_ALPHA
            }
            newProgress >= PART_ONE && newProgress < PART_TWO -> {
                mPartSecondAlpha = TOTAL_ALPHA
                // Divides by PART_ONE because this band is also 0.4 wide, so alpha reaches 255 at
                // 0.8; e.g. progress 0.65 gives 178.
                mPartThirdAlpha = ((TOTAL_ALPHA - BASIC_ALPHA) * (newProgress - PART_ONE) / PART_ONE).toInt() + BASIC_ALPHA
            }
            else -> {
                mPartSecondAlpha = TOTAL_ALPHA
                mPartThirdAlpha = TOTAL_ALPHA
            }
        }

        // Keeps both alphas within 51..255.
        if (mPartSecondAlpha < BASIC_ALPHA) {
            mPartSecondAlpha = BASIC_ALPHA
        }
        if (mPartSecondAlpha > TOTAL_ALPHA) {
            mPartSecondAlpha = TOTAL_ALPHA
        }

        if (mPartThirdAlpha < BASIC_ALPHA) {
            mPartThirdAlpha = BASIC_ALPHA
        }
        if (mPartThirdAlpha > TOTAL_ALPHA) {
            mPartThirdAlpha = TOTAL_ALPHA
        }
        invalidate()
    }


}
