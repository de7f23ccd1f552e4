/*
 * Shows a mm:ss countdown using four PageTurnViewContainer digits inflated from a big or small
 * layout chosen by teacherStatus. resetLayoutParams and setTeacherStatus rebuild the view: they
 * release the old digits, inflate a layout, set margins relative to the given params, bind the
 * four containers and seed them with the stored seconds. start splits a second count into digits
 * and asks each container to flip. Nothing is inflated until resetLayoutParams has supplied
 * non-null params, and start does nothing before that.
 */
package com.baijiahulian.live.ui.newlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;

public class TimeCountDownView extends FrameLayout {
    /**
     * TEACHER_OUT_ROOM selects the big layout, centred, at 29 sp; any other value selects the
     * small layout, offset left, at 18 sp.
     */
    public static final int TEACHER_IN_ROOM = 1;
    public static final int TEACHER_OUT_ROOM = 2;

    private PageTurnViewContainer minuteTens, minuteOnes, secondTens, secondOnes;
    /**
     * Writing this field directly skips reLayout; setTeacherStatus rebuilds the view.
     */
    public int teacherStatus;

    public TimeCountDownView(@NonNull Context context) {
        super(context);
    }

    public TimeCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCountDownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reference rectangle used to place this view; it stays null until resetLayoutParams is
     * called.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public void resetLayoutParams(@NonNull RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        isInit = false;
        reLayout();
    }

    private boolean isInit = false;
    /**
     * Seconds remaining; it is kept across rebuilds so new digits start from the last value passed
     * to start.
     */
    private long currentNumber = 0;

    private void reLayout() {
        release();
        if (layoutParams != null) {
            removeAllViews();
            // The current layout params are cast to ConstraintLayout.LayoutParams, so the view
            // must already be attached inside a ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) getLayoutParams();
            if (teacherStatus == TEACHER_OUT_ROOM) {
                LayoutInflater.from(getContext()).inflate(R.layout.layout_time_count_down_container_layout_big, this);
                // measure(0, 0) is an UNSPECIFIED measure, which gives the content width. Example:
                // leftMargin 100, width 400 and measured width 160 give 100 + 200 - 80 = 220,
                // which centres the view over the reference.
                this.measure(0, 0);
                layoutParams1.leftMargin = layoutParams.leftMargin + layoutParams.width / 2 - getMeasuredWidth() / 2;
                layoutParams1.topMargin = layoutParams.topMargin;
                layoutParams1.rightMargin = 0;
                layoutParams1.bottomMargin = 0;
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.layout_time_count_down_container_layout_small, this);
                // The small layout sits 10 dp right of the reference's left edge instead of being
                // centred.
                layoutParams1.leftMargin = DisplayUtils.dip2px(getContext(), 10) + layoutParams.leftMargin;
                layoutParams1.topMargin = layoutParams.topMargin;
                layoutParams1.bottomMargin = 0;
                layoutParams1.rightMargin = 0;
            }
            this.setLayoutParams(layoutParams1);
            initViews();
        }
    }

    public void setTeacherStatus(int teacherStatus) {
        this.teacherStatus = teacherStatus;
        isInit = false;
        reLayout();
    }

    private void initViews() {
        minuteTens = findViewById(R.id.live_view_minute_tens);
        minuteOnes = findViewById(R.id.live_view_minute_ones);
        secondTens = findViewById(R.id.live_view_second_tens);
        secondOnes = findViewById(R.id.live_view_second_ones);
        initCountDownData();
        isInit = true;
    }

    private void initCountDownData() {
        // Example: 754 s gives minute 12, so the digits are 1, 2, (75 % 6) = 5 and 4, which reads
        // 12:54. At 100 minutes or more, minute / 10 exceeds 9, so that container shows two
        // characters.
        long minute = currentNumber / 60;
        minuteTens.setCurrentNumber((int) (minute / 10));
        minuteTens.setDuration(700);
        minuteOnes.setCurrentNumber((int) (minute % 10));
        minuteOnes.setDuration(700);
        secondTens.setCurrentNumber((int) ((currentNumber / 10) % 6));
        secondTens.setDuration(700);
        secondOnes.setCurrentNumber((int) ((currentNumber) % 10));
        secondOnes.setDuration(700);
        // Colour and size are only stored on the containers, which pass them to their children on
        // their next layout pass.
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
     * Each container flips only if its digit differs from its last one, so usually only the
     * seconds-ones digit animates.
     */
    public void start(long currentNumber) {
        if (!isInit) {
            return;
        }
        this.currentNumber = currentNumber;
        long minute = currentNumber / 60;
        minuteTens.animatorStart((int) (minute / 10));
        minuteOnes.animatorStart((int) (minute % 10));
        secondTens.animatorStart((int) ((currentNumber / 10) % 6));
        secondOnes.animatorStart((int) ((currentNumber) % 10));
    }

    /**
     * Each field is nulled after release, so repeated calls do nothing, and reLayout can call this
     * before any views exist.
     */
    public void release() {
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
