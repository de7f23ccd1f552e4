/*
 * Records a freehand stroke as a queue of raw points plus a second queue of points that are drawn.
 * appendPoint adds each touch point to both queues; setPoints and setInterpolatedPoints load
 * stored strokes, the latter optionally smoothing them through Interpolator first. autoClosePath
 * chooses how onDraw draws: as a closed, optionally filled polygon through the raw points, or as
 * open segments through the drawn points.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.zenberix.livecore.graffiti.util.Interpolator;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DoodleShape extends Shape {
    /**
     * Raw points, not including the source point; onDraw and calculateRect copy them into a list
     * before using indexes.
     */
    private ConcurrentLinkedQueue<Point> mPoints;
    /**
     * Points drawn when autoClosePath is false; appendPoint adds an unsmoothed copy of each raw
     * point here.
     */
    private ConcurrentLinkedQueue<PointF> mInterpolatedPoints;
    private Point previous;
    private Point prePrevious;
    private Paint fillPaint;
    /**
     * When true, onDraw joins the raw points into a closed polygon and fills it with fillPaint if
     * one was given.
     */
    public boolean autoClosePath;

    public DoodleShape(Paint paint, Paint fillPaint) {
        super(paint);
        this.fillPaint = fillPaint;
        this.mPoints = new ConcurrentLinkedQueue<>();
        this.mInterpolatedPoints = new ConcurrentLinkedQueue<>();
    }

    @Override
    public boolean isValid() {
        // Needs at least four raw points; the source point is not counted.
        return mPoints.size() > 3;
    }

    public ArrayList<Point> getPoints() {
        // Snapshot copy; unlike getmPoints, changes to this list do not reach the shape.
        return new ArrayList<>(mPoints);
    }

    /**
     * Appends to any points already held rather than replacing them, and leaves the drawn queue
     * untouched.
     */
    public void setPoints(ArrayList<Point> points) {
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

    /**
     * Also appends. With is_mInterpolatedPoints true the points are taken as already smoothed;
     * otherwise they first go through Interpolator.interpolateAll with its default count.
     */
    public void setInterpolatedPoints(ArrayList<PointF> points, boolean is_mInterpolatedPoints) {
        // Empty input does nothing on either path.
        if (points.size() == 0) {
            return;
        }
        if (is_mInterpolatedPoints) {
            for (PointF point : points) {
                mInterpolatedPoints.offer(point);
            }
            return;
        }

        ArrayList<PointF> interpolatedPoints = Interpolator.interpolateAll(points, Interpolator.DEFAULT_INTERPOLATE_COUNT);
        for (PointF p : interpolatedPoints) {
            mInterpolatedPoints.offer(p);
        }
    }

    @Override
    public void setSourcePoint(Point sourcePoint_new) {
        super.setSourcePoint(sourcePoint_new);
    }


    @Override
    protected void calculateRect() {
        ArrayList<Point> points = new ArrayList<>(mPoints);
        // The source point goes first so the box covers where the stroke began; it also seeds the
        // starting min and max.
        points.add(0, mSourcePoint);

        int rect_right = points.get(0).x;
        int rect_left = points.get(0).x;
        int rect_bottom = points.get(0).y;
        int rect_top = points.get(0).y;


        for (Point p : points) {
            if (p.x > rect_right) {
                rect_right = p.x;
            }
            if (p.x < rect_left) {
                rect_left = p.x;
            }
            if (p.y > rect_bottom) {
                rect_bottom = p.y;
            }
            if (p.y < rect_top) {
                rect_top = p.y;
            }
        }
        rect.left = rect_left;
        rect.right = rect_right;
        rect.top = rect_top;
        rect.bottom = rect_bottom;
    }

    @Override
    public void appendPoint(Point newPoint) {
        mPoints.offer(newPoint);
        mInterpolatedPoints.offer(new PointF(newPoint.x, newPoint.y));
    }

    @Override
    public void onDraw(Canvas canvas, float scale, float offsetX, float offsetY) {
        // Both queues must be non-empty: the closed branch reads the first raw point, and the open
        // branch would size its array at -4 for an empty list.
        if(mInterpolatedPoints.size() == 0){
            return;
        }
        if(mPoints.size() == 0){
            return;
        }
        if (autoClosePath) {
            //画线
            ArrayList<Point> points = new ArrayList<>(mPoints);
            Path p = new Path();
            p.moveTo(points.get(0).x * scale + offsetX, points.get(0).y * scale + offsetY);
            for (int j = 1; j < points.size(); j++) {
                p.lineTo(points.get(j).x * scale + offsetX, points.get(j).y * scale + offsetY);
            }

            //围成闭环
            p.close();

            // The outline is drawn with the stroke paint first, then the fill goes over the same
            // path.
            canvas.drawPath(p, getPaint());

            //填色
            if (fillPaint != null) {
                canvas.drawPath(p, fillPaint);
            }
        } else {
            //也是画线
            ArrayList<PointF> points = new ArrayList<>(mInterpolatedPoints);
            // Four floats per segment between neighbouring points. Three points give 8 floats, for
            // segments p0-p1 and p1-p2; a single point gives an empty array, so nothing is drawn.
            float[] drawPoints = new float[(points.size() - 1) * 4];
            for (int i = 0; i < points.size() - 1; ++i) {
                drawPoints[i * 4 + 0] = points.get(i).x * scale + offsetX;
                drawPoints[i * 4 + 1] = points.get(i).y * scale + offsetY;
                drawPoints[i * 4 + 2] = points.get(i + 1).x * scale + offsetX;
                drawPoints[i * 4 + 3] = points.get(i + 1).y * scale + offsetY;
            }
            canvas.drawLines(drawPoints, getPaint());
        }
    }

    @Override
    protected boolean isRefreshCanvasPerDraw() {
        return true;
    }

    @Override
    public void copyShape(Shape shape) {
        DoodleShape doodleShape = (DoodleShape) shape;
        // Takes the other shape's queues by reference, so both shapes share them and later appends
        // to either show in both.
        mPoints = doodleShape.getmPoints();
        mInterpolatedPoints = doodleShape.getmInterpolatedPoints();
    }
}
