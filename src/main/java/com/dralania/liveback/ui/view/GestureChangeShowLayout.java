/*
 * Shows a short-lived overlay while a swipe changes a value, with a centre icon and either a
 * progress bar or a "position/total" text. The overlay starts hidden after inflating its layout.
 * Callers set the icon, pick one of the two indicators, feed it a progress value or a time text,
 * then call show(). Each show() replaces the pending hide with a new one, so repeated calls keep
 * the overlay up until duration milliseconds after the last call.
 */
package com.dralania.liveback.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.liveback.ui.R;

/**
 * 用这个layout来演示划屏更改音量，亮度，进度
 */

public class GestureChangeShowLayout extends RelativeLayout {


    //展示的内容图标
    private ImageView iv_center;

    //设置时长
    private TextView controlDuration;

    //设置进度
    private WSeekBar pb;

    private static final String TAG = "gesturetest";

    //持续显示的时长
    private int duration = 1000;

    private HideRunnable mHideRunnable;

    public GestureChangeShowLayout(Context context) {
        super(context);
        init(context);
    }

    public GestureChangeShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_liveback_gesture_change, this);
        iv_center = findViewById(R.id.iv_center);
        controlDuration = findViewById(R.id.layout_liveback_gesture_change_duration);
        pb = findViewById(R.id.layout_liveback_gesture_change_pb);
        mHideRunnable = new HideRunnable();
        // Starts hidden, so nothing appears until the first show() call.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Dropping the earlier hide first stops an old timer from hiding the overlay in the middle
        // of a later swipe.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, duration);
    }

    //显示pb，隐藏时长
    public void setPBVisibility() {
        pb.setVisibility(VISIBLE);
        controlDuration.setVisibility(GONE);
    }

    //显示时长，隐藏pb
    public void setDurationVisiBility() {
        pb.setVisibility(GONE);
        controlDuration.setVisibility(VISIBLE);
    }

    public void setProgress(int progress) {
        pb.setProgress(progress);
        Log.d(TAG, "setProgress: " + progress);
    }

    //设置时长
    public void setControalDuration(String currentPos, String allDuration) {
        // For example, ("01:20", "45:00") shows 01:20/45:00.
        controlDuration.setText(String.format("%s/%s", currentPos, allDuration));
    }

    //设置持续时间
    public void setDuration(int duration) {
        // Only affects show() calls made after this; a hide that is already posted keeps its old
        // delay.
        this.duration = duration;
    }

    public void setImageResource(int resId) {
        iv_center.setImageResource(resId);
    }

    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            // Hides the whole overlay, not just the indicator that was visible.
            GestureChangeShowLayout.this.setVisibility(GONE);
        }
    }

}
