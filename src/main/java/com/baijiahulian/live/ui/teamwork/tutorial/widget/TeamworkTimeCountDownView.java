/*
 * Shows a time in seconds as four flip digits, minutes then seconds, each held by a
 * PageTurnViewContainer. The view starts GONE and has no digits until setTeacherStatus inflates
 * the big or small layout, positions itself in its FrameLayout parent, finds the four containers
 * and seeds them from currentNumber. After that, start splits a new time into digits and passes
 * each one to its container, which flips only when that digit changed; calls to start before
 * setTeacherStatus are ignored.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class TeamworkTimeCountDownView extends FrameLayout {
    public final static int TEACHER_IN_ROOM = 1;  //教师在签内
    public final static int TEACHER_OUT_ROOM = 2; //教师不在签内

    public int teacherStatus;
    private boolean isInit = false;

    private com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer minuteTens;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer minuteOnes;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer secondOnes;
    private com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer secondTens;

    /**
     * Last time given to start, in seconds; a later relayout seeds the new digits from it.
     */
    private long currentNumber = 0;

    public TeamworkTimeCountDownView(Context context) {
        super(context);
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    public TeamworkTimeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    public TeamworkTimeCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    /**
     * 根据老师是否在签内重新布局
     */
    private void reLayout() {
        // The old containers are cancelled and released before their views are removed and the
        // other layout is inflated.
        release();
        removeAllViews();
        // The cast needs a FrameLayout parent with params already set, so this view must be
        // attached before setTeacherStatus is called.
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if (teacherStatus == TEACHER_OUT_ROOM) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_time_count_down_container_layout_big, this);
            // Both specs being 0 means UNSPECIFIED, so the measured width is the natural width of
            // the inflated content.
            measure(0, 0);
            // 水平居中
            params.leftMargin = (((FrameLayout) getParent()).getWidth() / 2 - getMeasuredWidth() /2 );
            params.topMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
        } else { // TEACHER IN ROOM
            LayoutInflater.from(getContext()).inflate(R.layout.layout_time_count_down_container_layout_small, this);
            params.leftMargin = DisplayUtils.dip2px(getContext(), 3);
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.rightMargin = 0;
        }
        setLayoutParams(params);
        initViews();
    }

    public void setTeacherStatus(int status) {
        teacherStatus = status;
        // Cleared while the layout is rebuilt, and set again once initViews has found the new
        // containers.
        isInit = false;
        reLayout();
    }

    private void initViews() {
        minuteTens = (com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer) findViewById(R.id.live_view_minute_tens);
        minuteOnes = (com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer) findViewById(R.id.live_view_minute_ones);
        secondTens = (com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer) findViewById(R.id.live_view_second_tens);
        secondOnes = (com.baijiahulian.live.ui.newlive.widget.PageTurnViewContainer) findViewById(R.id.live_view_second_ones);
        initCountDownData();
        isInit = true;
    }

    private void initCountDownData() {
        // Example: 754 s gives 12 minutes, so digits 1 and 2, and seconds of 75 % 6 = 3 and 754 %
        // 10 = 4, which reads 12:34; from 6000 s on, the minute tens value exceeds 9.
        long numberBE = currentNumber;
        // 取分钟
        long splitMinute = numberBE / 60;
        // setCurrentNumber fills both stored values of each container, so a start with the same
        // time flips nothing.
        minuteTens.setCurrentNumber((int) (splitMinute / 10));
        minuteTens.setDuration(700);
        minuteOnes.setCurrentNumber((int) (splitMinute % 10));
        minuteOnes.setDuration(700);
        // 取秒
        secondTens.setCurrentNumber((int) ((numberBE / 10) % 6));
        secondTens.setDuration(700);
        secondOnes.setCurrentNumber((int) (numberBE % 10));
        secondOnes.setDuration(700);
        // Only the size differs between the layouts, 29 for the big one and 18 for the small one;
        // the colour is the same in both.
        if (teacherStatus == TEACHER_OUT_ROOM) {
            minuteTens.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            minuteTens.setTextSize(29);
            minuteOnes.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            minuteOnes.setTextSize(29);
            secondTens.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            secondTens.setTextSize(29);
            secondOnes.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            secondOnes.setTextSize(29);
        } else {
            minuteTens.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            minuteTens.setTextSize(18);
            minuteOnes.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            minuteOnes.setTextSize(18);
            secondTens.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            secondTens.setTextSize(18);
            secondOnes.setTextColor(getResources().getColor(R.color.live_room_time_count_down));
            secondOnes.setTextSize(18);
        }
    }

    /**
     *  开始播放动画
     */
    public void start(long number) {
        if (!isInit) { //未初始化
            return;
        }
        // Kept so that a later setTeacherStatus rebuilds the digits at this time.
        currentNumber = number;
        // 取分钟
        long splitMinute = number / 60;
        // Uses the same split as initCountDownData; each container compares against its own last
        // digit, so going from 12:39 to 12:40 flips only the two second digits.
        minuteTens.animatorStart((int) (splitMinute / 10));
        minuteOnes.animatorStart((int) (splitMinute % 10));
        // 取秒
        secondTens.animatorStart((int) ((number / 10) % 6));
        secondOnes.animatorStart((int) (number % 10));
    }

    public void release() {
        // Fields are set to null so a repeated release skips containers that were already
        // released.
        if (minuteTens != null) {
            minuteTens.release();
            minuteTens = null;
        }
        if (minuteOnes != null) {
            minuteOnes.release();
            minuteOnes = null;
        }
        if (secondTens != null) {
            secondTens.release();
            secondTens = null;
        }
        if (secondOnes != null) {
            secondOnes.release();
            secondOnes = null;
        }
    }
}
