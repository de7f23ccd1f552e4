/*
 * Keeps a freehand stroke three ways: the raw appended points, a queue of float points, and a Path
 * smoothed with quadratic curves. The one-argument onDraw strokes that Path, while the scaled
 * onDraw either closes the raw points into a polygon with an optional fill or joins the float
 * points with straight segments. Erase selection first compares bounding boxes, then tests each
 * raw segment against the eraser rectangle.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.zenberix.livecore.graffiti.util.Interpolator;
import com.zenberix.livecore.utils.LPVectorUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DoodleShape extends Shape {

    /**
     * Raw appended points in order, without the source point; erase tests and the closed polygon
     * use these.
     */
    private ConcurrentLinkedQueue<Point> mPoints;
    /**
     * Float points joined by the scaled onDraw in open mode; appendPoint adds each raw point here
     * too, and setInterpolatedPoints can add more.
     */
    private ConcurrentLinkedQueue<PointF> mInterpolatedPoints;
    /**
     * When true, the scaled onDraw draws a closed polygon of the raw points instead of float point
     * segments.
     */
    public boolean autoClosePath;
    /**
     * Last point fed into the smoothed path, used as the control point of its next curve.
     */
    private int nowX = 0, nowY = 0;
    private Point previous, prePrevious;
    /**
     * Optional paint for the inside of the closed polygon; null means stroke only.
     */
    private Paint fillPaint;

    public DoodleShape(Paint paint,Paint fillPaint){
        super(paint);
        this.fillPaint = fillPaint;
        mPoints = new ConcurrentLinkedQueue<>();
        mInterpolatedPoints = new ConcurrentLinkedQueue<>();
    }

    public DoodleShape(Paint paint) {
        this(paint,null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }


    @Override
    public boolean isValid() {
        // At least four appended points are needed; the source point is not counted.
        return mPoints.size() > 3;
    }

    public ArrayList<Point> getPoints() {
        // Returns a snapshot list; getmPoints returns the live queue.
        return new ArrayList<>(mPoints);
    }

    public void setPoints(ArrayList<Point> points) {
        // Appends to any existing points and leaves the smoothed path unchanged.
        for (Point point : points) {
            mPoints.offer(point);
        }
    }


    public ConcurrentLinkedQueue<Point> getmPoints() {
        return mPoints;
    }

    public ConcurrentLinkedQueue<PointF> getmInterpolatedPoints() {
        return mInterpolatedPoints;
    }

    public void setInterpolatedPoints(ArrayList<PointF> interpolatedPoints,boolean isUpdate) {
        // An empty list is ignored. With isUpdate the points are appended as given; otherwise the
        // list goes through Interpolator.interpolateAll and its result is appended.
        if(interpolatedPoints.size() == 0){
            return;
        }
        if(isUpdate){
            for(PointF point : interpolatedPoints){
                mInterpolatedPoints.offer(point);
            }
        }else {
            for (PointF point : Interpolator.interpolateAll(interpolatedPoints, Interpolator.DEFAULT_INTERPOLATE_COUNT)) {
                mInterpolatedPoints.offer(point);
            }
        }
    }

    /**
     * 设置要描画的起始点
     */
    @Override
    public void setSourcePoint(Point sourcePoint) {
        super.setSourcePoint(sourcePoint);
        handleSourcePoint(sourcePoint);
    }

    private void handleSourcePoint(Point point) {
        nowX = point.x;
        nowY = point.y;
        // moveTo starts the smoothed path at the source point, and nowX, nowY make it the first
        // curve's control point.
        mPath.moveTo(point.x, point.y);
    }


    @Override
    protected void calculateRect() {
        ArrayList<Point> points = new ArrayList<>(mPoints);
        // The source point joins the scan so the bounds cover the whole stroke: source (5, 5) with
        // points (9, 2) and (3, 8) gives left 3, top 2, right 9, bottom 8.
        points.add(0, mSourcePoint);
        int left = points.get(0).x, right = points.get(0).x;
        int top = points.get(0).y, bottom = points.get(0).y;
        for (Point point : points) {
            if (point.x > right) {
                right = point.x;
            }
            if (point.x < left) {
                left = point.x;
            }
            if (point.y > bottom) {
                bottom = point.y;
            }
            if (point.y < top) {
                top = point.y;
            }
        }
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;
    }

    @Override
    public void appendPoint(Point point) {
        // The raw point and its float copy are stored whether or not handlePoint extends the path.
        mPoints.offer(point);
        handlePoint(point);
        mInterpolatedPoints.offer(new PointF(point.x, point.y));
    }

    private void handlePoint(Point point) {
        final float dx = Math.abs(nowX - point.x),dy = Math.abs(nowY - point.y);
        // Moves under 3 pixels on both axes add no curve, but nowX and nowY are still updated
        // below, so the next distance is measured from this point. From (10, 10) to (20, 14) adds
        // a curve with control (10, 10) ending at the midpoint (15, 12), so the path stays half a
        // segment behind the latest point.
        if (dx >= 3 || dy >= 3) {
            float midX = (nowX + point.x) / 2.f;
            float midY = (nowY + point.y) / 2.f;
            mPath.quadTo(nowX, nowY, midX, midY);
        }
        // 重新赋值
        nowX = point.x;
        nowY = point.y;
    }


    @Override
    public void onDraw(Canvas canvas, float scaleRate, float transX, float transY) {
        // If either list is empty nothing is drawn.
        if(mInterpolatedPoints.size() == 0){
            return;
        }
        if(mPoints.size() == 0){
            return;
        }
        // Joins the raw points with straight lines starting at the first appended point. Scale and
        // translation are applied. The stroke is drawn first, then the optional fill over it.
        if (autoClosePath) {
            ArrayList<Point> pointList = new ArrayList<>(mPoints);
            Path path = new Path();
            path.moveTo(pointList.get(0).x * scaleRate + transX, pointList.get(0).y * scaleRate + transY);
            for (int i = 1; i < pointList.size(); i++) {
                path.lineTo(pointList.get(i).x * scaleRate + transX, pointList.get(i).y * scaleRate + transY);
            }
            path.close();
            canvas.drawPath(path, getPaint());
            if(fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
        } else {
            ArrayList<PointF> pointList = new ArrayList<>(mInterpolatedPoints);
            // Four floats per segment, size - 1 segments. Three points give 8 floats.
            float[] pts = new float[4 * (pointList.size() - 1)];
            for (int i = 0; i < pointList.size() - 1; i++) {
                pts[0 + 4 * i] = pointList.get(i).x * scaleRate + transX;
                pts[1 + 4 * i] = pointList.get(i).y * scaleRate + transY;
                pts[2 + 4 * i] = pointList.get(i + 1).x * scaleRate + transX;
                pts[3 + 4 * i] = pointList.get(i + 1).y * scaleRate + transY;
            }
            canvas.drawLines(pts, getPaint());
        }
    }


    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    @Override
    public void copyShape(Shape copiedShape) {
        DoodleShape oldShape = (DoodleShape) copiedShape;
        // The queues are shared, not copied, so later appends to either shape show in both; the
        // smoothed path is not copied.
        mPoints = oldShape.getmPoints();
        mInterpolatedPoints = oldShape.getmInterpolatedPoints();
    }

    @Override
    public boolean isEraseSelected(Rect rect) {
        // The bounding-box test rejects shapes before any segment test runs.
        if(!isRectCross(rect)){
            return false;
        }else if(isVectorCross(rect)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 判断点是否是与矩形引用的那条线交叉，如果是，则表示被橡皮选中
     */
    private boolean isVectorCross(Rect rect) {
        ArrayList<Point> pointList = new ArrayList<>(mPoints);
        boolean isVectorCross = false;
        // Checks segments between consecutive appended points, (0, 1), (1, 2) and so on, stopping
        // at the first hit; fewer than two points gives false, and no segment from the source
        // point is tested.
        int s = 0,e = 1;
        while (!isVectorCross && e < pointList.size() && s < pointList.size()) {
            isVectorCross = LPVectorUtil.isRectVectorCross(pointList.get(s),pointList.get(e),rect);
            s = e;
            e++;
        }
        return isVectorCross;
    }

    /**
     * 判断是否矩形区域是否相交
     */
    private boolean isRectCross(Rect rect) {
        // Compares doubled centre distance with summed sizes on each axis, and equality counts, so
        // touching edges overlap. Eraser (90, 40, 110, 60) against stroke (100, 0, 200, 45): th
        // 100 is within sh 120 and tv 55 within sv 65, so true.
        int th = Math.abs(rect.left + rect.right - this.rect.left - this.rect.right);
        int sh = Math.abs(rect.left - rect.right) + Math.abs(this.rect.left - this.rect.right);
        int tv = Math.abs(rect.top + rect.bottom - this.rect.top - this.rect.bottom);
        int sv = Math.abs(rect.top - rect.bottom) + Math.abs(this.rect.top - this.rect.bottom);
        return (th<=sh && tv<=sv);
    }
}
