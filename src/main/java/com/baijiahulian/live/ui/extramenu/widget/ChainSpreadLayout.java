/*
 * After ConstraintLayout's normal pass, moves the visible AppCompatImageView children so they
 * spread evenly across the width, with a 20dp inset at each end. This only happens when at least
 * three of them are visible. Every other non-gone child is centred horizontally over the view its
 * leftToLeft constraint names. That anchor's left is read as it currently stands, so an anchor
 * must come earlier in child order to have already been moved. Vertical positions from the
 * constraint pass are kept.
 */
package com.baijiahulian.live.ui.extramenu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baijiahulian.live.ui.utils.DisplayUtils;

public class ChainSpreadLayout extends ConstraintLayout {

    /**
     * Field initializers run after the super constructor, so getContext() is already set here;
     * both end insets are 20dp converted to pixels.
     */
    private final int firstChildLeftMragin = DisplayUtils.dip2px(getContext(),20f);
    private final int endChildRightMragin = DisplayUtils.dip2px(getContext(),20f);

    public ChainSpreadLayout(Context context) {
        super(context);
    }

    public ChainSpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChainSpreadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The constraint pass runs first so each child already has a top, which the loops below
        // keep.
        super.onLayout(changed, left, top, right, bottom);
        int c = getChildCount();
        int count = 0;
        int width = 0;
        for (int i = 0;i < c;i++){
            if ((getChildAt(i) instanceof AppCompatImageView) && getChildAt(i).getVisibility() == VISIBLE){
                width += getChildAt(i).getMeasuredWidth();
                count++;
            }
        }
        if (count >= 3){
            // The leftover width is split into count-1 equal gaps. For example, a 1000px width,
            // three 100px images and two 40px insets give (1000-300-80)/2 = 310px per gap. Integer
            // division drops any remainder at the right end.
            int margin = (getWidth() - width - firstChildLeftMragin - endChildRightMragin) / (count - 1);
            int offset = firstChildLeftMragin;
            for (int i = 0;i < c;i++){
                View imageView = getChildAt(i);
                // Gone children of any type are skipped, and so are images that are invisible,
                // matching the counting loop above.
                if (imageView.getVisibility() == GONE
                        || (imageView instanceof AppCompatImageView && imageView.getVisibility() != VISIBLE)){
                    continue;
                }
                if (imageView instanceof AppCompatImageView){
                    int imageTop = imageView.getTop();
                    imageView.layout(offset,imageTop,
                            offset + imageView.getMeasuredWidth(),imageTop + imageView.getMeasuredHeight());
                    // The next image starts after this one's measured width plus the shared gap.
                    offset = offset + getChildAt(i).getMeasuredWidth() + margin;
                }else {
                    ConstraintLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                    // The anchor is the view whose id is in this child's leftToLeft constraint.
                    View view = findViewById(layoutParams.leftToLeft);
                    int viewWidthDifference = view.getMeasuredWidth() - imageView.getMeasuredWidth();
                    // This centres the child on its anchor. For example, an anchor 100px wide at
                    // left 50 with a 60px child gives a difference of 40 and a left of 70; a 140px
                    // child gives -40 and a left of 30.
                    int viewLeft = viewWidthDifference > 0 ? view.getLeft() + viewWidthDifference / 2 :
                            view.getLeft() - Math.abs(viewWidthDifference) / 2;
                    int viewTop = imageView.getTop();
                    imageView.layout(viewLeft,viewTop,
                            viewLeft + imageView.getMeasuredWidth(),viewTop + imageView.getMeasuredHeight());
                }
            }
        }
    }
}
