/*
 * Draws the image scaled to cover the view and clipped to rounded corners. onLayout stores the
 * view size, which onDraw then uses. onDraw opens a layer and paints a white rounded-rect mask
 * from drawRound. It then draws the image from scaleImage with SRC_IN, so only pixels inside the
 * mask remain, and restores the layer. A nonzero shared radius replaces the four per-corner radii
 * read in init. The same Path, Canvas and Paint fields are reused on every draw, so the paint's
 * xfermode must be cleared again before each draw ends.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.live.ui.R

class RoundImageView(context: Context, attr: AttributeSet): AppCompatImageView(context, attr) {
    /**
     *Xfermode的主要功能是改变在有交集情况下控件的显示行为
     */
    private val xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    //新建一个画笔
    private val roundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    //建立一个新的画布
    private val roundCanvas = Canvas()
    //路径
    private val roundPath = Path()
    //控件拥有同一个半径
    private var radius = 0
    //默认的半径
    private var defaultRadius = 0
    //左上角半径
    private var topLeftRadius = 0
    //右上角半径
    private var topRightRadius = 0
    //左下角半径
    private var bottomLeftRadius = 0
    //右下角半径
    private var bottomRightRadius = 0
    //ImageView的高度
    private var imageViewHeight = 0
    //ImageView的宽度
    private var imageViewWidth = 0


    /**
     * 计算绘制的圆角
     */
    private fun drawRound(topLeft: Int, topRight: Int, bottomLeft: Int, bottomRight: Int): Bitmap {
        /**
         *计算各个角的圆角半径
         */
        val ovalSide = minOf(imageViewHeight / 2, imageViewWidth / 2)
        // Each radius is capped at half the shorter side: in a 200x100 view a radius of 80 becomes
        // 50.
        val tl = minOf(topLeft, ovalSide).toFloat()
        val tr = minOf(topRight, ovalSide).toFloat()
        val bl = minOf(bottomLeft, ovalSide).toFloat()
        val br = minOf(bottomRight, ovalSide).toFloat()
        /**
         * 创建一个8个元素的浮点类型的数组 即圆形的四个角
         */
        val radii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        /**
         *添加一个圆角矩形到path中
         */
        roundPath.reset()
        // Radii are x/y pairs in clockwise order from top-left, which is why bottom-right comes
        // before bottom-left in the array.
        roundPath.addRoundRect(RectF(0F, 0F, imageViewWidth.toFloat(), imageViewHeight.toFloat()), radii, Path.Direction.CW)
        /**
         * 创建要覆盖的遮罩图
         */
        val bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888)
        /**
         * 将图片封装到画布上
         */
        roundCanvas.setBitmap(bitmap)
        /**
         * 将圆角矩形绘制到画布上
         */
        roundCanvas.drawPath(roundPath, roundPaint)
        // A new view-sized bitmap is made on every call; Bitmap.createBitmap rejects a zero width
        // or height, so the view must have been laid out.
        return bitmap
    }

    /**
     * 图片处理方法
     */
    private fun scaleImage(drawable: Drawable?): Bitmap {
        // The cast means only a BitmapDrawable can be drawn; any other drawable type throws
        // ClassCastException here.
        val bitmapDrawable = drawable as BitmapDrawable
        var bitmap = bitmapDrawable.bitmap
        /**
         * 获取Bitmap的宽和高
         */
        val bitmapWidth = if (bitmapDrawable.intrinsicWidth > 0) bitmapDrawable.intrinsicWidth else imageViewWidth
        val bitmapHeight = if (bitmapDrawable.intrinsicHeight > 0) bitmapDrawable.intrinsicHeight else imageViewHeight
        var resultWidth = bitmapWidth.toFloat()
        var resultHeight = bitmapHeight.toFloat()
        /**
         * 设置宽和高的缩放比例
         */
        val matrix = Matrix()
        var scaleWidth = imageViewWidth * 1F / resultWidth
        var scaleHeight = imageViewHeight * 1F / resultHeight
        // When the size already matches, the original bitmap is returned unchanged.
        if(imageViewWidth != bitmapWidth || imageViewHeight != bitmapHeight){
            // Both axes take the larger ratio, so the aspect ratio is kept and the view is covered.
            // A 400x400 image in a 200x100 view gets 0.5 and becomes 200x200.
            if (scaleHeight < scaleWidth)
                scaleHeight = scaleWidth
            else
                scaleWidth = scaleHeight
            matrix.postScale(scaleWidth, scaleHeight)
            // This makes a new scaled bitmap, and filter set to true smooths it.
            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.width,bitmap.height,matrix, true)
        }
        return bitmap
    }

    /**
     * 布局时更新控件的宽和高
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // drawRound and scaleImage read these cached sizes; before the first layout both are 0.
        imageViewHeight = height
        imageViewWidth = width
    }

    /**
     * 画图方法
     */
    override fun onDraw(canvas: Canvas?) {
        // With no drawable nothing is drawn. The layer below makes SRC_IN blend only against the
        // mask and not against what is already on the view.
        val drawable = drawable ?: return
        /**
         * 用图层形式保存画布
         */
        val layerId = canvas!!.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), roundPaint, Canvas.ALL_SAVE_FLAG)
        /**
         * 缩放Bitmap
         */
        val bitmap = scaleImage(drawable)
        /**
         * drawablePath 存放绘制后的Bitmap
         */
        val drawablePath = if (radius != 0) {
            // A nonzero shared radius takes priority over the per-corner attributes.
            drawRound(radius, radius, radius,radius)
        } else {
            drawRound(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)
        }
        /**
         * 将圆角矩形绘制至画布
         */
        canvas.drawBitmap(drawablePath, 0F, 0F, roundPaint)
        /**
         * 绘制时采用SRC_IN
         */
        roundPaint.xfermode = xfermode
        /**
         * 处理宽
         */
        if(bitmap.width > imageViewWidth){
            /**
             * 宽度需要调节左移位置
             */
            val left = (bitmap.width - imageViewWidth)/2
            // A wider image is shifted left by half its overflow to centre it: 260 px in a 200 px
            // view gives left = 30.
            canvas.drawBitmap(bitmap,-left.toFloat(),0F, roundPaint)
        } else {
            /**
             * 处理高
             */
            /**
             * 高度需要调节上移位置
             */
            val top = (bitmap.height - imageViewHeight)/2
            // Otherwise any overflow is vertical, so the image is shifted up by half of it; top is
            // 0 when the heights match.
            canvas.drawBitmap(bitmap,0F,-top.toFloat(), roundPaint)
        }
        // The paint is shared with the mask pass, so the mode is cleared to let the next mask
        // paint normally.
        roundPaint.xfermode = null
        // Restoring composites the masked layer onto the view's canvas.
        canvas.restoreToCount(layerId)
    }

    /**
     * 初始化其他属性
     */
    private fun initOtherAttrs(){
        // Only the mask's alpha matters for SRC_IN; the opaque white fill marks where image pixels
        // are kept.
        roundPaint.isAntiAlias = true
        roundPaint.color = Color.WHITE
        roundPaint.style = Paint.Style.FILL
    }

    /**
     * Paints the mask and then the image onto canvas, centring along each overflowing axis, and
     * finally restores layerId, so the caller must already have saved that layer.
     */
    private fun getRoundBitMap(canvas: Canvas?, bitmap: Bitmap, tl: Float, tr: Float, bl: Float, br: Float, layerId : Int){
        /**
         * 创建一个8个元素的浮点类型的数组 即圆形的四个角
         */
        val radii = floatArrayOf(tl,tl,tr,tr,br,br,bl,bl)
        /**
         *添加一个圆角矩形到path中
         */
        roundPath.addRoundRect(RectF(0F,0F,imageViewWidth.toFloat(),imageViewHeight.toFloat()), radii, Path.Direction.CW)
        /**
         * 创建要覆盖的遮罩图
         */
        val outBitmap = Bitmap.createBitmap(imageViewWidth,imageViewHeight,Bitmap.Config.ARGB_8888)
        /**
         * 将图片封装到画布上
         */
        roundCanvas.setBitmap(outBitmap)
        /**
         * 将圆角矩形绘制到画布上
         */
        roundCanvas.drawPath(roundPath, roundPaint)

        canvas?.drawBitmap(outBitmap,0F,0F,roundPaint)

        /**
         * 绘制时采用SRC_IN
         */
        roundPaint.xfermode = xfermode
        /**
         * 处理宽
         */
        if(bitmap.width > imageViewWidth){
            /**
             * 宽度需要调节左移位置
             */
            val left = (bitmap.width - imageViewWidth)/2
            canvas?.drawBitmap(bitmap,-left.toFloat(),0F, roundPaint)
        }
        /**
         * 处理高
         */
        if(bitmap.height > imageViewHeight){
            /**
             * 高度需要调节上移位置
             */
            val top = (bitmap.height - imageViewHeight)/2
            canvas?.drawBitmap(bitmap,0F,-top.toFloat(), roundPaint)
        }
        roundPaint.xfermode = null
        canvas?.restoreToCount(layerId)
    }

    /**
     * Radii are read as pixel offsets truncated to int; an unset attribute falls back to
     * defaultRadius, 0, which leaves that corner square.
     */
    init {
        //初始化
        val ta = context.obtainStyledAttributes(attr,R.styleable.RoundImageView)
        //控件拥有同一个半径
        radius = ta.getDimensionPixelOffset(R.styleable.RoundImageView_radius, defaultRadius)
        //左上角半径
        topLeftRadius = ta.getDimensionPixelOffset(R.styleable.RoundImageView_top_left_radius, defaultRadius)
        //右上角半径
        topRightRadius = ta.getDimensionPixelOffset(R.styleable.RoundImageView_top_right_radius, defaultRadius)
        //左下角半径
        bottomLeftRadius = ta.getDimensionPixelOffset(R.styleable.RoundImageView_bottom_left_radius, defaultRadius)
        //右下角半径
        bottomRightRadius = ta.getDimensionPixelOffset(R.styleable.RoundImageView_bottom_right_radius, defaultRadius)

        // The TypedArray must be recycled once read.
        ta.recycle()
        // This init block comes after the field initializers, so roundPaint already exists here.
        initOtherAttrs()
    }
}
