/*
 * Draws concentric stroked rings around the view's centre. The animation grows the ring count from
 * one up to mLayerNum, then starts over at one. Ring colors are precomputed into mColors as a
 * linear blend from mStartColor to mEndColor, and onDraw draws mIndex rings, each one mStroke
 * larger in radius than the last. A static Handler holding only a weak reference drives the
 * animation, reposting itself every mSpeed milliseconds until the view is detached or cancelAnim
 * removes the pending message.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baijiahulian.live.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HaloView extends View {
    private boolean isAutoAnim;

    private static final int WHAT_ANIM = 0;
    private final Handler mHandler = new WorkHandler(this);
    private int mStroke;//线条宽度
    /**
     * Number of rings and of precomputed colors; the animation cycles mIndex through 1..mLayerNum.
     */
    private int mLayerNum;
    private int mStartColor;//起始颜色
    private int mEndColor;//结束颜色
    private Paint mPaint;
    /**
     * Ring centre, recomputed on every measure pass.
     */
    private int mX;
    private int mY;
    private int mMinRadius;
    /**
     * Rings drawn in the current frame; it starts at 1 so a single ring shows before any
     * animation.
     */
    private int mIndex;//逐渐递增
    private int mSpeed;//动画速度
    private List<Integer> mColors;

    public HaloView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HaloView);
        isAutoAnim = a.getBoolean(R.styleable.HaloView_halo_auto_anim, false);
        mStroke = a.getDimensionPixelSize(R.styleable.HaloView_halo_stroke, 0);
        mLayerNum = a.getInt(R.styleable.HaloView_halo_layer_num, 0);
        mStartColor = a.getColor(R.styleable.HaloView_halo_startColor, Color.RED);
        mEndColor = a.getColor(R.styleable.HaloView_halo_endColor, Color.YELLOW);
        mMinRadius = a.getDimensionPixelOffset(R.styleable.HaloView_halo_minRadius, 0);
        mSpeed = a.getInt(R.styleable.HaloView_halo_speed, 100);

        a.recycle();

        mColors = new ArrayList<>(mLayerNum);

        mIndex = 1;

        initColors();

        mPaint = new Paint();
        mPaint.setStrokeWidth(mStroke);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public HaloView(Context context) {
        this(context, null);
    }

    private void initColors() {
        mColors.clear();
        int s_a = Color.alpha(mStartColor);
        int s_r = Color.red(mStartColor);
        int s_g = Color.green(mStartColor);
        int s_b = Color.blue(mStartColor);

        int e_a = Color.alpha(mEndColor);
        int e_r = Color.red(mEndColor);
        int e_g = Color.green(mEndColor);
        int e_b = Color.blue(mEndColor);

        for (int i = 0; i < mLayerNum; i++) {
            // Each channel steps by (end - start) / (mLayerNum - 1) in integer arithmetic,
            // truncated before multiplying by i. For example, alpha 255 to 0 over 4 layers gives
            // 255, 170, 85, 0, while over 3 layers the step is -127 and gives 255, 128, 1.
            // Math.max keeps a single layer from dividing by zero.
            mColors.add(Color.argb(s_a + (e_a - s_a) / Math.max(mLayerNum - 1, 1) * i, s_r + (e_r - s_r) / Math.max(mLayerNum - 1, 1) * i, s_g + (e_g - s_g) / Math.max(mLayerNum - 1, 1) * i, s_b + (e_b - s_b) / Math.max(mLayerNum - 1, 1) * i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mX = getMeasuredWidth() / 2;
        mY = getMeasuredHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mIndex; i++) {
            mPaint.setColor(getColor(i));
            // Ring i has radius mMinRadius + mStroke * i, so neighbouring rings of stroke width
            // mStroke sit edge to edge.
            canvas.drawCircle(mX, mY, mMinRadius + mStroke * i, mPaint);
        }
    }

    private int getColor(int i) {
        if (mColors == null || mColors.size() <= i) {
            // Falls back to the start color when the index has no precomputed entry, e.g. when
            // mLayerNum is 0.
            return mStartColor;
        } else {
            return mColors.get(i);
        }
    }

    public void autoAnim() {
        // Handles the first frame at once; each handled message then schedules the next.
        mHandler.sendEmptyMessage(WHAT_ANIM);
    }

    public void cancelAnim() {
        releaseAnim();

        // Back to a single ring, redrawn, so the halo returns to its resting look.
        mIndex = 1;
        invalidate();
    }

    private void releaseAnim() {
        mHandler.removeMessages(WHAT_ANIM);
    }

    public void setColorRanges(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        initColors();

        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoAnim)
            autoAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
        // Also clears any other callbacks queued on this handler, not only WHAT_ANIM.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static class WorkHandler extends Handler {
        private WeakReference<HaloView> view;

        private WorkHandler(HaloView v) {
            view = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a discarded view be collected even while a delayed message
            // is still queued.
            HaloView haloView = view.get();
            if (haloView == null)
                return;

            // Wraps back to one ring once all layers are shown; with mLayerNum 3, mIndex runs 1,
            // 2, 3, 1, and so on.
            if (haloView.mIndex >= haloView.mLayerNum) {
                haloView.mIndex = 1;
            } else {
                haloView.mIndex++;
            }
            haloView.invalidate();

            haloView.mHandler.sendEmptyMessageDelayed(WHAT_ANIM, haloView.mSpeed);
        }
    }
}
