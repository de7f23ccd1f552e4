/*
 * Measures the drawer layout with exact width and height whatever mode its parent passes:
 * onMeasure keeps only each spec's size and reissues it as EXACTLY.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class AutoExitDrawerLayout extends DrawerLayout {
    public AutoExitDrawerLayout(Context context) {
        super(context);
    }

    public AutoExitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoExitDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example an AT_MOST spec of 1080 px becomes EXACTLY 1080 px, and an UNSPECIFIED spec
        // becomes EXACTLY at whatever size it carried.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        );
    }
}
