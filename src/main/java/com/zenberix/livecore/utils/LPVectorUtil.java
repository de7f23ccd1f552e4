package com.zenberix.livecore.utils;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 向量工具类
 */

public class LPVectorUtil {

    /**
     * 判断线段AB是否和矩形的边框相交
     *
     * @param start 线段起点
     * @param end   线段终点
     * @param frame 矩形区域
     * @return true相交，false即不相交
     */
    public static boolean isRectVectorCross(Point start, Point end, Rect frame) {

        // The four rectangle edges. A segment lying wholly inside the rectangle crosses none of
        // them and gives false.
        return isVectorCross(start, end, frame.left, frame.top, frame.left, frame.bottom) ||
                isVectorCross(start, end, frame.left, frame.top, frame.right, frame.top) ||
                isVectorCross(start, end, frame.right, frame.top, frame.right, frame.bottom) ||
                isVectorCross(start, end, frame.right, frame.bottom, frame.left, frame.bottom);

    }

    /**
     * 判断线段AB是否和线段CD严格相交
     *
     * @param A   线段AB起点
     * @param B   线段AB终点
     * @param c_x 线段CD起点x,y
     * @param c_y
     * @param d_x 线段CD终点x,y
     * @param d_y
     * @return true相交，false即不相交
     */
    public static boolean isVectorCross(Point A, Point B, int c_x, int c_y, int d_x, int d_y) {
        int a_x = A.x;
        int a_y = A.y;
        int b_x = B.x;
        int b_y = B.y;

        // ac and ad give the side of A and of B relative to CD, and cb and cd give the side of C
        // and D relative to AB.
        int ac = product(c_x - a_x, c_y - a_y, d_x - a_x, d_y - a_y);
        int ad = product(c_x - b_x, c_y - b_y, d_x - b_x, d_y - b_y);
        int cb = product(a_x - c_x, a_y - c_y, b_x - c_x, b_y - c_y);
        int cd = product(a_x - d_x, a_y - d_y, b_x - d_x, b_y - d_y);

        // A zero product, meaning touching or collinear, gives false. Example: A(0,0), B(2,2),
        // C(0,2), D(2,0) gives ac=-4, ad=4, cb=4, cd=-4, so the result is true.
        return (long) ac * ad < 0 && (long) cb * cd < 0;
    }

    /**
     * 计算向量(c_x,c_y)与(d_x,d_y)的向量积
     */
    public static int product(int c_x, int c_y, int d_x, int d_y) {
        // 2D cross product. For example, product(1,0,0,1) = 1. The sign shows whether d lies
        // counterclockwise of c.
        return c_x * d_y - d_x * c_y;
    }

}
