/*
 * Draws an axis-aligned rectangle dragged from the source point, stored as signed width and
 * height, with an optional fill given by a colour string and an alpha fraction. The outline is
 * always stroked. When fillStyle is set, onDraw builds a fill paint on each call and fills a box
 * inset by fillPadding.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class RectShape extends Shape {
    private int width;
    private int height;
    private String fillStyle;
    /**
     * Fraction of full opacity: 0.5 becomes 127 after the cast. Null keeps the parsed colour's own
     * alpha.
     */
    private Float fillAlpha;
    /**
     * Rebuilt on every onDraw from fillStyle and fillAlpha; nothing else sets it.
     */
    private Paint fillPaint;
    private float fillPadding;

    public RectShape(Paint paint) {
        super(paint);
        // Applied to this shape's own copy of the paint, so the outline is drawn unfilled whatever
        // style the given paint had.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public RectShape(Paint paint,float fillPadding,String fillStyle, Float fillAlpha) {
        super(paint);
        this.fillPadding = fillPadding;
        this.fillStyle = fillStyle;
        this.fillAlpha = fillAlpha;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Same signed-size box as OvalShape, normalised by sort.
     */
    @Override
    protected void calculateRect() {
        rect.left = mSourcePoint.x;
        rect.right = mSourcePoint.x + width;
        rect.top = mSourcePoint.y;
        rect.bottom = mSourcePoint.y + height;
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

    /**
     * Zero width or height gives no visible rectangle, so it is rejected.
     */
    @Override
    public boolean isValid() {
        return width != 0 && height != 0;
    }

    @Override
    public void appendPoint(Point endPoint) {
        width = endPoint.x - mSourcePoint.x;
        height = endPoint.y - mSourcePoint.y;
    }

    @Override
    public void onDraw(Canvas canvas, float scale, float offsetX, float offsetY) {
        int
                left = (int) (mSourcePoint.x * scale + offsetX),
                top = (int) (mSourcePoint.y * scale + offsetY),
                right = (int) ((mSourcePoint.x + width) * scale + offsetX),
                bottom = (int) ((mSourcePoint.y + height) * scale + offsetY);

        canvas.drawRect(left, top, right, bottom, mPaint);
        if(this.fillStyle != null ){
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setDither(true);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int filColor = Color.parseColor(this.fillStyle);
            this.fillPaint.setColor(filColor);

            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // setAlpha has to follow setColor, because setColor replaces the alpha with the
            // colour's own.
            if(this.fillAlpha != null ) {
                this.fillPaint.setAlpha((int) (this.fillAlpha * 255));
            }
            // These edges are not sorted, so min and max handle negative sizes here. For source x
            // 100, width -40, scale 1, offset 0 and fillPadding 4, left is 62 and right is 98.
            left = (int) (Math.min(mSourcePoint.x, mSourcePoint.x + width) * scale + offsetX + fillPadding / 2);
            top = (int) (Math.min(mSourcePoint.y, mSourcePoint.y + height) * scale + offsetY + fillPadding / 2);
            right = (int) (Math.max(mSourcePoint.x, mSourcePoint.x + width) * scale + offsetX - fillPadding / 2);
            bottom = (int) (Math.max(mSourcePoint.y, mSourcePoint.y + height) * scale + offsetY - fillPadding / 2);
            canvas.drawRect(left, top, right, bottom, fillPaint);
        }
    }

    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    /**
     * Only the size is copied; fill settings stay those from this instance's constructor.
     */
    @Override
    public void copyShape(Shape shape) {
        RectShape rectShape = (RectShape) shape;
        this.width = rectShape.getWidth();
        this.height = rectShape.getHeight();
    }
}
