/*
 * Lays out video children in a two-column grid sized from the parent's measure specs, placing at
 * most mMaxItem of them. onMeasure derives one cell width and height from the child count, and
 * onLayout places children by count: one fills the view, two share a vertically centered row,
 * three put the third centered on a second row, and more fill rows left to right. Other methods
 * set child layout params by count and find VideoRenderView children by their KEY_VIEW_TAG tag to
 * hide a loading view or remove the child.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class VideoGridView extends LinearLayout {

    private int mHorizontalSpace = 0;
    private int mVerticalSpace = 0;
    private int mMaxItem = 9;
    private int mSpan = 2;

    private int itemWidth;
    private int itemHeight;
    private int groupWidth;
    private int groupHeight;

    private boolean isSquare;

    private LinearLayout.LayoutParams littleParams;
    private LinearLayout.LayoutParams bigParams;

    public VideoGridView(Context context) {
        this(context, null);
    }

    public VideoGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
        mHorizontalSpace = (int) t.getDimension(R.styleable.GridLayout_gridHorizontalSpace, mHorizontalSpace);
        // Vertical spacing reads the same gridHorizontalSpace attribute, so both gaps take one
        // value.
        mVerticalSpace = (int) t.getDimension(R.styleable.GridLayout_gridHorizontalSpace, mVerticalSpace);
        mMaxItem = t.getInteger(R.styleable.GridLayout_gridMaxItem, mMaxItem);
        isSquare = t.getBoolean(R.styleable.GridLayout_gridIsSqaure, false);
        t.recycle();
        littleParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 90), DisplayUtils.dip2px(getContext(), 68));
        bigParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 180), DisplayUtils.dip2px(getContext(), 136));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        groupWidth = MeasureSpec.getSize(widthMeasureSpec);
        groupHeight = MeasureSpec.getSize(heightMeasureSpec);
        int columns = getChildCount();
        // Two columns share the inner width less one gap: 400 px, no padding and a 10 px gap give
        // (400 - 10) / 2 = 195 px.
        itemWidth = (groupWidth - getPaddingLeft() - getPaddingRight() - mHorizontalSpace * (mSpan - 1)) / mSpan;
        int rows;
        // Rows come from the count capped at mMaxItem, rounded up over two columns: 5 children
        // give (5 + 1) / 2 = 3 rows.
        if (columns == 1)
            rows = 1;
        else rows = Math.max(2, (Math.min(columns, mMaxItem) + mSpan - 1) / mSpan);
        // There are at least two rows for any count other than one. Height 300 with a 10 px space
        // and two rows gives (300 - 10) / 2 = 145 px.
        itemHeight = (groupHeight - getPaddingBottom() - getPaddingTop() - mHorizontalSpace * (rows - 1)) / rows;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children beyond mMaxItem are never laid out.
        int columns = Math.min(getChildCount(), mMaxItem);
        if (columns <= 0)
            return;
        int itemL = getPaddingLeft();
        int itemT = getPaddingTop();
        int i = 0;
        // A single child takes the full measured size from the padding origin, ignoring the cell
        // sizes.
        if (columns == 1) {
            View view = getChildAt(0);
            view.layout(itemL, itemT, itemL + groupWidth, itemT + groupHeight);

        } else if (columns == 2) {
            // Two children share one vertically centered row: height 300 px with 145 px cells
            // gives a 77 px offset.
            float offsetY = (float) (groupHeight - itemHeight) / 2.0f;
            itemT += (int) offsetY;
            for (; i < columns; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == GONE)
                    continue;
                view.layout(itemL, itemT, itemL + itemWidth, itemT + itemHeight);
                itemL += itemWidth + mHorizontalSpace;
                if ((i + 1) % mSpan == 0) {
                    itemL = getPaddingLeft();
                    itemT += itemHeight + mVerticalSpace;
                }
            }

        } else if (columns == 3) {
            // The first two fill the top row; reaching the second moves itemT down one row for the
            // third.
            for (; i < 2; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == GONE)
                    continue;
                view.layout(itemL, itemT, itemL + itemWidth, itemT + itemHeight);
                itemL += itemWidth + mHorizontalSpace;
                if ((i + 1) % mSpan == 0) {
                    itemL = getPaddingLeft();
                    itemT += itemHeight + mVerticalSpace;
                }
            }
            // the third item is centered horizontally on its own row
            int offsetX = (int) ((float) (groupWidth - itemWidth) / 2.0f);
            // The offset uses the full group width: 400 px with 195 px cells puts the third child
            // at x = 102.
            View view = getChildAt(2);
            view.layout(offsetX, itemT, itemWidth + offsetX, itemT + itemHeight);

        } else {
            for (; i < columns; i++) {
                View view = getChildAt(i);
                // GONE children are skipped and take no cell.
                if (view.getVisibility() == GONE)
                    continue;
                view.layout(itemL, itemT, itemL + itemWidth, itemT + itemHeight);
                itemL += itemWidth + mHorizontalSpace;
                if ((i + 1) % mSpan == 0) {
                    itemL = getPaddingLeft();
                    itemT += itemHeight + mVerticalSpace;
                }
            }
        }
    }

    /**
     * One child gets 180 x 136 dp params, any other count 90 x 68 dp; onLayout still sizes
     * children from its own cell values.
     */
    public void resetChildParams() {
        //处理布局
        if (getChildCount() == 1) {
            getChildAt(0).setLayoutParams(bigParams);
        } else {
            for (int i = 0; i < this.getChildCount(); i++) {
                getChildAt(i).setLayoutParams(littleParams);
            }
        }
    }

    /**
     * Hides the loading view of each VideoRenderView whose KEY_VIEW_TAG tag equals tag; every such
     * child needs that tag, or equals is called on null.
     */
    public void notifyCover(String tag) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View item = this.getChildAt(i);
            if (item instanceof VideoRenderView) {
                if (item.getTag(VideoSpeakFragment.KEY_VIEW_TAG).equals(tag)) {
                    View view = ((VideoRenderView) item).getLoadingView();
                    view.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(view, GONE);
                }
            }
        }
    }

    /**
     * Removing at i shifts later children down, so the child right after a removed one is not
     * checked in this pass; with unique tags at most one child goes.
     */
    public void removeRecordView(String tag) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View item = this.getChildAt(i);
            if (item instanceof VideoRenderView) {
                if (item.getTag(VideoSpeakFragment.KEY_VIEW_TAG).equals(tag)) {
                    this.removeViewAt(i);
                }
            }
        }
    }

}
