/*
 * Stores an ellipse as the source point plus a signed width and height taken from the latest
 * appended point. The scaled onDraw strokes the oval and, when a fill paint is given, fills a
 * smaller oval inset by the padding; the one-argument onDraw paints nothing.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class OvalShape extends Shape {
    private Paint fillPaint;
    /**
     * Total inset for the fill oval; half is applied to each side.
     */
    private float padding;
    /**
     * Signed offsets from the source point to the last appended point, negative after dragging up
     * or left.
     */
    public int width, height;


    public OvalShape(Paint paint) {
        this(paint,null,0.0f);
    }

    public OvalShape(Paint paint,Paint fillPaint,float padding) {
        super(paint);
        this.fillPaint = fillPaint;
        this.padding = padding;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }


    @Override
    protected void calculateRect() {
        rect.left = mSourcePoint.x;
        // With source (100, 100), width -40 and height 30, sort turns the raw (100, 100, 60, 130)
        // into (60, 100, 100, 130).
        rect.right = mSourcePoint.x + width;
        rect.top = mSourcePoint.y;
        rect.bottom = mSourcePoint.y + height;
        rect.sort();
    }


    @Override
    public boolean isValid() {
        // A drag along one axis only leaves zero on the other and makes the oval invalid.
        return (width != 0 && height != 0 );
    }

    @Override
    public void appendPoint(Point point) {
        width = point.x - mSourcePoint.x;
        height = point.y - mSourcePoint.y;
    }

    @Override
    public void onDraw(Canvas canvas, float scaleRate, float transX, float transY) {
        int left = (int) (mSourcePoint.x * scaleRate + transX);
        int top = (int) (mSourcePoint.y * scaleRate + transY);
        int right = (int) ((mSourcePoint.x + width) * scaleRate + transX);
        int bottom = (int) ((mSourcePoint.y + height) * scaleRate + transY);
        RectF oval = new RectF();
        oval.left = left;
        oval.top = top;
        oval.right = right;
        oval.bottom = bottom;
        canvas.drawOval(oval, mPaint);
        if(fillPaint != null) {
            // Sorting first makes the padding move each edge inward; padding 6 shrinks each side
            // by 3.
            oval.sort();
            RectF ovalInside = new RectF();
            ovalInside.left = oval.left + padding/2.f;
            ovalInside.top = oval.top + padding/2.f;
            ovalInside.right = oval.right - padding/2.f;
            ovalInside.bottom = oval.bottom - padding/2.f;
            canvas.drawOval(ovalInside,fillPaint);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void copyShape(Shape copiedShape) {
        // Only width and height are copied; a shape of another class throws ClassCastException.
        OvalShape oldShape = (OvalShape)copiedShape;
        width = oldShape.getWidth();
        height = oldShape.getHeight();
    }

    @Override
    public boolean isEraseSelected(Rect rect) {
        return false;
    }

    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }
}
