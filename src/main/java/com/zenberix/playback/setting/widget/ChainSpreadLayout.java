/*
 * ConstraintLayout that, after its normal constraint pass, moves its visible image views into an
 * evenly spaced horizontal row between fixed side margins. It then centers each other non-gone
 * child horizontally on the view its left edge is constrained to. The extra layout runs only when
 * at least three visible AppCompatImageView children exist; otherwise the positions from the
 * constraint pass stand unchanged.
 */
package com.zenberix.playback.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;

public class ChainSpreadLayout extends ConstraintLayout {
    /**
     * Both side margins are converted once from 20dp to pixels when the view is created.
     */
    private final int firstChildLeftMragin = DisplayUtils.dip2px(getContext(), 20);
    private final int endChildRightMragin = DisplayUtils.dip2px(getContext(), 20);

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
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        int cntImageViewNum=0;
        int cntleft = 0;
        for (int i = 0; i < childCount; i++) {
            // First pass: sum the measured widths of the visible image views and count them.
            if (getChildAt(i) instanceof AppCompatImageView && getChildAt(i).getVisibility()== View.VISIBLE) {
                cntleft += getChildAt(i).getMeasuredWidth();
                cntImageViewNum+=1;
            }
        }
        if (cntImageViewNum >= 3){
            int totalLeft = getWidth() - cntleft - firstChildLeftMragin - endChildRightMragin;
            // Spare width is shared equally among the gaps between images. For example, width
            // 1000, three 100-wide images and 40+40 margins leave 620, giving a gap of 310.
            int margin = totalLeft / (cntImageViewNum - 1);
            int imageViewIter = firstChildLeftMragin;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Gone children and image views that are not visible are skipped; an invisible
                // non-image view is still repositioned.
                if (child.getVisibility() == View.GONE || (child instanceof AppCompatImageView && child.getVisibility() != View.VISIBLE)) {
                    continue;
                }
                if (child instanceof AppCompatImageView) {
                    int t = child.getTop();
                    // Only the horizontal placement changes; the top from the constraint pass is
                    // kept.
                    child.layout(imageViewIter, t, imageViewIter + child.getMeasuredWidth(), t + child.getMeasuredHeight());
                    imageViewIter += margin;
                    imageViewIter += getChildAt(i).getMeasuredWidth();
                }
                //other views are centered horizontally on the view they are anchored to
                else {
                    ConstraintLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // The anchor is the view named by the child's leftToLeft constraint, read with
                    // its current left. An anchor earlier in child order has therefore already
                    // been moved.
                    View leftHelper = findViewById(lp.leftToLeft);
                    int diff = leftHelper.getMeasuredWidth() - child.getMeasuredWidth();
                    int leftPos = 0;
                    // For example, an anchor 100 wide and a child 60 wide give diff 40, so left is
                    // the anchor's left plus 20. A child 140 wide gives diff -40, so left is the
                    // anchor's left minus 20.
                    if (diff > 0) {
                        leftPos = leftHelper.getLeft() + diff / 2;
                    } else {
                        leftPos = leftHelper.getLeft() - Math.abs(diff) / 2;
                    }
                    int t = child.getTop();
                    child.layout(leftPos, t, leftPos + child.getMeasuredWidth(),
                            t + child.getMeasuredHeight());
                }
            }
        }
    }
}
