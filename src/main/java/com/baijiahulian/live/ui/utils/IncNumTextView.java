/*
 * A TextView that counts its text up from a start number to an end number over a set duration. It
 * can also draw its text twice, first as a thick outer stroke and then as an inner fill, to give
 * an outlined look. Callers chain setStartAndEndNumber and setDuration, then call start, which
 * replaces any running count with an RxJava interval ticking on the main thread. The running count
 * is disposed when the view detaches. invalidate is suppressed while onDraw changes the text
 * color, so the color swap does not request another draw.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class IncNumTextView extends TextView {

    /**
     * Advanced in place by each tick, so after a finished count it equals endNumber; a later start
     * just shows it unless the numbers are set again.
     */
    private int startNumber;
    private int endNumber;
    /**
     * Total time of the count, in seconds.
     */
    private float seconds;
    private Disposable disposable;
    private Context context;
    int mInnerColor;    // 中间部分字体颜色
    int mOuterColor;    // 外框字体颜色
    TextPaint m_TextPaint;
    private boolean m_bDrawSideLine = false;
    public TextView borderText;

    /**
     * Set to false only inside setTextColorForDraw, and read by invalidate.
     */
    private volatile boolean allowRefresh = true;

    public IncNumTextView(Context context) {
        this(context, null);
    }

    public IncNumTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        Log.i("ffff", "ssss");
    }

    public IncNumTextView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i("sssss", "ssss");
        borderText = new TextView(context, attrs);
        this.context = context;
        init(attrs);

    }

    private void init(AttributeSet attrs){
        m_TextPaint = this.getPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IncNumTextView);
        mInnerColor = a.getColor(R.styleable.IncNumTextView_innnerColor, 0xFFFFFF);
        mOuterColor = a.getColor(R.styleable.IncNumTextView_outColor, 0xFFFFFF);
        a.recycle();
    }

    public IncNumTextView setStartAndEndNumber(int start, int end) {
        startNumber = start;
        endNumber = end;
        return this;
    }

    public IncNumTextView setDuration(float s) {
        seconds = s;
        return this;
    }

    public void start() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        // A range of zero or less shows startNumber at once, with no animation.
        if (endNumber - startNumber <= 0) {
            setText(String.valueOf(startNumber));
            return;
        }

        // Period of one step, in microseconds: 2 seconds from 0 to 100 gives 2,000,000 / 100 =
        // 20,000 µs per step.
        int duration = (int) (seconds * 1000 * 1000) / (endNumber - startNumber);
        // The first tick comes at once. Each tick adds 1 and shows the result, and the tick after
        // endNumber is reached disposes the stream.
        disposable = Observable.interval(0, duration, TimeUnit.MICROSECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long number) throws Exception {
                if (startNumber == endNumber) {
                    disposable.dispose();
                    disposable = null;
                    return;
                }
                startNumber++;
                setText(String.valueOf(startNumber));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The outer pass draws the text with an 8 px stroke, fake bold, in the outer color. The
        // paint is then switched to the inner color with no stroke or shadow for the final draw
        // below.
        if(m_bDrawSideLine) {
            //外层
            setTextColorForDraw(mOuterColor);
            m_TextPaint.setStrokeWidth(8);
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_TextPaint.setFakeBoldText(true);
            m_TextPaint.setShadowLayer(1, 0, 0, 0);
            super.onDraw(canvas);

            //内层
            setTextColorForDraw(mInnerColor);
            m_TextPaint.setStrokeWidth(0);
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_TextPaint.setFakeBoldText(false);
            m_TextPaint.setShadowLayer(0, 0, 0, 0);
        }

        super.onDraw(canvas);
    }

    private void setTextColorForDraw(int color) {
        try {
            // setTextColor would call invalidate; blocking that here keeps a color change made
            // during onDraw from scheduling another draw, and finally restores the flag even if
            // the call throws.
            allowRefresh = false;
            setTextColor(color);
        } finally {
            allowRefresh = true;
        }
        // The color is also set directly on the paint, so the draw about to run uses it.
        m_TextPaint.setColor(color);
    }


    public void setInnerAndOutColor(int inner, int out){
        mOuterColor=out;
        mInnerColor=inner;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the count so that ticks no longer update a view that has left the window.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidate() {
        if (allowRefresh) {
            super.invalidate();
        }
    }
}
