/*
 * Holds two unrelated view animations. For the fly animation, a FlyAnimationConfig made by its
 * Builder is passed to startFlyAnimation, which works out a per-coin duration and schedules a
 * FlyTimerTask on a Timer. Each tick posts to the main thread and launches one ImageView that
 * moves by the configured translation while resizing from its start size to its end size, and
 * views that finish are reused from a stack. Once the configured number of coins has launched, the
 * task waits for running animators, cancels the timer and removes its views and container.
 * praiseAnim shows an SVGA animation that shrinks away after three seconds.
 */
package com.valravia.weishi.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valravia.android.zenberix_basesdk.util.SVGALoader;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class AnimHelper {

    public static void startFlyAnimation(FlyAnimationConfig flyAnimationConfig) {
        // Duration scales with horizontal distance only: mX20pxDuration is the time for each 20
        // pixels of X travel, and the Y distance is ignored.
        final float x20DpDuration = 20f;

        // For example, a translationX of -300 with mX20pxDuration 40 gives 300 / 20 * 40 = 600 ms;
        // a translationX of 0 gives a duration of 0.
        long duration = (long) (Math.abs((float) flyAnimationConfig.mMoveTranslationX) / x20DpDuration
                * flyAnimationConfig.mX20pxDuration);

        // Each call creates its own Timer thread, which the task cancels when it finishes or when
        // the container is gone.
        Timer timer = new Timer();
        TimerTask timerTask = new FlyTimerTask(timer, flyAnimationConfig.mViewGroup,
                flyAnimationConfig.mImageViewDrawable, flyAnimationConfig.mImageViewStartWidth,
                flyAnimationConfig.mImageViewStartHeight, flyAnimationConfig.mImageViewEndWidth,
                flyAnimationConfig.mImageViewEndHeight, flyAnimationConfig.mImageViewMarginStart,
                flyAnimationConfig.mImageViewMarginTop, flyAnimationConfig.mMoveTranslationX,
                flyAnimationConfig.mMoveTranslationY, flyAnimationConfig.mCount,
                duration);
        // The first tick runs at once and later ticks follow every mAddViewGapDuration ms.
        // Timer.schedule throws IllegalArgumentException when the period is not positive, and the
        // builder does not check this value, so it must be set above 0.
        timer.schedule(timerTask, 0, flyAnimationConfig.mAddViewGapDuration);
    }

    /**
     * Builds a full-size RelativeLayout over the activity's content view to host flying coins. It
     * returns null for a non-Activity context. FlyTimerTask later detaches this container from its
     * parent.
     */
    public static ViewGroup createAnimFlayCoinViewGroup(Context context) {
        if (context instanceof Activity) {
            ViewGroup parent = ((Activity) context).findViewById(android.R.id.content);
            ViewGroup viewGroup = new RelativeLayout(context);
            parent.addView(viewGroup, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return viewGroup;
        }
        return null;
    }

    /**
     * Shows the SVGA praise animation at full scale and then shrinks it to nothing after a delay.
     * The scale-in on animView is started, and the view is set to GONE in the same pass.
     */
    public static void praiseAnim(Context context, ImageView animView, SVGAImageView svgaImageView) {
        if (svgaImageView == null || animView == null) {
            return;
        }

        AnimatorSet animatorSet1 = new AnimatorSet();
        AnimatorSet animatorSet2 = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(animView, "scaleX", 0f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animView, "scaleY", 0f, 1f);
        animatorSet1.setDuration(300);
        animatorSet1.play(animator1);
        animatorSet1.play(animator2);
        animatorSet1.start();
        animView.setVisibility(View.GONE);
        // Scale is reset to 1 because an earlier call's shrink animation leaves the view at scale
        // 0.
        svgaImageView.setScaleX(1f);
        svgaImageView.setScaleY(1f);
        svgaImageView.setVisibility(View.VISIBLE);
        SVGALoader.getInstance().loadIS(context, "praise.svga",svgaImageView);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(svgaImageView, "scaleX", 1f, 0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(svgaImageView, "scaleY", 1f, 0f);
        animatorSet2.setDuration(300);
        // The view stays fully visible for 3000 ms and then shrinks over 300 ms.
        animatorSet2.setStartDelay(3000);
        animatorSet2.play(animator3);
        animatorSet2.play(animator4);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet2.start();

    }

    /**
     * Immutable settings for one fly animation, copied field by field from a Builder. Sizes,
     * margins and translations are in pixels, and durations are in milliseconds.
     */
    public static final class FlyAnimationConfig {
        private ViewGroup mViewGroup;
        private Drawable mImageViewDrawable;
        private int mImageViewStartWidth;
        private int mImageViewStartHeight;
        private int mImageViewEndWidth;
        private int mImageViewEndHeight;
        private int mImageViewMarginStart;
        private int mImageViewMarginTop;
        private int mMoveTranslationX;
        private int mMoveTranslationY;
        /**
         * Number of coins to launch; the builder rejects values of 0 or less.
         */
        private int mCount;
        private long mX20pxDuration;
        /**
         * Time between successive coin launches, used as the Timer period.
         */
        private long mAddViewGapDuration;

        private FlyAnimationConfig(Builder builder) {
            this.mViewGroup = builder.mViewGroup;
            this.mImageViewDrawable = builder.mImageViewDrawable;
            this.mImageViewStartWidth = builder.mImageViewStartWidth;
            this.mImageViewStartHeight = builder.mImageViewStartHeight;
            this.mImageViewEndWidth = builder.mImageViewEndWidth;
            this.mImageViewEndHeight = builder.mImageViewEndHeight;
            this.mImageViewMarginStart = builder.mImageViewMarginStart;
            this.mImageViewMarginTop = builder.mImageViewMarginTop;
            this.mCount = builder.mCount;
            this.mMoveTranslationX = builder.mMoveTranslationX;
            this.mMoveTranslationY = builder.mMoveTranslationY;
            this.mX20pxDuration = builder.mX20pxDuration;
            this.mAddViewGapDuration = builder.mAddViewGapDuration;
        }

        public static final class Builder {
            private ViewGroup mViewGroup;
            private Drawable mImageViewDrawable;

            private int mImageViewStartWidth;
            private int mImageViewStartHeight;
            private int mImageViewEndWidth;
            private int mImageViewEndHeight;
            private int mImageViewMarginStart;
            private int mImageViewMarginTop;
            private int mMoveTranslationX;
            private int mMoveTranslationY;
            private int mCount;
            private long mX20pxDuration;
            private long mAddViewGapDuration;

            /**
             * The container is not checked here. If it is null, the first tick finds no view group
             * and cancels the timer without showing anything.
             */
            public Builder(ViewGroup viewGroup) {
                this.mViewGroup = viewGroup;
            }

            public Builder setImageViewDrawable(Drawable drawable) {
                mImageViewDrawable = drawable;
                return this;
            }

            public Builder setImageViewStartWidth(int mImageViewStartWidth) {
                this.mImageViewStartWidth = mImageViewStartWidth;
                return this;
            }

            public Builder setImageViewStartHeight(int mImageViewStartHeight) {
                this.mImageViewStartHeight = mImageViewStartHeight;
                return this;
            }

            public Builder setImageViewEndWidth(int mImageViewEndWidth) {
                this.mImageViewEndWidth = mImageViewEndWidth;
                return this;
            }

            public Builder setImageViewEndHeight(int mImageViewEndHeight) {
                this.mImageViewEndHeight = mImageViewEndHeight;
                return this;
            }

            public Builder setImageViewMarginStart(int mImageViewMarginStart) {
                this.mImageViewMarginStart = mImageViewMarginStart;
                return this;
            }

            public Builder setImageViewMarginTop(int mImageViewMarginTop) {
                this.mImageViewMarginTop = mImageViewMarginTop;
                return this;
            }

            public Builder setCount(int mCount) {
                this.mCount = mCount;
                return this;
            }

            public Builder setMoveTranslationX(int mMoveTranslationX) {
                this.mMoveTranslationX = mMoveTranslationX;
                return this;
            }

            public Builder setMoveTranslationY(int mMoveTranslationY) {
                this.mMoveTranslationY = mMoveTranslationY;
                return this;
            }

            public Builder setX20pxDuration(long mX20pxDuration) {
                this.mX20pxDuration = mX20pxDuration;
                return this;
            }

            public Builder setAddViewGapDuration(long mAddViewGapDuration) {
                this.mAddViewGapDuration = mAddViewGapDuration;
                return this;
            }

            public FlyAnimationConfig build() {
                // Only the coin count and the drawable are validated. Every other value defaults
                // to 0, so unset sizes give zero-sized coins and an unset translationX gives a
                // duration of 0.
                if (mCount <= 0 || mImageViewDrawable == null) {
                    throw new IllegalArgumentException();
                }
                return new FlyAnimationConfig(this);
            }
        }
    }

    /**
     * Runs once per timer tick and moves all view work onto the main thread. It launches one coin
     * per tick until mCoinCount coins have been launched, then cleans up once no animator is still
     * running.
     */
    private static final class FlyTimerTask extends TimerTask {
        /**
         * Set to null after cancel so that a later tick does not cancel it again.
         */
        private Timer mTimer;
        private Handler mHandler;
        /**
         * A weak reference so the task does not keep the container, and so its activity, alive;
         * once it has been collected, the next tick stops everything.
         */
        private WeakReference<ViewGroup> mWeakViewGroup;
        private Drawable mImageViewDrawable;
        /**
         * Coins whose animation ended before cleanup began. They are hidden and wait here to be
         * reused by a later tick, and cleanup removes them from the container.
         */
        private Stack<ImageView> mViewStack;
        private int mImageViewStartWidth;
        private int mImageViewStartHeight;
        private int mImageViewEndWidth;
        private int mImageViewEndHeight;
        private int mViewMarginStart;
        private int mViewMarginTop;
        private int mTranslationX;
        private int mTranslationY;
        /**
         * Number of ticks handled so far, starting at 0. The configured coin count is stored in
         * mCoinCount instead.
         */
        private int mCount;
        private int mCoinCount;
        private long mDuration;
        /**
         * Every animator set started so far; cleanup waits until none of them is running.
         */
        private Set<AnimatorSet> mAnimatorSet;
        /**
         * Set once the tick count passes the coin count. It switches the end listener from
         * recycling each coin to removing it.
         */
        private volatile boolean mCanRemoveFromViewGroup = false;

        private FlyTimerTask(Timer timer, ViewGroup viewGroup, Drawable drawable,
                             int imageViewStartWidth, int imageViewStartHeight,
                             int imageViewEndWidth, int imageViewEndHeight,
                             int viewMarginStart, int viewMarginTop,
                             int translationX, int translationY,
                             int coinCount, long duration) {
            this.mTimer = timer;
            this.mHandler = new Handler(Looper.getMainLooper());
            this.mViewStack = new Stack<>();
            this.mAnimatorSet = new HashSet<>();
            this.mWeakViewGroup = new WeakReference<>(viewGroup);
            this.mImageViewDrawable = drawable;
            this.mImageViewStartWidth = imageViewStartWidth;
            this.mImageViewStartHeight = imageViewStartHeight;
            this.mImageViewEndWidth = imageViewEndWidth;
            this.mImageViewEndHeight = imageViewEndHeight;
            this.mViewMarginStart = viewMarginStart;
            this.mViewMarginTop = viewMarginTop;
            this.mTranslationX = translationX;
            this.mTranslationY = translationY;
            this.mCoinCount = coinCount;
            this.mDuration = duration;
        }

        @Override
        public void run() {
            // Timer ticks arrive on the Timer's own thread, so they are posted to the main looper
            // before any view is touched.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    ViewGroup viewGroup = mWeakViewGroup.get();
                    if (viewGroup == null) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mViewStack.clear();
                        mAnimatorSet.clear();
                        return;
                    }

                    ++mCount;

                    // For example, with mCoinCount 3, ticks 1 to 3 each launch a coin and tick 4
                    // sets the flag. If any coin is still flying, that tick returns early, and
                    // ticks 5, 6 and so on repeat the check, because mCount keeps rising and stays
                    // above the limit.
                    if (mCount > mCoinCount) {
                        mCanRemoveFromViewGroup = true;

                        // wait until every running fly animation has finished
                        for (AnimatorSet animatorSet : mAnimatorSet) {
                            if (animatorSet.isRunning()) {
                                return;
                            }
                        }

                        // Cancelling stops further ticks, so the cleanup below runs only once the
                        // loop above finds nothing still running.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mAnimatorSet.clear();

                        // Only the coins recycled into the stack are removed here; coins that
                        // ended after the flag was set already removed themselves in the end
                        // listener.
                        for (View view : mViewStack) {
                            viewGroup.removeView(view);
                        }
                        ViewGroup parent = (ViewGroup) viewGroup.getParent();
                        if (parent != null) {
                            parent.removeView(viewGroup);
                        }


                        mViewStack.clear();
                        return;
                    }

                    final ImageView imageView;
                    // The stack acts as a pool. A new view is created only when no finished coin
                    // is waiting, and reused views keep the margins they were first given.
                    if (mViewStack.empty()) {
                        imageView = new ImageView(viewGroup.getContext());
                        imageView.setImageDrawable(mImageViewDrawable);
                        viewGroup.addView(imageView, mImageViewStartWidth, mImageViewStartHeight);
                        // The cast relies on the container producing margin layout params, which
                        // the RelativeLayout from createAnimFlayCoinViewGroup does; any other
                        // container type would have to do the same, or this throws
                        // ClassCastException.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                        layoutParams.setMargins(mViewMarginStart, mViewMarginTop,
                                0, 0);
                    } else {
                        imageView = mViewStack.pop();
                    }

                    // A reused view is still sitting at its previous end offset, so its
                    // translation is reset to start again from the margin position.
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTranslationX(0);
                    imageView.setTranslationY(0);
                    Animator translateXAnimator = ObjectAnimator.ofFloat(imageView, "translationX",
                            0f, mTranslationX);
                    translateXAnimator.setDuration(mDuration);

                    Animator translateYAnimator = ObjectAnimator.ofFloat(imageView, "translationY",
                            0f, mTranslationY);
                    translateYAnimator.setDuration(mDuration);
                    // X keeps the default ease-in-out interpolator while Y accelerates, so the
                    // coin follows a curved path instead of a straight line.
                    translateYAnimator.setInterpolator(new AccelerateInterpolator());


                    // Neither size animator is given a duration, and the set has none either, so
                    // the resize uses ValueAnimator's default 300 ms whatever mDuration is. Each
                    // run starts again from the start size.
                    ValueAnimator widthValueAnimator = ValueAnimator.ofInt(mImageViewStartWidth, mImageViewEndWidth);
                    widthValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.width = (Integer) animation.getAnimatedValue();
                            imageView.setLayoutParams(layoutParams);
                        }
                    });

                    ValueAnimator heightValueAnimator = ValueAnimator.ofInt(mImageViewStartHeight, mImageViewEndHeight);
                    heightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.height = (Integer) animation.getAnimatedValue();
                            imageView.setLayoutParams(layoutParams);
                        }
                    });

                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(translateXAnimator)
                            .with(translateYAnimator)
                            .with(widthValueAnimator)
                            .with(heightValueAnimator);
                    // On end, the coin is either recycled or removed, depending on whether the
                    // launch limit has already been passed.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // When the flag is set, this coin is removed and the container itself
                            // is also detached from its parent.
                            if (mCanRemoveFromViewGroup) {
                                ViewGroup viewGroup = mWeakViewGroup.get();
                                if (viewGroup != null) {
                                    viewGroup.removeView(imageView);
                                    ViewGroup gp = (ViewGroup) viewGroup.getParent();
                                    if (gp != null) {
                                        gp.removeView(viewGroup);
                                    }
                                }
                            } else {
                                // keep the view for reuse by a later coin
                                imageView.setVisibility(View.GONE);
                                mViewStack.add(imageView);
                            }
                        }
                    });

                    animatorSet.start();
                    // Added only after starting, so cleanup's isRunning check covers every coin
                    // launched so far.
                    mAnimatorSet.add(animatorSet);
                }
            });
        }

    }
}
