/*
 * Draws a row of rounded bars rising in height from left to right, with the first mIndex bars in
 * the progress color and the rest in the background color. Sizes and colors come from XML
 * attributes. setProgress maps a value to a lit-bar count; with auto animation on, a weakly
 * referenced handler sets a random count every 100 ms or more while the view is attached.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baijiahulian.live.ui.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class SoundWaveView extends View {

    private final static int WHAT_ANIM = 0;

    private final Random mRandom = new Random();
    private final Handler mHandler = new WorkHandler(this);

    private Paint mPaint;
    private RectF mRectF;

    private int mWaveNum; // 波形的音柱数目
    private int mIndex; // 画刷的索引
    private int mMaxProgress; // 最大的进度
    private int mStroke; // 音柱的宽，单位是像素px
    private int mCornersRadius; // 圆角大小，因为音柱是圆角矩形
    private int mMinHeight, mMaxHeight; // 音柱最小，最大高度
    private int mOffsetHeight; // 梯度化的时候每次梯度的像素值
    private int mProgressColor; // 画刷的颜色
    private boolean isAutoAnim;//是否自动动画
    private int mProgressBgColor; // 背景颜色
    private int mSpeed;

    public SoundWaveView(Context context) {
        // This constructor reads no attributes, so mWaveNum stays 0 and onDraw draws no bars.
        super(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SoundWaveView);
        mIndex = ta.getInt(R.styleable.SoundWaveView_ware_index, 0);
        mWaveNum = ta.getInt(R.styleable.SoundWaveView_ware_number, 10);
        mMaxProgress = ta.getInt(R.styleable.SoundWaveView_ware_maxProgress, 100);
        mStroke = ta.getDimensionPixelSize(R.styleable.SoundWaveView_ware_stroke, 20);
        mMinHeight = ta.getDimensionPixelSize(R.styleable.SoundWaveView_ware_minHeight, 50);
        mMaxHeight = ta.getDimensionPixelSize(R.styleable.SoundWaveView_ware_maxHeight, 100);
        mCornersRadius = ta.getDimensionPixelSize(R.styleable.SoundWaveView_ware_corners_radius, 0);
        mProgressBgColor = ta.getColor(R.styleable.SoundWaveView_ware_background, Color.GRAY);
        mProgressColor = ta.getColor(R.styleable.SoundWaveView_ware_color, Color.GREEN);
        isAutoAnim = ta.getBoolean(R.styleable.SoundWaveView_ware_auto_anim, false);
        mSpeed = ta.getInteger(R.styleable.SoundWaveView_ware_speed, 0);
        ta.recycle();
        // Integer step between bar heights: defaults give (100 - 50) / 10 = 5 px, so bars are 50,
        // 55 ... 95 px; ware_number must not be 0 or this divides by zero.
        mOffsetHeight = (mMaxHeight - mMinHeight) / mWaveNum;
        // An index above the bar count wraps into 1..mWaveNum, exact multiples mapping to all
        // bars: 23 with 10 bars gives 3, 20 gives 10.
        mIndex = mIndex > mWaveNum ? mIndex % mWaveNum == 0 ? mWaveNum : mIndex % mWaveNum : mIndex;
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mRectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Natural width is the bars plus a stroke-wide gap between each pair: 10 bars of 20 px
        // give 19 * 20 = 380 px plus padding; only EXACTLY specs replace these sizes.
        int width = (2 * mWaveNum - 1) * mStroke + getPaddingLeft() + getPaddingRight();
        int height = mMaxHeight + getPaddingBottom() + getPaddingTop();
        width = (widthMode == MeasureSpec.EXACTLY) ? widthSpecSize : width;
        height = (heightMode == MeasureSpec.EXACTLY) ? heightSpecSize : height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mWaveNum; i++) {
            mPaint.setColor(i < mIndex ? mProgressColor : mProgressBgColor);
            // Bar i starts 2 * i strokes from the left padding and rests on the bottom padding;
            // with defaults bar 3 spans 120 to 140 px and is 50 + 5 * 3 = 65 px tall.
            mRectF.set(getPaddingLeft() + 2 * i * mStroke, getMeasuredHeight() - getPaddingBottom() - (mMinHeight + mOffsetHeight * i),
                    getPaddingLeft() + (2 * i + 1) * mStroke, getMeasuredHeight() - getPaddingBottom());
            canvas.drawRoundRect(mRectF, mCornersRadius, mCornersRadius, mPaint);
        }
    }

    public void setProgress(int progress) {
        // Integer scaling: progress 45 of 100 with 10 bars lights 4; a progress above mMaxProgress
        // lights every bar.
        mIndex = progress * mWaveNum / mMaxProgress;
        invalidate();
    }

    public void setProgressBgColor(int progressBgColor) {
        mProgressBgColor = progressBgColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        invalidate();
    }

    private void autoAnim() {
        mHandler.sendEmptyMessage(WHAT_ANIM);
    }

    public void cancelAnim() {
        releaseAnim();
    }

    private void releaseAnim() {
        mHandler.removeMessages(WHAT_ANIM);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoAnim) {
            autoAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
        // This also drops any other message or callback still queued on the handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the view alive; once it is
     * collected a pending message does nothing and the loop stops.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<SoundWaveView> view;

        private WorkHandler(SoundWaveView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SoundWaveView v = view.get();
            if (v != null) {
                // Picks 1 to mWaveNum lit bars, so the animation never shows every bar dark.
                v.mIndex = v.mRandom.nextInt(v.mWaveNum) + 1;
                v.invalidate();
                // Reschedules after 100 ms plus a random part below 100 * (1 + mSpeed): speed 0
                // gives 100 to 199 ms, speed 2 gives 100 to 399 ms.
                v.mHandler.sendEmptyMessageDelayed(WHAT_ANIM, 100 + v.mRandom.nextInt(100 * (1 + v.mSpeed)));
            }
        }
    }
}
