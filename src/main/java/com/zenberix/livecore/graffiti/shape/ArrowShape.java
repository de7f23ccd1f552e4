/*
 * Models a straight arrow from the source point to the last appended point, with a triangular head
 * whose two wing points are recomputed on each append. The constructor fixes the head angle and
 * wing length from the paint's stroke width, so later width changes leave them unchanged. Only the
 * scaled onDraw paints anything, and the eraser never selects an arrow.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

public class ArrowShape extends Shape {

    /**箭头的长度(不计算线宽)*/
    private static final double ARROW_HEAD_LENGTH = 20;

    /**箭头翼的宽度(不计算线宽)*/
    private static final double ARROW_HEAD_WIDTH = 8;

    /**计算两翼的参数*/
    private int wingX1, wingX2, wingY1, wingY2;

    /**
     * Half-angle of the head in radians and wing length back from the tip, both set once from the
     * stroke width.
     */
    private double arrow_degree, arrow_len;

    /**
     * Tip of the arrow, set by the last appended point.
     */
    private int ex, ey;


    public ArrowShape(Paint paint) {
        super(paint);
        double strokeWidth = paint.getStrokeWidth();
        // Width 5 gives atan(13 / 25), about 0.48 radians or 27.5 degrees.
        arrow_degree = Math.atan((ARROW_HEAD_WIDTH + strokeWidth)/ (ARROW_HEAD_LENGTH + strokeWidth));
        // With stroke width 5 this evaluates sqrt(169 + 625), about 28.2.
        arrow_len = Math.sqrt((ARROW_HEAD_WIDTH + strokeWidth) * (ARROW_HEAD_WIDTH + strokeWidth)
                + (ARROW_HEAD_LENGTH + strokeWidth) * (ARROW_HEAD_LENGTH + strokeWidth));
    }


    @Override
    protected void calculateRect() {
        // Bounds span source and tip; sort swaps edges, so a drag from (50, 80) to (10, 20) still
        // gives (10, 20, 50, 80).
        rect.left = mSourcePoint.x;
        rect.right = ex;
        rect.top = mSourcePoint.y;
        rect.bottom = ey;
        rect.sort();
    }

    @Override
    public void appendPoint(Point point) {
        ex = point.x;
        ey = point.y;
        // Wings are recomputed on every append so the head follows the current tip.
        measureArrow();
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    public void measureArrow() {
        double[] leftVec, rightVec;
        // The shaft vector is turned by plus and minus the half-angle, scaled to arrow_len and
        // subtracted from the tip. For (0,0) to (100,0) at width 5, this gives wings near (75,-13)
        // and (75,13).
        leftVec = rotateVec(ex - mSourcePoint.x, ey - mSourcePoint.y, arrow_degree,
                true, arrow_len);
        rightVec = rotateVec(ex - mSourcePoint.x, ey - mSourcePoint.y, -arrow_degree,
                true, arrow_len);
        double tX, tY, bX, bY;
        tX = ex - leftVec[0];
        tY = ey - leftVec[1];
        bX = ex - rightVec[0];
        bY = ey - rightVec[1];
        // intValue truncates toward zero, so 75.3 becomes 75 and -13.2 becomes -13.
        wingX1 = new Double(tX).intValue();
        wingY1 = new Double(tY).intValue();
        wingX2 = new Double(bX).intValue();
        wingY2 = new Double(bY).intValue();
    }

    @Override
    public void onDraw(Canvas canvas, float scale, float transX, float transY) {
        int left = (int) (mSourcePoint.x * scale + transX);
        int top = (int) (mSourcePoint.y * scale + transY);
        int right = (int) (ex * scale + transX);
        int bottom = (int) (ey * scale + transY);
        // Integer midpoint of the two wings, the base of the head; the shaft stops here instead of
        // at the tip. Wings (75, -13) and (75, 13) end the shaft at (75, 0).
        int nx = (wingX1 + wingX2) / 2;
        int ny = (wingY1 + wingY2) / 2;
        //画线
        canvas.drawLine(left, top, nx * scale + transX, ny * scale + transY, mPaint);
        //画箭头
        Path path = new Path();
        // right and bottom hold the scaled tip; the head is the closed triangle of tip, first wing
        // and second wing.
        path.moveTo(right, bottom);
        path.lineTo((int) (wingX1 * scale + transX), (int) (wingY1 * scale + transY));
        path.lineTo((int) (wingX2 * scale + transX), (int) (wingY2 * scale + transY));
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * A zero-length vector gives d = 0, and the result is {0, 0}. With isChLen false the result
     * stays {0, 0}.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        // Standard 2D rotation of (px, py) by ang.
        double rotated[] = new double[2];
        //矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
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

    public void setEx(int end) {
        this.ex = end;
    }

    public int getEy() {
        return ey;
    }

    public void setEy(int ey) {
        this.ey = ey;
    }


    @Override protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void copyShape(Shape copiedShape) {
        // Throws ClassCastException for a shape that is not an ArrowShape. Only the tip is taken;
        // the wings are rebuilt from this shape's own source point and head constants.
        ArrowShape oldShape = (ArrowShape)copiedShape;
        ex = oldShape.getEx();
        ey = oldShape.getEy();
        measureArrow();
    }

    @Override
    public boolean isEraseSelected(Rect rect) {
        return false;
    }
}
