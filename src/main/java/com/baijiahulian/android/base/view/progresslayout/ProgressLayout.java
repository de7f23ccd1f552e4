/*
 * Switches between showing its own children and showing one centered overlay. The overlay is a
 * progress bar for loading, or a block of image, title, text and optional button for empty and
 * error states. The overlay views are built the first time a non-content state is requested and
 * stay as the last children. Each show call first hides the content or overlays, then shows one.
 */
package com.baijiahulian.android.base.view.progresslayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows its content, or instead of it a loading, empty or error state. Children whose id is in
 * the skip list keep their visibility.
 */
public class ProgressLayout extends RelativeLayout {
    /**
     * Created together with mStateView in ensureStateViews, so null here means none of the state
     * views exist yet.
     */
    private ProgressBar mLoadingView;
    private LinearLayout mStateView;
    private ImageView mStateImage;
    private TextView mStateTitle;
    private TextView mStateContent;
    private Button mStateButton;

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets every content child to VISIBLE, including ones hidden in the layout, except children
     * whose ids are in the skip list.
     */
    public void showContent(List<Integer> skipIds) {
        setContentVisible(true, skipIds);
        hideStates();
    }

    public void showLoading(List<Integer> skipIds) {
        setContentVisible(false, skipIds);
        hideStates();
        ensureStateViews();
        mLoadingView.setVisibility(VISIBLE);
    }

    public void showEmpty(Drawable drawable, String title, String content, List<Integer> skipIds) {
        showState(drawable, title, content, null, null, skipIds);
    }

    public void showError(Drawable drawable, String title, String content, String buttonText,
                          OnClickListener buttonClickListener, List<Integer> skipIds) {
        showState(drawable, title, content, buttonText, buttonClickListener, skipIds);
    }

    private void showState(Drawable drawable, String title, String content, String buttonText,
                           OnClickListener buttonClickListener, List<Integer> skipIds) {
        setContentVisible(false, skipIds);
        hideStates();
        ensureStateViews();
        mStateImage.setImageDrawable(drawable);
        // A null drawable hides the image instead of leaving an empty slot.
        mStateImage.setVisibility(drawable == null ? GONE : VISIBLE);
        mStateTitle.setText(title);
        mStateContent.setText(content);
        mStateButton.setText(buttonText);
        mStateButton.setOnClickListener(buttonClickListener);
        // The button shows only with a listener, so showEmpty never shows it, whatever text it was
        // given.
        mStateButton.setVisibility(buttonClickListener == null ? GONE : VISIBLE);
        mStateView.setVisibility(VISIBLE);
    }

    private void setContentVisible(boolean visible, List<Integer> skipIds) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mLoadingView || child == mStateView
                    || (skipIds != null && skipIds.contains(child.getId()))) {
                continue;
            }
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void hideStates() {
        // Checking one view is enough since both state views are made together; before that there
        // is nothing to hide.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
            mStateView.setVisibility(GONE);
        }
    }

    private void ensureStateViews() {
        if (mLoadingView != null) {
            return;
        }
        Context context = getContext();
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(GONE);
        // Added after the content and centered, so it draws above any content the skip list left
        // visible.
        addView(mLoadingView, center);

        mStateView = new LinearLayout(context);
        mStateView.setOrientation(LinearLayout.VERTICAL);
        mStateView.setGravity(Gravity.CENTER_HORIZONTAL);
        mStateImage = new ImageView(context);
        mStateTitle = new TextView(context);
        mStateContent = new TextView(context);
        mStateButton = new Button(context);
        mStateView.addView(mStateImage);
        mStateView.addView(mStateTitle);
        mStateView.addView(mStateContent);
        mStateView.addView(mStateButton);
        mStateView.setVisibility(GONE);
        LayoutParams stateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stateParams.addRule(CENTER_IN_PARENT);
        addView(mStateView, stateParams);
    }
}
