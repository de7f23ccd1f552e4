/*
 * FrameLayout the user can drag vertically, and horizontally too once setSupportMoveX(true) is
 * called, kept inside its parent's bounds. onInterceptTouchEvent records where the touch starts
 * and takes the gesture from children once a vertical move exceeds 5 pixels. onTouchEvent then
 * moves the view by each raw-coordinate step larger than 5 pixels. Parent size is sampled on each
 * ACTION_DOWN, so a parent resized mid-drag is only seen on the next touch.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可上下移动的View
 */
public class MicrollView extends FrameLayout {
    private boolean isInterruptChildEvent = false;

    private boolean supportMoveX = false;
    /**
     * Parent sizes cached at touch-down; the width is read only when horizontal movement is
     * enabled.
     */
    private float parentHeight;
    private float parentWidht;
    private float lastY;
    private float lastX;

    public MicrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSupportMoveX(boolean supportMoveX) {
        this.supportMoveX = supportMoveX;
    }

    public MicrollView(Context context) {
        this(context, null);
    }

    public MicrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves; view-local coordinates
        // would shift with each setY.
        float y = event.getRawY();
        float x = event.getRawX();
        float diff;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = x;
                measureParentHeight();
                measureParentWidth();
                break;
            case MotionEvent.ACTION_MOVE:
                diff = y - lastY;
                float xDis = x - lastX;

                // lastY and lastX update on every move, even when the step is too small to apply,
                // so small steps are dropped rather than added up.
                lastY = y;
                lastX = x;

                if (Math.abs(diff) > 5)
                    moveToPosition(diff);
                if (Math.abs(xDis) > 5)
                    moveToXPosition(xDis);

                break;
            case MotionEvent.ACTION_UP:

                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    private void moveToPosition(float offset) {
        float realY = getY() + offset;
        // Clamped to the range 0 to parentHeight minus view height; with parent 1000 and view 200,
        // a y of 900 becomes 800.
        if (realY < 0)
            realY = 0;
        else
            realY = Math.min(realY, parentHeight - getHeight());

        setY(realY);
    }

    private void moveToXPosition(float offset) {
        // Horizontal drags are ignored unless enabled, while vertical movement has no such switch.
        if (!supportMoveX)
            return;

        float realX = getX() + offset;
        if (realX < 0)
            realX = 0;
        else
            realX = Math.min(realX, parentWidht - getWidth());

        setX(realX);
    }

    private void measureParentHeight() {
        if (getParent() != null) {
            parentHeight = ((ViewGroup) getParent()).getHeight();
        }
    }

    private void measureParentWidth() {
        if (!supportMoveX)
            return;

        if (getParent() != null) {
            parentWidht = ((ViewGroup) getParent()).getWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        float diff;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = ev.getRawX();
                isInterruptChildEvent = false;
                measureParentHeight();
                measureParentWidth();
                break;

            case MotionEvent.ACTION_MOVE:
                diff = y - lastY;

                // Only vertical movement triggers interception, so horizontal drags that start on
                // a child stay with the child. Once this returns true, the rest of the gesture
                // goes to onTouchEvent.
                isInterruptChildEvent = Math.abs(diff) > 5;
                break;
            default:
                break;
        }
        return isInterruptChildEvent;
    }
}
