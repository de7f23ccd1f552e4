/*
 * Clips an image view's drawing to a rounded rectangle before the image is painted. Corner radii
 * are read once from XML as pixel offsets, each defaulting to 0. A nonzero radius rounds all four
 * corners alike; otherwise each corner uses its own value. On each draw the outline is rebuilt
 * from edges joined by quadratic curves, and the canvas is clipped to it before the image is
 * drawn.
 */
package com.baijiahulian.live.ui.newlive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.live.ui.R

class RoundImageView(context: Context, attr: AttributeSet) : AppCompatImageView(context, attr) {

  private var imageViewWidth = 0 // 宽度
  private var imageViewHeight = 0// 高度
  private var radius = 0 // 圆角半径
  private var defaultRadius = 0 // 默认圆角半径
  private var topLeftRadius = 0 // 左上角圆角半径
  private var topRightRadius = 0 // 右上角圆角半径
  private var bottomLeftRadius = 0 // 左下角圆角半径
  private var bottomRightRadius = 0 // 右下角圆角半径
  /**
   * Reused for every draw and reset before each rebuild, so no new Path is allocated per frame.
   */
  private val path = Path()

  init {
    val typedArray = context.obtainStyledAttributes(attr, R.styleable.RoundImageView)
    radius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_radius, defaultRadius)
    topLeftRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_top_left_radius, defaultRadius)
    topRightRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_top_right_radius, defaultRadius)
    bottomLeftRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_bottom_left_radius, defaultRadius)
    bottomRightRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundImageView_bottom_right_radius, defaultRadius)
    typedArray.recycle()
  }
  
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    imageViewHeight = height
    imageViewWidth = width
  }
  
  override fun onDraw(canvas: Canvas?) {
    // A zero shared radius falls back to the per-corner values: radius 0 with top_left_radius 8
    // and the rest 0 rounds only the top-left corner.
    if (radius == 0) {
      drawRound(canvas, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)
    } else {
      drawRound(canvas, radius, radius, radius, radius)
    }
    // The clip must be in place before super draws, or the image keeps square corners.
    super.onDraw(canvas)
  }
  
  // Clips the canvas to a rounded rectangle when the view is large enough for the given radii.
  private fun drawRound(canvas: Canvas?, topLeftRadius: Int, topRightRadius: Int, bottomLeftRadius: Int, bottomRightRadius: Int){
    // The width must fit the larger radius on each side. Top-left 10, bottom-left 4, top-right 6
    // and bottom-right 12 give 10 + 12 = 22. A smaller view gets no clip.
    val topLimit = topLeftRadius.coerceAtLeast(bottomLeftRadius) + topRightRadius.coerceAtLeast(bottomRightRadius)
    val leftLimit = topLeftRadius.coerceAtLeast(topRightRadius) + bottomLeftRadius.coerceAtLeast(bottomRightRadius)
    if (width >= topLimit && height > leftLimit) {
      path.reset()
      path.moveTo(topLeftRadius.toFloat(), 0f)
      path.lineTo((width - topRightRadius).toFloat(), 0f)
      path.quadTo(width.toFloat(), 0f, width.toFloat(), topRightRadius.toFloat())
      path.lineTo(width.toFloat(), (height - bottomRightRadius).toFloat())
      path.quadTo(width.toFloat(), height.toFloat(), (width - bottomRightRadius).toFloat(), height.toFloat())
      path.lineTo(bottomLeftRadius.toFloat(), height.toFloat())
      path.quadTo(0f, height.toFloat(), 0f, (height - bottomLeftRadius).toFloat())
      path.lineTo(0f, topLeftRadius.toFloat())
      path.quadTo(0f, 0f, topLeftRadius.toFloat(), 0f)
      canvas!!.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
      canvas.clipPath(path)
    }
    
  }
  
}
