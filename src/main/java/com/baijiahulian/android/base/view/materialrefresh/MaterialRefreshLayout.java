/*
 * Watches vertical drags over its first non-progress child and takes over the gesture only when
 * that child cannot scroll further in the drag's direction. On release, it starts a refresh or a
 * load-more if the finger moved far enough. A started action shows a progress bar and blocks new
 * pulls until the matching finish call hides the bar and calls onFinish.
 */
package com.baijiahulian.android.base.view.materialrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around one scrolling child: pulling down at its top starts a refresh, pulling
 * up at its end a load-more; a progress circle shows until finishRefresh / finishRefreshLoadMore.
 */
public class MaterialRefreshLayout extends FrameLayout {
    /**
     * Distance in dp a finger must travel between down and up; at density 3 that is 192 px.
     */
    private static final int TRIGGER_DISTANCE_DP = 64;

    private MaterialRefreshListener mListener;
    private boolean mRefreshEnable = true;
    /**
     * While either flag is set, touch handling goes to FrameLayout, so a second pull cannot start
     * before finishRefresh or finishRefreshLoadMore.
     */
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private ProgressBar mHeaderProgress;
    private ProgressBar mFooterProgress;
    /**
     * Shared by both touch methods: it is set on ACTION_DOWN by whichever method sees it, then
     * used to compute dy.
     */
    private float mDownY;
    private final int mTouchSlop;
    private final float mTriggerDistance;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void finishRefresh() {
        // The guard makes a repeated call, or one with no refresh running, do nothing, so onFinish
        // fires once per refresh.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(GONE);
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    }

    public void finishRefreshLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            mFooterProgress.setVisibility(GONE);
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so getTarget finds the first inflated child; the bars
        // exist only once the layout has been inflated.
        mHeaderProgress = addProgress(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mFooterProgress = addProgress(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addProgress(int gravity) {
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        // A 40 dp square with a quarter of that as top and bottom margin; at density 2 that is 80
        // px with 20 px margins.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.topMargin = params.bottomMargin = size / 4;
        addView(progressBar, params);
        return progressBar;
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderProgress && child != mFooterProgress) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!mRefreshEnable || mRefreshing || mLoadingMore || target == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Only a downward drag past the touch slop with the child already at its top, or
                // an upward drag with it at its end, is stolen; all other drags stay with the
                // child so it can scroll.
                if (dy > mTouchSlop && !target.canScrollVertically(-1)) {
                    return true;
                }
                if (dy < -mTouchSlop && !target.canScrollVertically(1)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRefreshEnable || mRefreshing || mLoadingMore) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Returning true keeps the rest of the gesture here when no child consumed the
                // down; then only the distance at release decides, whatever the child's scroll
                // position.
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                // Moving down by at least the trigger distance refreshes, and moving up by at
                // least it loads more; shorter moves start nothing and show no bar.
                if (dy >= mTriggerDistance) {
                    mRefreshing = true;
                    mHeaderProgress.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (-dy >= mTriggerDistance) {
                    mLoadingMore = true;
                    mFooterProgress.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onRefreshLoadMore(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
