/*
 * Marks a pointer position: each appended point replaces the source point, and the scaled onDraw
 * paints a translucent outer circle with a solid inner one there. Its bounds stay an empty rect at
 * the origin and erase tests return false, so the eraser never removes it.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class LaserShape extends Shape {

    /**
     * 绘制内圆的半径
     */
    private static final float INNER_RADIUS = 10.f;

    /**
     * 绘制外圆的半径
     */
    private static final float OUTER_RADIUS = 20.f;

    public LaserShape(Paint paint) {
        super(paint);
    }

    @Override
    protected void calculateRect() {
        // A new empty rect at the origin replaces the old object on every call.
        rect = new Rect(0,0,0,0);
    }

    @Override
    public void appendPoint(Point point) {
        // Each appended point moves the marker instead of extending a path.
        mSourcePoint = point;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }


    @Override
    public void onDraw(Canvas canvas, float scaleRate, float transX, float transY) {
        // Radii are fixed pixels, not scaled by scaleRate; only the centre moves. Alpha is left at
        // 255 afterwards whatever it was before.
        mPaint.setAlpha(100);
        canvas.drawCircle(mSourcePoint.x * scaleRate + transX, mSourcePoint.y * scaleRate + transY, OUTER_RADIUS, mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(mSourcePoint.x * scaleRate + transX, mSourcePoint.y * scaleRate + transY, INNER_RADIUS, mPaint);
    }

    public Point getCenter() {
        return mSourcePoint;
    }

    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void copyShape(Shape copiedShape) {

    }

    @Override
    public boolean isEraseSelected(Rect rect) {
        return false;
    }
}
