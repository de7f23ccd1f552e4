/*
 * Inflates the playback control layout into this LinearLayout and decides, per gesture, whether to
 * take touches from its children. With interception switched off through setIsIntercept(false), a
 * gesture whose down point lies in the right quarter of the screen is taken on both down and move.
 * Other gestures, and every gesture while interception is on, get the default LinearLayout
 * behaviour. An up event is never intercepted.
 */
package com.dralania.liveback.ui.view;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dralania.liveback.ui.R;

/**
 * 这个类就是为了拦截事件
 */

public class LiveBackControlView extends LinearLayout {

    /**
     * Raw screen x of the last ACTION_DOWN. The move branch reuses it, so the decision depends on
     * where the gesture began, not where the finger is now.
     */
    int startX = 0;
    private boolean shouldIntercept = true;
    private Context context;

    public LiveBackControlView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LiveBackControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LiveBackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setIsIntercept(boolean isIntercept) {
        shouldIntercept = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getRawX();
                // Integer division: on a screen 1080 pixels wide, 1080 / 4 * 3 = 810, so a down at
                // raw x 900 is taken and one at 800 is not. Raw x is used because the threshold is
                // measured against the screen, not this view.
                if (startX > getScreenWidth() / 4 * 3 && !shouldIntercept) {
                    b = true;
                    break;
                }
                b = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startX > getScreenWidth() / 4 * 3 && !shouldIntercept) {
                    b = true;
                    break;
                }
                b = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                // Returning false on up leaves the children able to finish handling the gesture.
                b = false;
                break;
            default:
                b = super.onInterceptTouchEvent(ev);
                break;
        }
        return b;
    }

    private int getScreenWidth() {

        // Looks up the default display's width on every call, so each touch check uses the current
        // value.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_liveback_control, this);
    }
}
