/*
 * Shows a full-screen praise overlay that plays "praise.svga" on a subclass image and removes
 * itself when its animation ends. initData stretches the layout to match its parent, then posts
 * the animation so it runs once the view is attached. The overlay fades in over a dimmed backdrop;
 * after a delay it fades out while the image shrinks to zero. When the whole animation set ends,
 * the view is removed from the content and PraiseFlavour.isAdded is reset to false. All three
 * durations come from the constructor in milliseconds.
 */
package com.valravia.weishi.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.SVGALoader;
import com.valravia.weishi.R;
import com.valravia.weishi.iframeOption.PraiseFlavour;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BasePraiseView extends BaseInContentViewView {
    private int mMarginStart;
    private int mMarginBottom;
    private long mDisplayDuration;
    private long mDismissDuration;
    private long mDismissDelayDuration;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewPosition{
        int CENTER_COURSE_WARE = 0;
        int LEFT_BOTTOM = 1;
    }

    /**
     * displayDuration times the fade-in. dismissDelayDuration is how long the fade-out waits after
     * the set starts, and dismissDuration times the fade-out and shrink.
     */
    protected BasePraiseView(Context context, long displayDuration, long dismissDelayDuration, long dismissDuration) {
        super(context);
        mDisplayDuration = displayDuration;
        mDismissDelayDuration = dismissDelayDuration;
        mDismissDuration = dismissDuration;
    }

    @Override
    protected void initData() {
        final View layoutView = getLayoutView();
        if (layoutView != null) {
            ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutView.setLayoutParams(layoutParams);
            // View.post defers the runnable until the view is attached, so animating alpha and
            // scale happens on a live view.
            layoutView.post(new Runnable() {
                @Override
                public void run() {
                    SVGALoader.getInstance().loadIS(mContext, "praise.svga", getPraiseImage());
                    layoutView.setBackgroundColor(layoutView.getResources().getColor(R.color.transment_black_60));
                    AnimatorSet animatorSet = new AnimatorSet();
                    // No ordering is set between alphaIn and the dismiss group, so both start at
                    // time 0, and the set lasts max(display, delay + dismiss). Example with 300,
                    // 2000 and 500: fade in over 0–300 ms, hold, then fade out and shrink over
                    // 2000–2500 ms, ending at 2500 ms.
                    ObjectAnimator alphaIn = ObjectAnimator.ofFloat(layoutView, "alpha", 0, 1);
                    alphaIn.setDuration(mDisplayDuration);
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(getPraiseImage(), "scaleX", 1, 0);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(getPraiseImage(), "scaleY", 1, 0);
                    ObjectAnimator alphaOut = ObjectAnimator.ofFloat(layoutView, "alpha", 1, 0);
                    alphaOut.setDuration(mDismissDuration);
                    alphaOut.setStartDelay(mDismissDelayDuration);
                    scaleXAnimator.setDuration(mDismissDuration);
                    scaleXAnimator.setStartDelay(mDismissDelayDuration);
                    scaleYAnimator.setDuration(mDismissDuration);
                    scaleYAnimator.setStartDelay(mDismissDelayDuration);
                    animatorSet.play(alphaIn);
                    animatorSet.play(alphaOut).with(scaleYAnimator).with(scaleXAnimator);
                    // onAnimationEnd fires once, after every animator in the set has finished.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            removeViewFromContentView();
                            PraiseFlavour.isAdded = false;
                        }
                    });
                    animatorSet.start();
                }
            });
        }
    }

    /**
     * Must return the same SVGAImageView on each call, since it is both the SVGA target and the
     * target of the two scale animators.
     */
    protected abstract SVGAImageView getPraiseImage();

    protected abstract int getViewPosition();

    /**
     * Takes a value in dp and stores it converted to pixels.
     */
    protected void setMarginStart(int margin) {
        mMarginStart = DisplayUtils.dip2px(mContext, margin);
    }

    protected void setMarginBottom(int margin) {
        mMarginBottom = DisplayUtils.dip2px(mContext, margin);
    }

    /**
     * API 17 and above set the layout-direction-aware start margin; older versions fall back to
     * leftMargin.
     */
    private void setMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams, int marginStart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            marginLayoutParams.setMarginStart(marginStart);
        } else {
            marginLayoutParams.leftMargin = marginStart;
        }
    }
}
