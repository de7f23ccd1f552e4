/*
 * Extends an image view so that a line of number text is drawn to the right of the image, and
 * widens the view to make room for it. The text size and text come from layout attributes and can
 * be changed later through the two properties. onMeasure stores the text's pixel width in
 * mNumberTextWidth. The text setter and onDraw both read that width, so drawing relies on a
 * measure pass having run first.
 */
package com.valravia.android.zenberix.common.support.controller.toolbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.baijiahulian.live.ui.flow.utils.ext.getSp
import com.valravia.android.zenberix_basesdk.R

/**
 * Image view that draws a number text to the right of its image.
 */
class BadgeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {
    private var _mNumberedTextSize: Float = getSp(12f)
    var numberedTextSize: Float
        get() = _mNumberedTextSize
        set(value) {
            if (_mNumberedTextSize != value) {
                _mNumberedTextSize = value
                mNumberTextPaint.textSize = value
                requestLayout()
            }
        }
    private var _mNumberText: String = ""
    var numberText: String
        get() = _mNumberText
        set(value) {
            // Only a change in length or measured width re-measures; otherwise just redraw.
            val preLength = _mNumberText.length
            _mNumberText = value
            // mNumberTextWidth holds the width from the last measure, so a new string of the same
            // length but a different pixel width still triggers a new layout.
            if (value.length != preLength || mNumberTextPaint.measureText(value).toInt() != mNumberTextWidth) {
                requestLayout()
            } else {
                invalidate()
            }
        }
    private var mNumberTextWidth = 0
    private val mNumberTextPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        isFakeBoldText = true
    }

    /**
     * Runs after the property initializers above, so the paint already exists. The size read here
     * goes straight to the backing field and skips the setter, so it is copied to the paint by
     * hand below.
     */
    init {
        val numberedBadgeImageView = context.theme.obtainStyledAttributes(attrs, R.styleable.NumberedBadgeImageView, 0, 0)
        try {
            _mNumberedTextSize = numberedBadgeImageView.getDimension(R.styleable.NumberedBadgeImageView_numberTextSize, getSp(12f))
            _mNumberText = numberedBadgeImageView.getString(R.styleable.NumberedBadgeImageView_numberText)
                    ?: ""
        } finally {
            numberedBadgeImageView.recycle()
        }
        mNumberTextPaint.textSize = numberedTextSize
        // FIT_START keeps the image at the top-left, which leaves the widened right side free for
        // the text.
        scaleType = ScaleType.FIT_START
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val measuredWidth = measuredWidth
        mNumberTextWidth = mNumberTextPaint.measureText(numberText).toInt()
        // An EXACTLY width is kept as given, so the text must fit inside it and onDraw shrinks the
        // image instead.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(measuredWidth + mNumberTextWidth, measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val start = measuredWidth - paddingEnd - mNumberTextWidth
        val startDef = measuredHeight.toFloat()
        val textX: Float
        // The image is treated as a square with side measuredHeight, and if the text would start
        // inside it, the image is scaled down. For example, with width 50, height 40, text width
        // 20 and no padding, start is 30 < 40, so scale is 0.6 and the text starts at x 30.
        if (start < measuredHeight) {
            // not enough room: shrink the image so the text fits beside it
            val scale = (measuredWidth - mNumberTextWidth).toFloat() / measuredWidth
            textX = (measuredWidth - paddingEnd) * scale
            canvas?.run {
                save()
                scale(scale, scale)
            }
            super.onDraw(canvas)
            canvas?.restore()
        } else {
            textX = startDef
            super.onDraw(canvas)
        }

        if (numberText.isNotEmpty()) {
            // Placing the baseline at -ascent puts the top of the glyphs at the view's top edge.
            val textY = mNumberTextPaint.fontMetrics.run { -ascent }
            canvas?.drawText(numberText, textX, textY, mNumberTextPaint)
        }
    }
}
