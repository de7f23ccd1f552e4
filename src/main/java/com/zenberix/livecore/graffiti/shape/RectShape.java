/*
 * Represents an axis-aligned rectangle that is anchored at a source point and has a signed width
 * and height, so dragging left or up gives negative sizes. appendPoint sets the size from the
 * anchor to the latest touch. calculateRect turns that size into normalized bounds. The scaled
 * onDraw strokes the outline with the shape's paint. When a fill color string was supplied, it
 * then paints a second, inset rectangle with its own paint.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class RectShape extends Shape {

    /**
     * Signed offset from mSourcePoint.x; it is negative when the rectangle extends left of the
     * anchor.
     */
    private int width;
    private int height;

    private Paint fillPaint;
    /**
     * This is the total inset of the fill, and onDraw splits it in half for each side. It is not
     * multiplied by ratio.
     */
    private float fillPadding;
    private String fillStyle;
    private Float fillAlpha;

    public RectShape(Paint paint) {
        super(paint);
        // Both constructors force STROKE so that drawRect with mPaint draws only the outline. The
        // fill uses a separate paint built in onDraw.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public RectShape(Paint paint, float fillPadding, String fillStyle, Float fillAlpha) {
        super(paint);
        this.fillPadding = fillPadding;
        this.fillStyle = fillStyle;
        this.fillAlpha = fillAlpha;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void calculateRect() {
        rect.left = mSourcePoint.x;
        rect.right = mSourcePoint.x + width;
        rect.top = mSourcePoint.y;
        rect.bottom = mSourcePoint.y + height;
        // sort swaps the edges when a size is negative. For example, anchor x 100 with width -30
        // gives left 70 and right 100, so the widening step in measureRect sees a non-negative
        // width.
        rect.sort();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isValid() {
        // A zero size on either axis, such as a tap with no drag, makes the shape invalid whatever
        // the other axis is.
        return width != 0 && height != 0;
    }

    @Override
    public void appendPoint(Point point) {
        width = point.x - mSourcePoint.x;
        height = point.y - mSourcePoint.y;
    }

    /**
     * The single-argument overload draws nothing; only the scaled variant renders the rectangle.
     */
    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas canvas, float ratio, float offsetX, float offsetY) {
        canvas.drawRect((int) (mSourcePoint.x * ratio + offsetX), (int)(mSourcePoint.y * ratio + offsetY),
                (int)((mSourcePoint.x + width) * ratio + offsetX), (int)((mSourcePoint.y + height) * ratio + offsetY), mPaint);

        if (fillStyle != null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            fillPaint.setColor(Color.parseColor(fillStyle));
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (fillAlpha != null) {
                // fillAlpha is a fraction from 0 to 1 that maps onto 0..255. For example, 0.5
                // gives 127, because the cast truncates 127.5.
                fillPaint.setAlpha((int) (fillAlpha * 255));
            }
            // The half padding takes the sign of the size, so the fill always moves inward. With
            // anchor x 10, width -20 and padding 4, padX is -2, so the fill spans 8 to -8 inside
            // the outline's 10 to -10.
            float padX = (width < 0 ? -fillPadding : fillPadding) / 2;
            float padY = (height < 0 ? -fillPadding : fillPadding) / 2;
            canvas.drawRect((int) (mSourcePoint.x * ratio + offsetX + padX), (int)(mSourcePoint.y * ratio + offsetY + padY),
                    (int)((mSourcePoint.x + width) * ratio + offsetX - padX), (int)((mSourcePoint.y + height) * ratio + offsetY - padY), fillPaint);
        }

    }

    @Override
    public void copyShape(Shape shape) {
        // The argument must be a RectShape, or the cast throws ClassCastException.
        RectShape rectShape = (RectShape) shape;
        width = rectShape.getWidth();
        height = rectShape.getHeight();
    }

    @Override
    public boolean isEraseSelected(Rect r) {
        // Rectangles are never picked up by the eraser.
        return false;
    }


    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }
}
