/*
 * Draws an ellipse inside the box dragged from the source point, keeping the size as signed width
 * and height so dragging up or left gives negatives. onDraw outlines it with the stroke paint and,
 * when a fill paint was given, fills a slightly smaller ellipse inside it.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

public class OvalShape extends Shape {
    /**
     * Signed, end point minus source on each axis: source (50, 50) dragged to (20, 80) gives width
     * -30 and height 30.
     */
    public int width;
    public int height;
    private Paint fillPaint;
    /**
     * Total inset of the fill in screen pixels; half of it is taken from each side.
     */
    private float padding;

    public OvalShape(Paint paint, Paint fillPaint, float padding) {
        super(paint);
        this.fillPaint = fillPaint;
        this.padding = padding;
    }

    /**
     * sort swaps edges for negative sizes, so the example above gives left 20 and right 50.
     */
    @Override
    protected void calculateRect() {
        rect.left = mSourcePoint.x;
        rect.right = mSourcePoint.x + width;
        rect.top = mSourcePoint.y;
        rect.bottom = mSourcePoint.y + height;
        rect.sort();
    }

    /**
     * A drag that stays on a single row or column is rejected.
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

        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        // Normalises in screen space before the inset below, so the inset shrinks the box rather
        // than growing it.
        rectF.sort();
        canvas.drawOval(rectF, mPaint);

        if (this.fillPaint != null) {
            RectF rectF_fill = new RectF();
            // With padding 4 the fill oval sits 2 pixels inside the outline on each side.
            rectF_fill.left = rectF.left + this.padding / 2;
            rectF_fill.top = rectF.top + this.padding / 2;
            rectF_fill.right = rectF.right - this.padding / 2;
            rectF_fill.bottom = rectF.bottom - this.padding / 2;
            canvas.drawOval(rectF_fill, this.fillPaint);
        }
    }


    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only the size is copied; fillPaint and padding stay as given to this instance's constructor.
     */
    @Override
    public void copyShape(Shape shape) {
        OvalShape ovalShape = (OvalShape) shape;
        this.width = ovalShape.getWidth();
        this.height = ovalShape.getHeight();
    }
}
