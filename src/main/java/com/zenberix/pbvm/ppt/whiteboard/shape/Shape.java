/*
 * Base for whiteboard shapes, holding a private paint copy, an anchor point, a hit box and two
 * identifiers. Subclasses get a source point and then end points through appendPoint. measureRect
 * rebuilds the box by calling the subclass calculateRect and then widening it to a minimum touch
 * size. copy takes another shape's shared state first and its subclass data after, so subclass
 * code can rely on the source point.
 */
package com.zenberix.pbvm.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.zenberix.pbvm.ppt.util.ShapeUtils;

public abstract class Shape {
    /**
     * Minimum width and height of the box, in canvas units.
     */
    private static final int MIN_TOUCH_AREA = 40;

    Paint mPaint;
    /**
     * Anchor that must be set before appendPoint; subclasses read it there and in onDraw.
     */
    Point mSourcePoint;
    protected Rect rect;
    public String id;
    public String number;

    /**
     * Copies the caller's paint so later changes on either side stay separate; null gives a
     * default Paint.
     */
    public Shape(Paint paint) {
        if (paint == null) {
            mPaint = new Paint();
        } else {
            mPaint = new Paint(paint);
        }
        rect = new Rect();
        // Each new shape gets a fresh number; id stays null until a caller sets it.
        this.number = ShapeUtils.generateNonceStr();
    }

    public void setPaint(Paint mPaint) {
        this.mPaint = new Paint(mPaint);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setSourcePoint(Point mSourcePoint) {
        this.mSourcePoint = mSourcePoint;
    }

    public Point getSourcePoint() {
        return mSourcePoint;
    }

    public Rect getRect() {
        if (this.rect != null) {
            return this.rect;
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Widens any side under 40 evenly around its centre. Width 10 gives padding 15 and width 40;
     * width 11 gives padding 14 and width 39 because of integer division.
     */
    private void enlargeRect() {
        if (rect.right - rect.left < MIN_TOUCH_AREA) {
            int padding = (MIN_TOUCH_AREA - (rect.right - rect.left)) / 2;
            rect.left -= padding;
            rect.right += padding;
        }

        if (rect.bottom - rect.top < MIN_TOUCH_AREA) {
            int padding = (MIN_TOUCH_AREA - (rect.bottom - rect.top)) / 2;
            rect.top -= padding;
            rect.bottom += padding;
        }
    }

    /**
     * ArrowShape, DoodleShape, LaserShape, OvalShape and RectShape override this to return true;
     * TextShape keeps false.
     */
    @Deprecated
    protected boolean isRefreshCanvasPerDraw() {
        return false;
    }

    public abstract boolean isValid();

    public abstract void appendPoint(Point endPoint);

    protected abstract void calculateRect();

    /**
     * Order matters: enlargeRect works on the box calculateRect has just written.
     */
    public void measureRect() {
        calculateRect();
        enlargeRect();
    }

    public abstract void onDraw(Canvas canvas, float scale, float offsetX, float offsetY);

    public abstract void copyShape(Shape shape);

    public void copy(Shape shape) {
        this.id = shape.id;
        this.number = shape.number;
        // Unlike setPaint, this takes the other shape's paint object itself, so the two shapes
        // share it.
        this.mPaint = shape.getPaint();
        this.mSourcePoint = shape.getSourcePoint();
        // Runs after the source point is set, because ArrowShape measures from it, and before
        // measureRect, so the box uses the copied data.
        this.copyShape(shape);
        this.measureRect();
    }
}
