/*
 * Draws a ring-shaped level meter: a full background circle in belowPaintColor, and an arc in
 * paintColor covering ratio of the circle. While attached, a static Handler holding a weak
 * reference fires every 500 ms, sets ratio to a random value below 350/360 and redraws, so the
 * meter moves on its own. setRatio and setPaintColor only store values and leave redrawing to the
 * next frame. Both colors start at 0, which is fully transparent.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Random;

public class MicVolumeView extends View {

    private static final int WHAT_ANIM = 0;

    private int mIndex;//跳动的静态粒子
    private int mSpeed;/* 粒子变化速度(ms)*/
    private int paintColor = 0;
    private int belowPaintColor = 0;

    private float ratio;

    private int mWaveNum = 10;//小圆圈数目

    private final Random mRandom = new Random();
    private final Handler mHandler = new WorkHandler(this);
    private Paint mPaint;
    private RectF oval;

    public MicVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MicVolumeView(Context context) {
        this(context, null);
    }

    public MicVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(12);

        oval = new RectF();
    }

    public void setPaintColor(int paintColor, int belowPaintColor) {
        this.paintColor = paintColor;
        this.belowPaintColor = belowPaintColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getWidth();
        int top = getHeight() / 2;
        // The radius is half the height minus the stroke width, keeping the 12 px ring inside
        // vertically; height 100 gives radius 38 centred at y 50.
        int width = top - (int) mPaint.getStrokeWidth();

        oval.set(left / 2 - width, top - width, left / 2 + width, top + width);
        mPaint.setColor(belowPaintColor);
        // A negative sweep draws counter-clockwise from 150 degrees, and -360 covers the whole
        // circle.
        canvas.drawArc(oval, 150, -360, false, mPaint);
        mPaint.setColor(paintColor);
        // Foreground arc length scales with ratio; ratio 0.5 draws a -180 degree arc from the same
        // start.
        canvas.drawArc(oval, 150, -360 * ratio, false, mPaint);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio(){
        return ratio;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation runs whenever the view is attached, with no setting to turn it off.
        autoAnim();
    }

    private void releaseAnim() {
        mHandler.removeMessages(WHAT_ANIM);
    }

    private void autoAnim() {
        mHandler.sendEmptyMessage(WHAT_ANIM);
    }

    private static class WorkHandler extends Handler {
        private WeakReference<MicVolumeView> view;

        private WorkHandler(MicVolumeView v) {
            view = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            MicVolumeView handler = view.get();
            if (handler == null)
                return;

            handler.mIndex = handler.mRandom.nextInt(handler.mWaveNum) + 1;
            // Reposts before updating, keeping a steady 500 ms cadence until detach removes
            // pending messages.
            handler.mHandler.sendEmptyMessageDelayed(WHAT_ANIM, 500);
            // nextInt(350) gives 0..349, so ratio runs from 0 up to about 0.97 and the arc never
            // closes fully.
            handler.setRatio(handler.mRandom.nextInt(350) / 360.0f);
            handler.invalidate();
        }
    }

}
