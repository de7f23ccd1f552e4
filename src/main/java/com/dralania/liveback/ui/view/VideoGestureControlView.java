/*
 * Turns touches on this layout into playback gesture callbacks. The touch listener set up in init
 * reports every ACTION_UP as scrollUp and passes each event to a GestureDetector. The detector's
 * inner listener resets scrollMode on each down and uses the first scroll step of a drag to fix
 * the mode. It then sends later steps of that drag to the matching volume, brightness or progress
 * callback. Every callback goes through controlListener, which may be null; touches are still
 * consumed then, but nothing is reported.
 */
package com.dralania.liveback.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class VideoGestureControlView extends RelativeLayout {
    private static String TAG = VideoGestureControlView.class.getSimpleName();
    /**
     * Values for scrollMode; NONE means the current drag has not been classified yet.
     */
    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int BRIGHTNESS = 2;
    private static final int SLIDE_PROGRESS = 3;

    private int scrollMode = NONE;

    private VideoPlayerGestureControlListener videoGestureControlListener;
    private GestureDetector gestureDetector;
    /**
     * Pixel margin by which horizontal movement must exceed vertical movement in the first scroll
     * step for a drag to count as progress sliding.
     */
    private int offset = 3;
    private VideoGestureControlListener controlListener;
    private float videoViewX, videoVewY;

    public VideoGestureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VideoGestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoGestureControlView(Context context) {
        super(context);
        init(context);
    }

    public void setVideoViewPosition(float x, float y) {
        this.videoViewX = x;
        this.videoVewY = y;
    }

    public void setVideoGestureControlListener(VideoGestureControlListener controlListener) {
        this.controlListener = controlListener;
    }

    private void init(Context context) {
        videoGestureControlListener = new VideoPlayerGestureControlListener();
        gestureDetector = new GestureDetector(context, videoGestureControlListener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lift is reported here because GestureDetector's listener has no
                // callback for the end of a scroll.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (controlListener != null) {
                        controlListener.scrollUp();
                    }
                }
                // The detector's result becomes the touch listener's result, so onDown returning
                // true keeps the rest of the gesture coming to this view.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private class VideoPlayerGestureControlListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Resetting here makes each new gesture classify its own direction instead of
            // inheriting the previous drag's mode.
            scrollMode = NONE;
            if (controlListener != null) {
                controlListener.onDown(e);
            }
            return true;
        }

        /**
         * Fires only once the double-tap timeout has passed with no second tap, so it arrives
         * later than onSingleTapUp.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controlListener != null) {
                controlListener.singleClick(e);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (controlListener != null) {
                controlListener.scrollUp();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // The first scroll step only chooses the mode and is not forwarded; later steps go to
            // the callback for that mode until the next onDown.
            switch (scrollMode) {
                case NONE:
                    // Example: distanceX -10 and distanceY 2 give 10 - 2 = 8 > 3, so the drag
                    // slides progress; 4 and 3 give 1, so the side of the start point decides.
                    if (Math.abs(distanceX)- Math.abs(distanceY) > offset) {
                        scrollMode = SLIDE_PROGRESS;
                    } else if (e1.getX() < getWidth() / 2) {
                            scrollMode = BRIGHTNESS;
                        } else {
                            scrollMode = VOLUME;
                    }
                    break;
                case VOLUME:
                    if (controlListener != null) {
                        controlListener.changeVolume(e1, e2, distanceX, distanceY);
                    }
                    break;
                case BRIGHTNESS:
                    if (controlListener != null) {
                        controlListener.changeBrightness(e1, e2, distanceX, distanceY);
                    }
                    break;
                case SLIDE_PROGRESS:
                    if (controlListener != null) {
                        controlListener.slideProgress(e1, e2, distanceX, distanceY);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    public interface VideoGestureControlListener {

        void changeVolume(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void slideProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void changeBrightness(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onDown(MotionEvent e);

        void scrollUp();

        void singleClick(MotionEvent e);
    }
}
