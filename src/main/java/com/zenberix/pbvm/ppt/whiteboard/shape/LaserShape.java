/*
 * Draws a pointer dot at the latest touch point: appendPoint moves the source point there, and
 * onDraw paints a translucent outer circle with an opaque inner one.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class LaserShape extends Shape {
    /**
     * Radii are in screen pixels; onDraw does not multiply them by scale.
     */
    private static final float OUTER_RADIUS = 20f;
    private static final float INNER_RADIUS = 10f;

    public LaserShape(Paint paint) {
        super(paint);
    }

    @Override
    protected void calculateRect() {
        // Replaced by an empty rect at the origin, which measureRect then pads to (-20, -20, 20,
        // 20) wherever the dot is.
        rect = new Rect(0, 0, 0, 0);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void appendPoint(Point endPoint) {
        mSourcePoint = endPoint;
    }

    @Override
    public void onDraw(Canvas canvas, float scale, float offsetX, float offsetY) {
        // Alpha 100 of 255 gives the halo. Setting 255 afterwards also leaves mPaint opaque for
        // the next draw.
        mPaint.setAlpha(100);
        canvas.drawCircle(mSourcePoint.x * scale + offsetX, mSourcePoint.y * scale + offsetY, OUTER_RADIUS, mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(mSourcePoint.x * scale + offsetX, mSourcePoint.y * scale + offsetY, INNER_RADIUS, mPaint);
    }

    public Point getCenter() {
        return mSourcePoint;
    }

    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    /**
     * Nothing extra to copy; Shape.copy already takes the source point, which is the dot's whole
     * position.
     */
    @Override
    public void copyShape(Shape shape) {
    }
}
