/*
 * Draws a spinner: a stroked circle path with a filled indicator dot at its top, both rotated
 * about the centre by mDegree. The view is always mSize square, and updateSize rebuilds the path
 * and stroke widths whenever size or stroke changes. A ValueAnimator, created on demand, sweeps
 * mDegree linearly from 0 to 360 every 2 seconds and repeats forever, redrawing on each update. It
 * starts on attach when whirl_auto is set and is torn down on detach.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.baijiahulian.live.ui.R;

/**
 * 炫彩菊花
 */
public class MagicWhirlView extends View {
    private boolean isAutoWhirl;
    private int mSize;
    private int mStroke;//线条宽度
    private int mIndicatorStroke;//标示宽度
    private int mStrokeColor;//线条颜色
    private int mProgressColor;//进度颜色

    private Paint mStrokePaint;//线条画笔
    private Paint mCirclePaint;//圆心画笔

    private Path mPath;//静态路径
    private int mDegree;//当前旋转角度

    private ValueAnimator mAnim;

    public MagicWhirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicWhirlView);
        mSize = a.getDimensionPixelSize(R.styleable.MagicWhirlView_whirl_size, 200);
        mStroke = a.getDimensionPixelSize(R.styleable.MagicWhirlView_whirl_stroke, 16);
        // Defaults to the line stroke when whirl_indicator is not given.
        mIndicatorStroke = a.getDimensionPixelSize(R.styleable.MagicWhirlView_whirl_indicator, mStroke);
        isAutoWhirl = a.getBoolean(R.styleable.MagicWhirlView_whirl_auto, false);
        mStrokeColor = a.getColor(R.styleable.MagicWhirlView_whirl_stroke_color, Color.BLUE);
        mProgressColor = a.getColor(R.styleable.MagicWhirlView_whirl_progress_color, Color.RED);
        a.recycle();

        mStrokePaint = new Paint();
        updateStrokeColor();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        mCirclePaint = new Paint();
        updateProgressColor();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
        updateSize();
    }

    private void updateStrokeColor() {
        mStrokePaint.setColor(mStrokeColor);
    }

    private void updateProgressColor() {
        mCirclePaint.setColor(mProgressColor);
    }

    private void updateSize() {
        mStrokePaint.setStrokeWidth(mStroke);
        mCirclePaint.setStrokeWidth(mStroke);
        mPath.reset();
        // The radius (mSize - mIndicatorStroke) / 2 keeps the indicator dot inside the square. For
        // example, size 200 and indicator 16 give radius 92 around (100, 100), so the circle's top
        // is at y 8 and the dot spans y 0 to 16.
        mPath.addCircle(mSize / 2, mSize / 2, (mSize - mIndicatorStroke) / 2, Path.Direction.CCW);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so layout sizes such as match_parent have no effect;
        // only mSize decides.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Rotating the canvas rather than the path carries the dot around the circle, while the
        // path itself stays fixed.
        canvas.rotate(mDegree, mSize / 2, mSize / 2);
        canvas.drawPath(mPath, mStrokePaint);
        // Dot centred on the circle's top point; its x uses the measured width, which equals mSize
        // after onMeasure.
        canvas.drawCircle(getMeasuredWidth() / 2, mIndicatorStroke / 2, mIndicatorStroke / 2, mCirclePaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoWhirl)
            autoMagicWhirl();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
        // Dropped so that a later attach or autoMagicWhirl builds a fresh animator.
        mAnim = null;
    }

    public void autoMagicWhirl() {
        // resetAnim cancels any existing animator and strips its listeners before adding a new
        // update listener, so listeners do not pile up across calls.
        resetAnim();
        mAnim.start();
    }

    public void cancelMagicWhirl() {
        releaseAnim();
    }

    private void resetAnim() {
        if (mAnim == null) {
            mAnim = new ValueAnimator();
        } else {
            releaseAnim();
        }

        mAnim.setIntValues(0, 360);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Integer angle from 0 to 360, so one degree is the finest step.
                mDegree = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setDuration(2000);
        // Repeats until cancelMagicWhirl or detach cancels it.
        mAnim.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void releaseAnim() {
        if (mAnim == null)
            return;

        if (mAnim.isRunning())
            mAnim.cancel();
        mAnim.removeAllListeners();
        mAnim.removeAllUpdateListeners();
    }

    public void setSize(int size) {
        this.mSize = size;
        updateSize();

        requestLayout();
        // requestLayout is needed because onMeasure reports mSize; setStroke skips it since the
        // size is unchanged.
        invalidate();
    }

    public void setStroke(int stroke) {
        this.mStroke = stroke;
        updateSize();

        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
        updateStrokeColor();

        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
        updateProgressColor();

        invalidate();
    }
}
