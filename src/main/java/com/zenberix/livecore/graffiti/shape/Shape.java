/*
 * Base class for drawable annotations. Each instance gets its own copy of the paint, an empty
 * bounds rect and path, a sequential shapeId and a random number tag. Subclasses supply geometry
 * through appendPoint and calculateRect. measureRect must run after the geometry changes, so that
 * the rect is recomputed and then widened for touch hit testing.
 */
package com.zenberix.livecore.graffiti.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.zenberix.livecore.graffiti.util.ShapeUtils;

public abstract class Shape {

    private static final int MIN_TOUCH_AREA = 40;

    /**
     * Every constructor in every subclass increments this counter and nothing resets it, so
     * shapeId values start at 1 and keep rising for the life of the process.
     */
    public static int selfIncreasingId = 0;

    public String id;
    public String number;//每个图形生成不重复的id
    public String shapeId;

    protected Rect rect;
    Point mSourcePoint;
    Paint mPaint;
    protected Path mPath;

    public Shape(Paint paint) {
        selfIncreasingId++;
        if (paint == null) {
            mPaint = new Paint();
        } else {
            mPaint = new Paint(paint);
        }
        rect = new Rect();
        mPath = new Path();
        shapeId = String.valueOf(selfIncreasingId);
        number = ShapeUtils.generateNonceStr();
    }

    public void setPaint(Paint paint) {
        mPaint = new Paint(paint);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setSourcePoint(Point sourcePoint) {
        mSourcePoint = sourcePoint;
    }

    public Point getSourcePoint() {
        return mSourcePoint;
    }

    public Rect getRect() {
        if (rect != null) {
            return rect;
        }
        return new Rect(0, 0, 0, 0);
    }

    /**
     * 用来扩大按压范围
     */
    private void enlargeRect() {
        if (rect.right - rect.left < MIN_TOUCH_AREA) {
            // Half the shortfall is added on each side. Width 10 gives scale 15 and a final width
            // of 40, but integer division means width 11 ends at 39.
            int scale = (MIN_TOUCH_AREA - (rect.right - rect.left)) / 2;
            rect.left -= scale;
            rect.right += scale;
        }
        if (rect.bottom - rect.top < MIN_TOUCH_AREA) {
            int scale = (MIN_TOUCH_AREA - (rect.bottom - rect.top)) / 2;
            rect.top -= scale;
            rect.bottom += scale;
        }
    }

    protected abstract void calculateRect();

    /**
     * 追加点，向path里追加一个点
     * @param e 当前点
     */
    public abstract void appendPoint(Point e);

    /**
     * 判断当前点是否在rect里
     * 在rect里就删掉
     */
    public abstract boolean isEraseSelected(Rect eraseRect);


    public void measureRect() {
        // The order matters. calculateRect refills rect from the geometry first; without that
        // step, enlargeRect would widen the previous, already enlarged bounds again.
        calculateRect();
        enlargeRect();
    }

    public Path getPath() {
        return mPath;
    }

    public abstract void onDraw(Canvas canvas);

    /**
     * 绘制shape到Canvas中
     * 按照比例缩放绘制
     */
    public abstract void onDraw(Canvas canvas, float ratio, float offsetX, float offsetY);

    public void copy(Shape shape) {
        this.id = shape.id;
        this.number = shape.number;
        // The paint and source point are shared by reference with the other shape, not copied, so
        // later edits through either shape affect both. This shape keeps its own shapeId.
        this.mPaint = shape.getPaint();
        this.mSourcePoint = shape.getSourcePoint();
        // copyShape runs before measureRect so that calculateRect sees the copied size.
        copyShape(shape);
        measureRect();
    }

    public abstract void copyShape(Shape shape);

    public abstract boolean isValid();


    /**
     * 是否每次移动都要刷新Canvas Bitmap
     */
    @Deprecated
    protected boolean isRefreshCanvasPerDraw() {
        return false;
    }

}
