// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by the registry: an image view that
// plays the SVGADrawable set on it, frame by frame, and reports steps, repeats and the end.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class SVGAImageView extends AppCompatImageView {
    private SVGACallback callback;
    /** Times to play, from the view's loopCount attribute; 0 plays forever (the library's default). */
    private int loops;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only an attribute named loopCount is read. SVGAPlayer's source and autoPlay attributes
        // are ignored here, so a view set up in XML stays empty until code sets an SVGADrawable
        // and calls startAnimation.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("loopCount".equals(attrs.getAttributeName(i))) {
                loops = attrs.getAttributeIntValue(i, 0);
            }
        }
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        stopAnimation(false);
        final SVGADrawable svgaDrawable = (SVGADrawable) drawable;
        final int frames = svgaDrawable.getVideoItem().getFrames();
        int fps = svgaDrawable.getVideoItem().getFPS();
        final ValueAnimator current = ValueAnimator.ofInt(0, frames - 1);
        animator = current;
        current.setInterpolator(new LinearInterpolator());
        current.setDuration(frames * 1000L / fps);
        current.setRepeatCount(loops > 0 ? loops - 1 : ValueAnimator.INFINITE);
        current.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (int) animation.getAnimatedValue();
                svgaDrawable.setCurrentFrame(frame);
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        current.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && callback != null) {
                    callback.onFinished();
                }
            }
        });
        current.start();
    }

    /**
     * The drawable is always cleared here, where SVGAPlayer clears it only when clearsAfterStop is
     * set (its default). SVGACallback.onPause is never called by this stub.
     */
    public void stopAnimation() {
        stopAnimation(true);
    }

    public void stopAnimation(boolean clear) {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
        if (clear) {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(false);
    }
}
