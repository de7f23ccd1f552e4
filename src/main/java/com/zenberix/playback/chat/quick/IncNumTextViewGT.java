/*
 * A TextView that counts up from a start number to an end number, one step per timer tick, and can
 * draw its text with an outline. start spreads the endNumber - startNumber steps evenly over the
 * set seconds using an RxJava interval on the main thread. On each tick it increments and shows
 * startNumber, and it disposes the timer once the end is reached. A detach stops a running count
 * and marks it to resume on the next attach. When outline colors are set, onDraw draws an outer
 * stroke pass and then an inner pass.
 */
package com.zenberix.playback.chat.quick;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zenberix.playback.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 数字步匀速增长的引擎
 */
public class IncNumTextViewGT extends TextView {

    /**
     * Total count time in seconds, converted to microseconds in start.
     */
    private float seconds;

    /**
     * Current shown value; each tick increments it, so it equals endNumber after a full count.
     */
    private int startNumber;

    private int endNumber;

    private Context context;

    private ObjectAnimator mScaleXYAnim;

    private Disposable disposable;

    /**
     * Set when a detach stopped a running count, which goes on at the next attach.
     */
    private boolean countOnAttach;

    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

    public TextView borderText;

    int mInnerColor;

    int mOuterColor;

    private boolean m_bDrawSideLine = false;

    TextPaint m_TextPaint;

    public IncNumTextViewGT(Context context) {
        this(context, null);
    }

    public IncNumTextViewGT(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncNumTextViewGT(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderText = new TextView(context, attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        m_TextPaint = getPaint();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IncNumTextView);
        // Outline drawing turns on only if the layout supplies at least one of the two colors.
        mInnerColor = ta.getColor(R.styleable.IncNumTextView_innnerColor, 0xFFFFFF);
        mOuterColor = ta.getColor(R.styleable.IncNumTextView_outColor, 0xFFFFFF);
        m_bDrawSideLine = ta.hasValue(R.styleable.IncNumTextView_innnerColor)
                || ta.hasValue(R.styleable.IncNumTextView_outColor);
        ta.recycle();
        resetScaleXYAnim();
    }

    /**
     * 设置初始值
     *
     * @param startNumber
     * @param endNumber
     */
    public IncNumTextViewGT setStartAndEndNumber(int startNumber, int endNumber) {
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        return this;
    }

    private void resetScaleXYAnim() {
        if (mScaleXYAnim == null) {
            mScaleXYAnim = new ObjectAnimator();
        }
        // Drives setScaleXY through the property name "scaleXY", from 1 to 1 over 200 ms. The
        // interpolator is read only here at init, so a later setInterpolator call does not reach
        // this animator.
        mScaleXYAnim.setTarget(this);
        mScaleXYAnim.setPropertyName("scaleXY");
        mScaleXYAnim.setFloatValues(1f, 1f, 1f);
        mScaleXYAnim.setDuration(200);
        mScaleXYAnim.setInterpolator(interpolator);
    }

    /**
     * 设置时长（秒）
     *
     * @param duration
     */
    public IncNumTextViewGT setDuration(float duration) {
        this.seconds = duration;
        return this;
    }

    /**
     * 设置插值器
     *
     * @param interpolator
     */
    public IncNumTextViewGT setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void start() {
        // Clears the restart mark and any running timer first, so repeated calls never leave two
        // timers counting.
        countOnAttach = false;
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        // When the end is not above the start there is nothing to count, and the start number is
        // shown at once.
        if (endNumber - startNumber <= 0) {
            setText(String.valueOf(startNumber));
        } else {
            // Tick period in microseconds, truncated by integer division. Example: 2 seconds from
            // 0 to 100 gives 2,000,000 / 100 = 20,000 µs. The first tick fires at once, so 100
            // appears at tick 99 and the following tick disposes the timer.
            int dis = (int) (seconds * 1000 * 1000);
            disposable =
                    Observable.interval(0, (dis / (endNumber - startNumber)), TimeUnit.MICROSECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // Stops once the shown number reaches endNumber; otherwise it
                                    // plays the scale animation and shows the next number.
                                    if (startNumber == endNumber) {
                                        disposable.dispose();
                                        disposable = null;
                                    } else {
                                        mScaleXYAnim.setDuration(200);
                                        mScaleXYAnim.start();
                                        startNumber++;
                                        setText(String.valueOf(startNumber));
                                    }
                                }
                            });
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Outline mode draws the text twice. The first pass is in the outer color with an 8 px
        // stroke and fake bold; the final super.onDraw then draws the inner color on top with no
        // stroke.
        if (m_bDrawSideLine) {
            // 先绘制外部描边
            setTextColorForDraw(mOuterColor);
            m_TextPaint.setStrokeWidth(8);

            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_TextPaint.setFakeBoldText(true);
            m_TextPaint.setShadowLayer(1f, 0f, 0f, 0);
            super.onDraw(canvas);

            // 再绘制内部
            setTextColorForDraw(mInnerColor);
            m_TextPaint.setStrokeWidth(0);
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_TextPaint.setFakeBoldText(false);
            m_TextPaint.setShadowLayer(0f, 0f, 0f, 0);
        }
        super.onDraw(canvas);
    }

    private volatile boolean allowRefresh = true;

    /**
     * setTextColor invalidates the view, and allowRefresh suppresses that invalidate so that
     * switching colors inside onDraw does not schedule endless redraws. The paint color is then
     * set directly for the current pass.
     */
    private void setTextColorForDraw(int color) {
        try {
            allowRefresh = false;
            setTextColor(color);
        } finally {
            allowRefresh = true;
        }
        m_TextPaint.setColor(color);
    }

    /**
     * Turns the outline on even when the layout gave no colors.
     */
    public void setInnerAndOutColor(int innerColor, int outerColor) {
        mOuterColor = outerColor;
        mInnerColor = innerColor;
        m_bDrawSideLine = true;
        invalidate();
    }

    public void setScaleXY(float number) {
        setScaleX(number);
        setScaleY(number);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes an interrupted count from the current startNumber, since start counts on from
        // that value.
        if (countOnAttach) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
                // Marks a restart only if the timer was still running, so a finished count is not
                // resumed.
                countOnAttach = true;
            }
            disposable = null;
        }
    }

    @Override
    public void invalidate() {
        if (allowRefresh) {
            super.invalidate();
        }
    }

    private void clearAnimator() {
    }

}
