/*
 * Inflates its layout into itself and keeps the pager and the dot row. showSplash attaches the
 * adapter, rebuilds one dot per page, selects the first dot, then moves the selection with each
 * page change. count must equal the adapter's page count for dots and pages to line up.
 */
package com.valravia.weishi.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valravia.weishi.R;

/**
 * Shows the guide pages in a ViewPager with one indicator dot per page.
 */
public class SplashLayout extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout indicator;

    public SplashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_weishi_splash, this, true);
        viewPager = findViewById(R.id.weishi_splash_vp);
        indicator = findViewById(R.id.weishi_splash_indicator_ll);
    }

    public void showSplash(FragmentPagerAdapter adapter, int count) {
        viewPager.setAdapter(adapter);
        // Old dots are removed first so a repeated call does not add a second set.
        indicator.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.weishi_splash_dot_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot on each side gives a full dot's gap between neighbours: a 10 px dot gets
            // 5 px margins and 10 px gaps.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            dot.setBackgroundResource(R.drawable.weishi_splash_dot);
            indicator.addView(dot, params);
        }
        selectDot(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Exactly the dot at position is selected; a position outside the dots leaves none selected.
     */
    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
    }
}
