/*
 * A SeekBar that draws marker dots over its track and reports a tap on a dot separately from a
 * seek. invalidateMarkPoint replaces the markers. onDraw places each dot from its second value and
 * writes a hit range back onto the marker, and onTouchEvent reads those stored ranges to decide
 * whether a short tap hit a dot. The listener installed in the constructor redraws on each
 * progress change and forwards seek events to the external OnMarkPointSeekBarChangeListener. A
 * tapped dot stays enlarged until setClickNothing or a tap elsewhere clears the selection.
 */
package com.dralania.liveback.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.listener.OnMarkPointSeekBarChangeListener;
import com.dralania.liveback.ui.listener.OnPointClickListener;
import com.zenberix.player.bean.CloudMarkPointModel;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveBackPlay的打点View, 继承了seekBar, 在搜寻条上打点
 */
public class MarkPointView extends SeekBar {
    //不点击任何的打点位置
    private static final int NO_CLICK_EVERY_THING = -1;
    //类型为云打点
    public static final String TYPE_OF_CLOUD_MARK = "1";

    //类型为本地打点
    public static final String TYPE_OF_LOCAL_MARK = "0";

    /**
     * The colour of this paint is reset per marker in onDraw by type, so pointColor only shows
     * until a typed marker is drawn.
     */
    private Paint markPaint;
    private Paint stockPaint;

    /**
     * Measured size cached in onLayout. onDraw uses the width to scale dot positions and half the
     * height as their vertical centre, so both are 0 before the first layout.
     */
    private int viewHeight;
    private int viewWidth;

    private int pointColor;
    private float pointStrokeRadius;
    private float pointRadius;
    private boolean isTouchTrack = false;
    private boolean canCheck;
    private int maxProgress;

    private int strokePintColor;
    private int markPaddingLeft;
    private int markPaddingRight;

    /**
     * invalidateMarkPoint copies the caller's items into this list as references. The hit ranges
     * that onDraw writes therefore land on the caller's marker objects too.
     */
    private List<CloudMarkPointModel.MarkPoint> markPoints = new ArrayList<>();
    //打点被点击到的位置
    private int markPointClickPosition = NO_CLICK_EVERY_THING;

    private OnPointClickListener onPointClickListener;
    private OnMarkPointSeekBarChangeListener onMarkPointSeekBarChangeListener;
    /**
     * x of the last ACTION_DOWN in view coordinates. Move and up measure drag distance from it,
     * and the dot lookup uses it rather than the up position.
     */
    float clickX = 0.0f;
    float nowClickX = 0.0f;
    //区分点击与滑动的距离阈值
    private final int SCROLL_SENSITIVE = 10;


    public MarkPointView(Context context) {
        this(context, null);
    }

    public MarkPointView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    public MarkPointView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray markPointViewAttributes = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.MarkPointView, 0, 0);

        // Read with getFloat, so the attributes are plain floats used as pixels, not dimensions;
        // the defaults are 10 and 15.
        pointRadius = markPointViewAttributes.getFloat(R.styleable.MarkPointView_mark_radius, 10.0f);
        pointStrokeRadius = markPointViewAttributes.getFloat(R.styleable.MarkPointView_mark_stroke_radius, 15.0f);
        pointColor = markPointViewAttributes.getColor(R.styleable.MarkPointView_mark_color, this.getResources().getColor(R.color.liveback_orange));
        strokePintColor = markPointViewAttributes.getColor(R.styleable.MarkPointView_mark_stroke_color, this.getResources().getColor(R.color.liveback_white));
        markPaddingLeft = markPointViewAttributes.getInteger(R.styleable.MarkPointView_mark_paddingLeft, 0);
        markPaddingRight = markPointViewAttributes.getInteger(R.styleable.MarkPointView_mark_paddingRight, 0);
        // Horizontal padding is forced to 15 pixels, overriding any XML padding. onDraw offsets
        // and scales dots by these paddings so they line up with the track.
        setPadding(15, this.getPaddingTop(), 15, this.getPaddingBottom());
        //初始化画笔
        initPaint();
        //初始化监听事件
        initListener();
    }

    //设置播放的最大时间
    public void setMarkProgress(int maxProgress) {
        // Also sets the SeekBar max, which onDraw divides by to turn a marker's second into an x
        // offset.
        this.maxProgress = maxProgress;
        this.setMax(maxProgress);
    }

    //测量View的大小
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached here so onDraw has the size without measuring again.
        viewHeight = this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();
        int width = this.getWidth();
        super.onLayout(changed, left, top, right, bottom);
    }

    //初始化画笔
    private void initPaint() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setAlpha(255);
        markPaint.setColor(pointColor);


        stockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stockPaint.setAlpha(255);
        stockPaint.setColor(Color.WHITE);
    }

    public void setOnPointClickListener(OnPointClickListener listener) {
        this.onPointClickListener = listener;
    }

    public void setOnMarkPointSeekBarChangeListener(OnMarkPointSeekBarChangeListener listener) {
        this.onMarkPointSeekBarChangeListener = listener;
    }

    //初始化监听事件
    private void initListener() {
        this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws before forwarding, so the dots are painted again each time the progress
                // changes.
                MarkPointView.this.invalidate();
                if (null != onMarkPointSeekBarChangeListener) {
                    onMarkPointSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (null != onMarkPointSeekBarChangeListener) {
                    onMarkPointSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != onMarkPointSeekBarChangeListener) {
                    onMarkPointSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
                isTouchTrack = true;
            }
        });
    }

    //主要是用来绘制点
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int index = 0; markPoints != null && index < markPoints.size(); index++) {
            //将该点精准地应在播放条对应的位置上
            float nowPosition = (float) (viewWidth - getPaddingLeft() - getPaddingRight()) / getMax() * markPoints.get(index).second;
            // A marker whose type is neither constant keeps whatever colour the paint last had,
            // such as the previous marker's colour.
            if (markPoints.get(index).pointType.equals(TYPE_OF_CLOUD_MARK)) {
                //设置成黄色
                markPaint.setColor(getResources().getColor(R.color.liveback_yellow));

            } else if (markPoints.get(index).pointType.equals(TYPE_OF_LOCAL_MARK)) {
                //设置成蓝色
                markPaint.setColor(getResources().getColor(R.color.liveback_blue_200));
            }

            // The selected dot is drawn at 1.5 times the radius, for example 15 pixels with the
            // default radius of 10.
            if (markPointClickPosition != NO_CLICK_EVERY_THING && markPointClickPosition == index) {
                float clickPointRadius = pointRadius * 1.5f;
                //绘制点
                canvas.drawCircle(getPaddingLeft() + nowPosition, viewHeight / 2, clickPointRadius, markPaint);
            } else {
                canvas.drawCircle(getPaddingLeft() + nowPosition, viewHeight / 2, pointRadius, markPaint);
            }

            //记录每个点的起始、结束位置（x轴的位置）
            markPoints.get(index).startPosition = getPaddingLeft() + nowPosition - (pointRadius * 3);
            // The hit range spans three radii either side of the centre, wider than the dot: a
            // centre of 165 with radius 10 gives 135 to 195. Ranges are refreshed only when onDraw
            // runs, so new markers cannot be hit before the next draw.
            markPoints.get(index).endPosition = getPaddingLeft() + nowPosition + (pointRadius * 3);
        }
    }
    //点击其他时间，其他事件的时候用这个Method
    public void setClickNothing(){
        // Clears the enlarged dot and redraws; meant for touches handled outside this view.
        markPointClickPosition = NO_CLICK_EVERY_THING;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isNeedMove;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //记录按下的位置
                clickX = event.getX();
                // Down is consumed without calling the base SeekBar, so a tap on a dot does not
                // move the progress.
                isNeedMove = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float mX = event.getX();
                // Moves within 10 pixels of the down point are swallowed so a tap does not drag
                // the thumb. Beyond that, the base SeekBar handles the move.
                if (Math.abs(mX - clickX) > SCROLL_SENSITIVE) {
                    isNeedMove = super.onTouchEvent(event);
                    break;
                } else {
                    // 没有在滚动位置让用户点击事件优先执行
                    isNeedMove = true;
                    break;
                }
            }
            case MotionEvent.ACTION_UP:
                // Down at 100 and up at 115 is a drag and goes to the base SeekBar; up at 105 is
                // treated as a tap.
                float nowRawX = event.getX();
                //如果滑动距离太大, 就要让其调用自己的逻辑, 根据手指放开的时候的X坐标,移动到响应位置
                if (Math.abs(clickX - nowRawX) > SCROLL_SENSITIVE) {
                    isNeedMove = super.onTouchEvent(event);
                    break;
                }

                //找到当前点的位置
                int index = findPointPosition(clickX);
                //找到我们要设置的位置, 并进行刷新, 在onDraw()方法中, 判断对应Point位置,相应地放大
                markPointClickPosition = index;

                //没找到点击的那个地方就判断其是否需要移动播放点
                if (index == NO_CLICK_EVERY_THING) {
                    // A tap that hits no dot has already cleared the selection above. It then goes
                    // to the base SeekBar, which handles it as a normal seek touch.
                    isNeedMove = super.onTouchEvent(event);
                    break;
                }

                //回调打点的点击事件
                if (null != onPointClickListener) {
                    // The listener receives the marker index, the finger's raw screen x and the
                    // marker itself.
                    onPointClickListener.click(index, event.getRawX(), markPoints.get(index));
                }
                // Redraws so the tapped dot is enlarged.
                invalidate();
                isNeedMove = true;
                break;
            default:
                // Other actions, such as cancel, are consumed without reaching the base SeekBar.
                isNeedMove = true;
                break;
        }
        return isNeedMove;
    }

    //通过点击X坐标来寻找目标打点点击的位置(从最后开始向前遍历)
    private int findPointPosition(float clickX) {
        if (null != markPoints) {
            // Searching from the end means that where neighbouring hit ranges overlap, the later
            // marker in the list wins.
            for (int i = markPoints.size() - 1; i >= 0; i--) {
                if (clickX >= markPoints.get(i).startPosition) {
                    if (clickX <= markPoints.get(i).endPosition) {
                        //这个就是点击中的打点位置
                        return i;
                    }
                }
            }
        }
        return NO_CLICK_EVERY_THING;
    }

    //设置打点数据, 替换原有的打点
    public void invalidateMarkPoint(List<CloudMarkPointModel.MarkPoint> cloudMarkPoints) {
        // Replaces the contents rather than the list. A null argument throws from addAll.
        if (null != markPoints) {
            markPoints.clear();
            markPoints.addAll(cloudMarkPoints);
        }
        // The stored selection index is not reset, so it now refers to whatever marker sits at
        // that index in the new list.
        invalidate();
        canCheck = true;
    }


}
