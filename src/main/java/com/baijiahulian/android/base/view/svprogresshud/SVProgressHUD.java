/*
 * Builds once a full-size frame holding a centered white rounded box with an image, a spinner, a
 * horizontal progress bar and a text. Each show call attaches that frame to the given view group
 * with only one of the three indicators visible. Success and error calls queue an automatic
 * dismiss. dismiss fades the frame out and then detaches it, while dismissImmediately detaches it
 * at once. Only one parent holds the frame at a time, because every show first detaches it.
 */
package com.baijiahulian.android.base.view.svprogresshud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.android.base.R;

/**
 * A box with an icon or a progress and a status text over a mask, laid on a given view group.
 * Success and error boxes close by themselves after a moment.
 */
public class SVProgressHUD {
    /**
     * Milliseconds a success or error box stays before fading out.
     */
    private static final long DISMISS_DELAY = 1500;
    private static final long FADE_DURATION = 200;

    public enum SVProgressHUDMaskType {
        /**
         * Black translucent mask; a tap on it closes the box.
         */
        BlackCancel
    }

    private final Context mContext;
    /**
     * Clickable so taps on the frame are consumed instead of reaching views under it; isShowing
     * means this frame currently has a parent.
     */
    private final FrameLayout mRootView;
    private final ImageView mStatusImage;
    private final ProgressBar mSpinner;
    private final ProgressBar mProgressBar;
    private final TextView mStatusText;
    /**
     * The group the frame was last added to, kept so it can be removed later; null once removed.
     */
    private ViewGroup mParent;

    /**
     * One shared instance, so removeCallbacks can cancel any pending automatic dismiss.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SVProgressHUD(Context context) {
        mContext = context;
        mRootView = new FrameLayout(context);
        mRootView.setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(16);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        box.setBackground(background);

        mStatusImage = new ImageView(context);
        mSpinner = new ProgressBar(context);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mStatusText = new TextView(context);
        mStatusText.setTextColor(Color.BLACK);
        mStatusText.setGravity(Gravity.CENTER);
        box.addView(mStatusImage);
        box.addView(mSpinner);
        box.addView(mProgressBar, new LinearLayout.LayoutParams(dp(120), ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(mStatusText);
        mRootView.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean isShowing() {
        return mRootView.getParent() != null;
    }

    public void showInViewWithStatus(ViewGroup parent, String status, SVProgressHUDMaskType maskType) {
        show(parent, status, maskType, 0, mSpinner);
    }

    public void showInViewWithProgress(ViewGroup parent, String status, SVProgressHUDMaskType maskType) {
        show(parent, status, maskType, 0, mProgressBar);
    }

    public void showSuccessInViewWithStatus(ViewGroup parent, String status, SVProgressHUDMaskType maskType) {
        show(parent, status, maskType, R.drawable.ic_svstatus_success, mStatusImage);
        // Posted after show, whose dismissImmediately has already dropped any earlier pending
        // dismiss, so the 1500 ms count starts anew.
        mRootView.postDelayed(mDismissRunnable, DISMISS_DELAY);
    }

    public void showErrorInViewWithStatus(ViewGroup parent, String status, SVProgressHUDMaskType maskType) {
        show(parent, status, maskType, R.drawable.ic_svstatus_error, mStatusImage);
        mRootView.postDelayed(mDismissRunnable, DISMISS_DELAY);
    }

    public void setText(String text) {
        mStatusText.setText(text);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void dismiss() {
        mRootView.removeCallbacks(mDismissRunnable);
        if (!isShowing()) {
            return;
        }
        mRootView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismissImmediately();
            }
        }).start();
    }

    public void dismissImmediately() {
        mRootView.removeCallbacks(mDismissRunnable);
        // Stops a running fade, so its end action does not detach a frame that is being shown
        // again.
        mRootView.animate().cancel();
        if (mParent != null) {
            mParent.removeView(mRootView);
            mParent = null;
        }
    }

    private void show(ViewGroup parent, String status, SVProgressHUDMaskType maskType, int iconId, View shown) {
        dismissImmediately();
        mStatusImage.setVisibility(shown == mStatusImage ? View.VISIBLE : View.GONE);
        mSpinner.setVisibility(shown == mSpinner ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(shown == mProgressBar ? View.VISIBLE : View.GONE);
        // An icon id of 0 leaves the image as it was; that happens only with the spinner or
        // progress bar, when the image is hidden.
        if (iconId != 0) {
            mStatusImage.setImageResource(iconId);
        }
        mStatusText.setText(status);
        // The 0x66 alpha over black dims the parent. Once set, the mask and its tap-to-close
        // listener remain for later calls, since no other branch resets them.
        if (maskType == SVProgressHUDMaskType.BlackCancel) {
            mRootView.setBackgroundColor(0x66000000);
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Undoes the zero alpha that a previous fade-out left.
        mRootView.setAlpha(1f);
        mParent = parent;
        parent.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // For example, dp(16) at density 2 gives 32 px; the result is truncated toward zero.
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }
}
