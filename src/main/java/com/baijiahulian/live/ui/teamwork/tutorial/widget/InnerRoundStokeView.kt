/*
 * Draws a solid frame of strokeColor just inside the view's edges, with rounded inner corners and
 * a transparent centre. onDraw opens an offscreen layer and paints the whole view in strokeColor.
 * It then paints an inset rounded rectangle of the same colour with XOR, which clears pixels
 * covered by both and keeps the uncovered band. The inset shape comes from makeSrc when one shared
 * radius is set, and from makeSrcWithPath with per-corner radii when strokeRadius is 0. Each
 * setter changes a field and calls invalidate, so the next draw uses it.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.util.AttributeSet
import android.view.View

import com.baijiahulian.live.ui.R

/**
 * View背面圆角描边
 */
class InnerRoundStokeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : View(context, attributeSet) {
    companion object {
        const val defaultRadius = 0f
    }

    private val paint = Paint()
    /**
     * XOR keeps pixels covered by only one of the two bitmaps, so the overlap of the full fill and
     * the inset shape becomes transparent.
     */
    private val xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    // 半径
    private var strokeRadius = 20f
    // 画笔宽度
    private var strokeWidth = 10f
    // 画笔颜色
    private var strokeColor = Color.WHITE
    // 各个角半径
    private var strokeTL = defaultRadius
    private var strokeTR = defaultRadius
    private var strokeBL = defaultRadius
    private var strokeBR = defaultRadius
    // 四个角
    private var strokeRoundArray: FloatArray? = null

    init {
        paint.isAntiAlias = true
        attributeSet?.let { initAttrs(attributeSet) }
    }

    private fun initAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InnerRoundStokeView)
        // From XML, an unset width or radius falls back to 0 and an unset colour to black. Without
        // attributes the field defaults stay: width 10, radius 20, white. An XML radius of 0 sends
        // onDraw to makeSrcWithPath.
        strokeWidth = typedArray.getDimension(R.styleable.InnerRoundStokeView_inner_round_stroke_width, defaultRadius)
        strokeRadius = typedArray.getDimension(R.styleable.InnerRoundStokeView_inner_round_stroke_radius, defaultRadius)
        strokeColor = typedArray.getColor(R.styleable.InnerRoundStokeView_inner_round_stroke_color, Color.BLACK)
        strokeTL = typedArray.getDimension(R.styleable.InnerRoundStokeView_inner_round_top_left_radius, defaultRadius)
        strokeTR = typedArray.getDimension(R.styleable.InnerRoundStokeView_inner_round_top_right_radius, defaultRadius)
        strokeBL = typedArray.getDimension(R.styleable.InnerRoundStokeView_inner_round_bottom_left_radius, defaultRadius)
        strokeBR = typedArray.getDimension(R.styleable.InnerRoundStokeView_inner_round_bottom_right_radius, defaultRadius)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0 || canvas == null) {
            return
        }
        // The offscreen layer makes the XOR combine only the two bitmaps drawn here, not what is
        // already on the canvas. restoreToCount then composites the result once.
        val sc = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
        val dst = makeDst(width, height)
        canvas.drawBitmap(dst, 0f, 0f, paint)
        paint.xfermode = xfermode
        // Example: a 100×60 view with strokeWidth 10 and strokeRadius 8 gives an inset rectangle
        // of 10..90 by 10..50. XOR then leaves a 10 px band plus the small areas outside its 8 px
        // corner arcs.
        if (strokeRadius != defaultRadius) {
            val src = makeSrc(width, height)
            canvas.drawBitmap(src, 0f, 0f, paint)
        } else {
            val src = makeSrcWithPath(width, height)
            canvas.drawBitmap(src, 0f, 0f, paint)
        }

        // Reset before restoring, so the next onDraw draws its first bitmap with plain
        // source-over.
        paint.xfermode = null
        canvas.restoreToCount(sc)
    }

    private fun makeDst(width: Int, height: Int): Bitmap {
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        val stPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        stPaint.setColor(strokeColor)
        canvas.drawRect(RectF(0F, 0F, width.toFloat(), height.toFloat()), stPaint)
        return bm
    }

    private fun makeSrcWithPath(width: Int, height: Int): Bitmap {
        // Built from the four corner fields on the first path draw, then reused, so afterwards
        // only setRoundRadiusArray changes it. Values are x and y radius pairs in top-left,
        // top-right, bottom-right, bottom-left order.
        strokeRoundArray = strokeRoundArray ?: floatArrayOf(
                strokeTL, strokeTL,
                strokeTR, strokeTR,
                strokeBR, strokeBR,
                strokeBL, strokeBL
        )
        val path = Path()
        // The rectangle is inset by strokeWidth on every side, so strokeWidth sets the band's
        // thickness and the radii shape its inner edge.
        path.addRoundRect(RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), strokeRoundArray!!, Path.Direction.CW)
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        val stPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        stPaint.setColor(strokeColor)
        canvas.drawPath(path, stPaint)
        return bm
    }

    private fun makeSrc(width: Int, height: Int): Bitmap {
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        val stPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        stPaint.setColor(strokeColor)
        stPaint.isAntiAlias = true
        canvas.drawRoundRect(RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), strokeRadius, strokeRadius, stPaint)
        return bm
    }

    /**
     * 设置描边圆角
     */
    fun setRoundRadius(radius: Float) {
        // A value of 0 switches onDraw to the per-corner path. Any other value is used for all
        // four corners.
        strokeRadius = radius
        invalidate()
    }

    /**
     * 设置描边宽度
     */
    fun setStokeWidth(width: Float) {
        strokeWidth = width
        invalidate()
    }

    /**
     * 设置描边颜色
     */
    fun setSotkeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    /**
     * 默认四个角都一样如果不一样就调这个方法
     */
    fun setRoundRadiusArray(radiusArray: FloatArray) {
        // Takes effect only while strokeRadius is 0, since otherwise onDraw uses makeSrc. The
        // array needs eight values, in the pair order used by makeSrcWithPath.
        strokeRoundArray = radiusArray
        invalidate()
    }
}
