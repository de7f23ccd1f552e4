/*
 * Smooths polylines by repeated corner cutting. Each pass replaces every interior point with two
 * points that lie one third and two thirds along its neighbouring segments, so a list of n points
 * becomes 2n-2. interpolate also cuts the two endpoints inward, while interpolateAll keeps them
 * fixed. Both recurse once per pass until the count reaches zero.
 */
package com.zenberix.livecore.graffiti.util;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

public class Interpolator {

    public static final int DEFAULT_INTERPOLATE_COUNT = 3;

    /**
     * Divisor that places the one-third and two-thirds cut points on each segment.
     */
    private static final float N = 3f;

    public static ArrayList<PointF> interpolateOnePoint(Point... points) {
        ArrayList<PointF> list = new ArrayList<>();
        for (Point point : points) {
            list.add(new PointF(point.x, point.y));
        }
        // Fewer than three points are returned unsmoothed. With exactly three points, three passes
        // give 4, then 6, then 10 points, and the two end removals leave 8.
        if (points.length < N) {
            return list;
        }
        ArrayList<PointF> newList = interpolate(list, DEFAULT_INTERPOLATE_COUNT);
        newList.remove(0);
        newList.remove(newList.size()-1);
        return newList;
    }

    /**
     * 线性贝塞尔曲线插值算法4 插值
     */
    public static ArrayList<PointF> interpolate(ArrayList<PointF> points, int interpolateCount) {

        // A count of zero returns the same list object that was passed in.
        if (interpolateCount == 0) {
            return points;
        }

        ArrayList<PointF> mInterpolatePoints = new ArrayList<>();

        // For x values 0, 3, 6, one pass yields 1, 2, 4, 5. These are the first segment's
        // one-third point, then 2 and 4 cut from the middle corner, then the last segment's
        // two-thirds point.
        for (int i = 1; i < points.size() - 1; i++) {
            float left_pre_x = points.get(i - 1).x * 1/N + points.get(i).x * (N-1)/N;
            float left_pre_y = points.get(i - 1).y * 1/N + points.get(i).y * (N-1)/N;
            float right_pre_x = points.get(i).x + (points.get(i + 1).x - points.get(i).x) * 1/N;
            float right_pre_y = points.get(i).y + (points.get(i + 1).y - points.get(i).y) * 1/N;

            mInterpolatePoints.add(new PointF(left_pre_x, left_pre_y));
            mInterpolatePoints.add(new PointF(right_pre_x, right_pre_y));
        }

        // At least two points are required, because points.get(1) is read even when the loop body
        // never runs.
        mInterpolatePoints.add(0, new PointF(points.get(0).x * (N-1)/N + points.get(1).x * 1/N, points.get(0).y * (N-1)/N + points.get(1).y * 1/N));

        PointF end = points.get(points.size() - 1);
        PointF endPrevious = points.get(points.size() - 2);
        mInterpolatePoints.add(new PointF(endPrevious.x * 1/N + end.x * (N-1)/N, endPrevious.y * 1/N + end.y * (N-1)/N));
        return interpolate(mInterpolatePoints, interpolateCount - 1);
    }

    public static ArrayList<PointF> interpolateAll(ArrayList<PointF> points, int interpolateCount) {

        if (interpolateCount == 0) {
            return points;
        }

        ArrayList<PointF> mInterpolatePoints = new ArrayList<>();

        // Unlike interpolate, the original first and last points are kept, so a two-point list
        // stays unchanged through every pass.
        mInterpolatePoints.add(points.get(0));
        for (int i = 1; i < points.size() - 1; i++) {
            float left_pre_x = points.get(i - 1).x + (points.get(i).x - points.get(i - 1).x) * (N-1)/N;
            float left_pre_y = points.get(i - 1).y + (points.get(i).y - points.get(i - 1).y) * (N-1)/N;
            float right_pre_x = points.get(i).x + (points.get(i + 1).x - points.get(i).x) * 1/N;
            float right_pre_y = points.get(i).y + (points.get(i + 1).y - points.get(i).y) * 1/N;

            mInterpolatePoints.add(new PointF(left_pre_x, left_pre_y));
            mInterpolatePoints.add(new PointF(right_pre_x, right_pre_y));
        }

        mInterpolatePoints.add(points.get(points.size() - 1));
        return interpolateAll(mInterpolatePoints, interpolateCount - 1);
    }

}
