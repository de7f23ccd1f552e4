/*
 * Draws a straight arrow from the source point to an end point, with a triangular head whose size
 * is fixed from the paint's stroke width at construction. appendPoint or copyShape stores the end
 * and calls measureArrow, which works out the two head corners in unscaled coordinates. onDraw
 * then scales those stored corners, so the source point must be set before either call.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class ArrowShape extends Shape {
    private static final double ARROW_HEAD_WIDTH_PAD = 8f;
    private static final double ARROW_HEAD_LENGTH_PAD = 20f;

    private int ex;
    private int ey;

    /**
     * Half-angle of the head in radians; with stroke width 2 it is atan(10 / 22), about 0.43.
     * Neither this nor arrow_len is recomputed if the paint changes later.
     */
    private double arrow_degree;
    private double arrow_len;

    /**
     * Head corners, truncated to ints; measureArrow writes them and onDraw reads them.
     */
    private int x3, y3, x4, y4;

    public ArrowShape(Paint paint) {
        super(paint);
        double strokeWidth = paint.getStrokeWidth();
        double height = ARROW_HEAD_WIDTH_PAD + strokeWidth;
        double bottom = strokeWidth + ARROW_HEAD_LENGTH_PAD;
        arrow_degree = Math.atan(height / bottom);
        // Distance from the tip back to each head corner. With stroke width 2: sqrt(100 + 484)
        // ≈ 24.2.
        arrow_len = Math.sqrt(height * height + bottom * bottom);
    }

    /**
     * Bounding box of the two ends; sort swaps edges so an arrow drawn up or left still has left
     * <= right and top <= bottom.
     */
    @Override
    protected void calculateRect() {
        rect.left = mSourcePoint.x;
        rect.right = ex;
        rect.top = mSourcePoint.y;
        rect.bottom = ey;
        rect.sort();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void appendPoint(Point endPoint) {
        ex = endPoint.x;
        ey = endPoint.y;
        measureArrow();
    }

    public void measureArrow() {
        // Each corner comes from turning the shaft direction by plus and minus arrow_degree,
        // stretching it to arrow_len, and stepping back from the tip by that vector. For a shaft
        // (100, 0) with stroke width 2, points1 is about (22, 10), which puts a corner at (ex -
        // 22, ey - 10).
        double[] points1 = rotateVec(ex - mSourcePoint.x, ey - mSourcePoint.y, arrow_degree, true, arrow_len);
        double[] points2 = rotateVec(ex - mSourcePoint.x, ey - mSourcePoint.y, -arrow_degree, true, arrow_len);

        double points3_x = ex - points1[0];
        double points3_y = ey - points1[1];

        double points4_x = ex - points2[0];
        double points4_y = ey - points2[1];

        // intValue truncates toward zero, so corners can be off by less than one unit.
        x3 = new Double(points3_x).intValue();
        y3 = new Double(points3_y).intValue();
        x4 = new Double(points4_x).intValue();
        y4 = new Double(points4_y).intValue();
    }

    @Override
    public void onDraw(Canvas canvas, float scale, float offsetX, float offsetY) {
        //arrow body
        int zex = (int) (ex * scale + offsetX);
        int zey = (int) (ey * scale + offsetY);
        int zmSourcePoint_x = (int) (mSourcePoint.x * scale + offsetX);
        int zmSourcePoint_y = (int) (mSourcePoint.y * scale + offsetY);
        // The shaft ends at the midpoint of the head's base, not at the tip, so the line stops
        // inside the head triangle. (x3 + x4) / 2 is integer division done before scaling, so 7
        // and 10 give 8.
        canvas.drawLine(zmSourcePoint_x, zmSourcePoint_y, (x3 + x4) / 2 * scale + offsetX, (y3 + y4) / 2 * scale + offsetY, mPaint);
        Path path = new Path();
        //arrow head
        path.moveTo(zex, zey);
        path.lineTo((int) (x3 * scale + offsetX), (int) (y3 * scale + offsetY));
        path.lineTo((int) (x4 * scale + offsetX), (int) (y4 * scale + offsetY));
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * Rotates (px, py) by ang radians. With isChLen false, the result stays {0, 0}. A zero-length
     * input makes d zero, so the result is {0, 0}.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double rotated[] = new double[2];
        //vector rotation formula
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            // Handles a zero-length shaft, where the end equals the source. Scaling is skipped and
            // the vector stays (0, 0), so both corners fall on the tip.
            if (d != 0) {
                vx = vx / d * newLen;
                vy = vy / d * newLen;
            }
            rotated[0] = vx;
            rotated[1] = vy;
        }
        return rotated;
    }

    public int getEx() {
        return ex;
    }

    public void setEx(int ex) {
        this.ex = ex;
    }

    public int getEy() {
        return ey;
    }

    public void setEy(int ey) {
        this.ey = ey;
    }

    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    /**
     * Only the end point is taken and the head size stays this instance's own. The source point
     * must already be copied because measureArrow reads it, and Shape.copy does that first.
     */
    @Override
    public void copyShape(Shape shape) {
        ArrowShape arrowShape = (ArrowShape) shape;
        this.ex = arrowShape.getEx();
        this.ey = arrowShape.getEy();
        measureArrow();
    }
}
