/*
 * Moves the image by changing its view translation. A GestureDetector turns drags into direct
 * shifts and flings into a FlingAnimation stepped every 16 ms on the view's message queue, while a
 * confirmed single tap goes to performClick. onTouchEvent gives every event to the detector first
 * and falls back to normal image view handling only when the detector does not consume it.
 */
package com.dralania.liveback.ui.view.gestureimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of the photo preview: it can be dragged and flung, and a tap still clicks it.
 */
public class GestureImageView extends AppCompatImageView {
    private static final long FRAME_MS = 16;
    private final GestureDetector detector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Answering true on down lets the detector see the later scroll, fling and tap
                // events of the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so subtracting it makes the
                // image follow the finger.
                setTranslationX(getTranslationX() - distanceX);
                setTranslationY(getTranslationY() - distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                FlingAnimation fling = new FlingAnimation();
                fling.setVelocityX(velocityX);
                fling.setVelocityY(velocityY);
                fling.setListener(new FlingAnimationListener() {
                    @Override
                    public void onMove(float x, float y) {
                        setTranslationX(getTranslationX() + x);
                        setTranslationY(getTranslationY() + y);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                animate(fling);
                return true;
            }
        });
    }

    private void animate(final Animation animation) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each step is given a fixed 16 ms as its elapsed time, not the real delay, and
                // the runnable reposts itself until update returns false.
                if (animation.update(GestureImageView.this, FRAME_MS)) {
                    postDelayed(this, FRAME_MS);
                }
            }
        }, FRAME_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
