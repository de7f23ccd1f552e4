/*
 * Extends the app-compat seek bar to draw dots for a list of PBDotModel entries along the track
 * and to report taps on them. onDraw turns each entry's second value into an x position and paints
 * the dot by type. When the progress position touches a dot, it also draws a white circle at the
 * progress, and it writes each dot's hit range back into the entry. onTouchEvent treats a press
 * released within 10 px of where it began as a tap and matches it against those ranges. Dots are
 * neither drawn nor hit-tested until showPoint is called.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.OnCustomTouchListener;
import com.zenberix.playback.ui.listener.OnSBClickListener;
import com.zenberix.playback.ui.listener.OnSBStateChangeListener;
import com.valravia.android.zenberix_basesdk.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WzzbSeekBar extends AppCompatSeekBar {
    /**
     * Sentinel index meaning no dot is selected; findPointPosition returns it when a tap misses
     * every dot.
     */
    private static final int NO_CLICK_EVERY_THING = -1;
    private Paint markPaint;
    private Paint mongoliaPaint;
    private Paint stockPaint;
    private List<PBDotModel> markPoints = new ArrayList<>();
    private int markPointClickPosition = NO_CLICK_EVERY_THING;
    /**
     * Touch-down x minus left padding, in the same track coordinates as each dot's startPosition
     * and endPosition.
     */
    float clickX = 0;
    float nowClickX = 0;
    private RectF rectF = new RectF();
    private float zoomWidth = 5;
    private float zoomHeight = 2;
    /**
     * Cached in onLayout; onDraw uses the width for the track length and the height to centre
     * circles vertically.
     */
    private float viewHeight;
    private float viewWidth;
    private OnSBClickListener onPointClickListener;
    private OnSBStateChangeListener onMarkPointSeekBarChangeListener;
    //标记点半径
    private float pointRadius;
    //正常状态下的画笔颜色
    private int pointColor;
    //画笔描边的颜色
    private int strokePintColor;
    public static final String TYPE_OF_CLOUD_MARK = "1";
    public static final String TYPE_OF_LOCAL_MARK = "0";
    private OnCustomTouchListener customTouchListener;
    /**
     * Starts true, so no dots are drawn or hit-tested until showPoint; volatile so a write from
     * another thread is seen by the next draw.
     */
    private volatile boolean isHidePoint = true;
    private boolean isPaintMongolia = false;
    private int maxProgress;
    private int markPaddingLeft;
    private int markPaddingRight;

    public WzzbSeekBar(Context context) {
        this(context, null);
    }

    public WzzbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dot radius, colours and horizontal padding come from the WzzbSeekBar styleable, with a
        // default radius of 10 and zero padding.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.WzzbSeekBar, 0, 0);
        pointRadius = typedArray.getFloat(R.styleable.WzzbSeekBar_mark_radius,10.0f);
        pointColor = typedArray.getColor(R.styleable.WzzbSeekBar_mark_color,getResources().
                getColor(R.color.liveback_blue_150));
        strokePintColor = typedArray.getColor(R.styleable.WzzbSeekBar_mark_stroke_color,getResources().getColor(R.color.liveback_white));
        markPaddingLeft = typedArray.getInteger(R.styleable.WzzbSeekBar_mark_paddingLeft, 0);
        markPaddingRight = typedArray.getInteger(R.styleable.WzzbSeekBar_mark_paddingRight, 0);
        typedArray.recycle();
        // The mark paddings replace any left and right padding set on the view, while top and
        // bottom are kept. The paints are created after this because they take pointColor.
        setPadding(markPaddingLeft,getPaddingTop(),markPaddingRight,getPaddingBottom());
        initPaint();
        initListener();
    }

    /**
     * Sets both the cached maxProgress and the bar's max, so dot positions in onDraw scale against
     * this value.
     */
    public void setMarkProgress(int prog){
        maxProgress = prog;
        setMax(prog);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    private void initPaint(){
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setAlpha(255);
        markPaint.setColor(pointColor);

        mongoliaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mongoliaPaint.setAlpha(255);
        mongoliaPaint.setColor(pointColor);

        stockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stockPaint.setAlpha(255);
        stockPaint.setColor(Color.WHITE);
    }

    public void setOnPointClickListener(OnSBClickListener onPointClickListener) {
        this.onPointClickListener = onPointClickListener;
    }

    public void setCustomTouchListenr(OnCustomTouchListener customTouchListener){
        this.customTouchListener = customTouchListener;
    }

    public void setOnMarkPointSeekBarChangeListener(OnSBStateChangeListener onMarkPointSeekBarChangeListener) {
        this.onMarkPointSeekBarChangeListener = onMarkPointSeekBarChangeListener;
    }

    private void initListener(){
        // Internal listener that redraws on every progress change, because the progress circle
        // depends on it, and forwards all three callbacks. Outside code should register through
        // setOnMarkPointSeekBarChangeListener, because calling setOnSeekBarChangeListener again
        // would replace this listener.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                invalidate();
                if (onMarkPointSeekBarChangeListener != null) {
                    onMarkPointSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onMarkPointSeekBarChangeListener != null) {
                    onMarkPointSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
                if (onMarkPointSeekBarChangeListener != null) {
                    onMarkPointSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float leftPosition;
        float rightPosition;
        float seekX;
        //如果要隐藏点在这里就return就行
        if (isHidePoint) return;
        for (int i = 0; markPoints != null && i < markPoints.size(); i++) {
            seekX = (float) getMax() * markPoints.get(i).second;
            // A zero seekX puts the dot at the track start without computing the scale.
            if(seekX == 0){
                leftPosition = 0;
            }else{
                // Scales the dot's second value from progress units to pixels along the track: a
                // 1000 px view with 20 px padding on each side and max 480 places second 120 at
                // 960 / 480 * 120 = 240 px.
                leftPosition = ((viewWidth - getPaddingLeft() - getPaddingRight()) / ((float)getMax()) * markPoints.get(i).second);
            }
            rightPosition = (float) getMax() * getProgress();
            if(rightPosition == 0){
                rightPosition = 0;
            }else{
                // Progress is scaled the same way, so leftPosition and rightPosition share track
                // coordinates; left padding is added only when drawing.
                rightPosition = ((viewWidth - getPaddingLeft() - getPaddingRight()) / ((float)getMax()) * getProgress());
            }
            // w is the progress circle's radius and popWidth each dot's radius, both in pixels.
            int w = DisplayUtils.dip2px(getContext(),5);
            int popWidth = DisplayUtils.dip2px(getContext(),2.5f);
            //本地标记点为红色，其余为白色
            if(markPoints.get(i).dotType.equals(TYPE_OF_LOCAL_MARK)){
                markPaint.setColor(ContextCompat.getColor(getContext(),R.color.liveback_progress_red));
            }else{
                markPaint.setColor(ContextCompat.getColor(getContext(),R.color.liveback_white));
            }
            if(markPointClickPosition != NO_CLICK_EVERY_THING&&markPointClickPosition == i){
                rectF.set(leftPosition + getPaddingLeft() - popWidth, viewHeight / 2 - popWidth, leftPosition + getPaddingLeft() + popWidth, viewHeight / 2 + popWidth);
                canvas.drawOval(rectF, markPaint);
            }else{
                rectF.set(leftPosition + getPaddingLeft() - popWidth, viewHeight / 2 - popWidth, leftPosition + getPaddingLeft() + popWidth, viewHeight / 2 + popWidth);
                canvas.drawOval(rectF, markPaint);
            }
            //进度走到标记点附近时，在当前进度处再画一个白色的圆
            if((rightPosition + w >= leftPosition - popWidth)&&(rightPosition - w < leftPosition + popWidth)){
                mongoliaPaint.setColor(ContextCompat.getColor(getContext(),R.color.liveback_white));
                rectF.set(rightPosition + getPaddingLeft() - w, viewHeight / 2 - w, rightPosition + getPaddingLeft() + w, viewHeight / 2 + w);
                canvas.drawOval(rectF, mongoliaPaint);
            }

            // The hit range is three radii either side of the dot in track coordinates, 30 px each
            // way at the default radius; it is refreshed only while dots are drawn.
            markPoints.get(i).startPosition = leftPosition - pointRadius * 3;
            markPoints.get(i).endPosition = leftPosition + pointRadius * 3;
        }
    }


    /**
     * Clears the selected dot and redraws; setPosition clears it without redrawing.
     */
    public void setClickNothing(){
        markPointClickPosition = NO_CLICK_EVERY_THING;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking a down event without calling super keeps the press for this view; the base bar
        // only sees the gesture once a move or release lies more than 10 px from the down point.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(customTouchListener != null){
                    customTouchListener.touch(event);
                }
                clickX = event.getX() - getPaddingLeft();
                break;
            case MotionEvent.ACTION_UP:
                if(customTouchListener != null){
                    customTouchListener.touch(event);
                }
                float upX = event.getX() - getPaddingLeft();
                if(Math.abs(clickX - upX) > 10){
                    return super.onTouchEvent(event);
                }
                // A short tap is hit-tested at its down position, not where it was released.
                markPointClickPosition = findPointPosition(clickX);
                if (markPointClickPosition == NO_CLICK_EVERY_THING) {
                    return super.onTouchEvent(event);
                }
                // onPointClickListener must be set before dots can be tapped. The x passed is the
                // dot's centre in view coordinates, the middle of its hit range plus left padding,
                // and returning true keeps the base bar from moving progress to the tap.
                onPointClickListener.click(markPointClickPosition,
                        (markPoints.get(markPointClickPosition).startPosition +
                                markPoints.get(markPointClickPosition).endPosition)/2 + getPaddingLeft(),markPoints.get(markPointClickPosition));
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if(Math.abs(event.getX() - getPaddingLeft() - clickX) > 10){
                    return super.onTouchEvent(event);
                }
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Searches from the last dot back so that, where hit ranges overlap because dots are closer
     * than six radii, the later entry wins; the inclusive test counts a tap exactly on either end.
     */
    private int findPointPosition(float clickX) {
        if (markPoints != null && !isHidePoint) {
            for (int i = markPoints.size() - 1; i >= 0; i--) {
                if (clickX < markPoints.get(i).startPosition ||
                        clickX > markPoints.get(i).endPosition) continue;
                return i;
            }
        }
        return NO_CLICK_EVERY_THING;
    }

    /**
     * Replaces the dots with the given list's entries in this view's own list, so later changes to
     * the caller's list do not affect drawing; addMarkPoint appends instead and keeps duplicates.
     */
    public void invalidateMarkPoint(List<PBDotModel> markPoints) {
        this.markPoints.clear();
        this.markPoints.addAll(markPoints);
        invalidate();
    }

    public void clearAllDot() {
        if (markPoints != null) {
            markPoints.clear();
            invalidate();
        }
    }

    public void hidePoint(){
        isHidePoint = true;
        invalidate();
    }
    public void showPoint(){
        isHidePoint = false;
        invalidate();
    }


    public void setPosition(){
        markPointClickPosition = NO_CLICK_EVERY_THING;
    }

    public void addMarkPoint(List<PBDotModel> markPoints) {
        this.markPoints.addAll(markPoints);
        invalidate();
    }

    /**
     * Removes the first entry equal to pointModel under PBDotModel's equals, and redraws only when
     * one was found.
     */
    public void deletePoint(PBDotModel pointModel) {
        if (markPoints.indexOf(pointModel) == -1) return;
        markPoints.remove(pointModel);
        invalidate();
    }
}
