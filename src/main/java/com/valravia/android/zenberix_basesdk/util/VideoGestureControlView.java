/*
 * Turns touches on an overlay view into player gestures reported to a single
 * VideoGestureControlListener. A touch listener hands every event to a GestureDetector and also
 * reports each finger lift as scrollUp. The inner SimpleOnGestureListener resets scrollMode on
 * each down and locks it on the first scroll to progress, brightness or volume, then forwards
 * later scroll deltas only to the matching callback. Taps, confirmed single taps, double taps and
 * long presses are forwarded too, with long presses tagged by the half of the view they began in.
 * Every callback is skipped when no listener is set.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 一个针对播放器的手势控制view
 * <p/>
 * 这个view需要覆盖在播放器上，能接收到手势事件
 */
public class VideoGestureControlView extends RelativeLayout {

    private static String TAG = "VideoGestureControlView";

    private GestureDetector gestureDetector;
    private VideoPlayerGestureControlListener videoGestureControlListener;

    private static final int NONE = 0;
    private static final int VOLUME = 1;
    private static final int BRIGHTNESS = 2;
    private static final int SLIDE_PROGRESS = 3;
    /**
     * Mode of the current gesture; onDown sets it to NONE and the first onScroll chooses it once,
     * so a drag cannot switch from volume to progress midway.
     */
    private int scrollMode = NONE;

    private float videoViewX;
    private float videoVewY;
    private VideoGestureControlListener controlListener;

    /**
     * Minimum margin, in pixels, by which the horizontal scroll delta must exceed the vertical one
     * for progress sliding to be chosen.
     */
    private int offset = 3;

    public VideoGestureControlView(Context context) {
        super(context);
        init(context);
    }

    public VideoGestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoGestureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setVideoViewPosition(float videoViewX, float videoVewY) {
        this.videoViewX = videoViewX;
        this.videoVewY = videoVewY;
    }

    public void setVideoGestureControlListener(VideoGestureControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * The detector does all event classification; onTouch only adds the ACTION_UP report, because
     * GestureDetector has no callback for the end of a scroll.
     */
    private void init(Context context) {
        videoGestureControlListener = new VideoPlayerGestureControlListener();
        gestureDetector = new GestureDetector(context, videoGestureControlListener);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (controlListener != null) {
                        controlListener.scrollUp();
                    }
                }
                // Returning the detector's result consumes the stream; since onDown returns true,
                // the view keeps receiving the rest of each gesture.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private class VideoPlayerGestureControlListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here is what lets GestureDetector go on to report scroll, tap and
            // long-press events for this gesture.
            scrollMode = NONE;
            if (controlListener != null) {
                controlListener.onDown(e);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            switch (scrollMode) {
                case NONE:
                    // Example: distanceX 10 and distanceY 2 give 8 > 3, so progress is chosen.
                    // With distanceX 4 and distanceY 2 the margin is only 2, so the side where the
                    // gesture began decides: an x below the integer half width (540 on a 1080-wide
                    // view) means brightness, otherwise volume.
                    if (Math.abs(distanceX) - Math.abs(distanceY) > offset) {
                        scrollMode = SLIDE_PROGRESS;//进度调节
                    } else if (e1.getX() < (VideoGestureControlView.this.getWidth() / 2)) {
                        scrollMode = BRIGHTNESS;//亮度调节
                    } else {
                        scrollMode = VOLUME;//音量调节
                    }
                    // This first scroll only picks the mode; its delta is not forwarded to the
                    // listener.
                    break;
                case BRIGHTNESS://亮度
                    if (controlListener != null) {
                        controlListener.changeBrightness(e1, e2, distanceX, distanceY);
                    }
                    break;
                case VOLUME://音量
                    if (controlListener != null) {
                        controlListener.changeVolume(e1, e2, distanceX, distanceY);
                    }
                    break;
                case SLIDE_PROGRESS://媒体进度
                    if (controlListener != null) {
                        controlListener.slideProgress(e1, e2, distanceX, distanceY);
                    }
                    break;
            }
            return true;
        }

        /**
         * 点击时的事件
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector calls this only after the double-tap timeout passes without a second
            // tap, so a double tap reports onDoubleTap instead.
            if (controlListener != null) {
                controlListener.singleClick(e);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires when a tap lifts, before it is known whether a single or a double tap will be
            // confirmed.
            if (controlListener != null) {
                controlListener.scrollUp();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (controlListener != null) {
                controlListener.onDoubleTap();
            }
            return true;
        }

        /**
         * 长按view时的情况
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // Compares the press position with the integer half of the view width, the same split
            // used to choose brightness or volume.
            boolean isLeft = (e.getX() < (VideoGestureControlView.this.getWidth() / 2));
            if (controlListener != null) {
                controlListener.onLongPress(isLeft);
            }
        }
    }

    /**
     * Scroll callbacks receive the raw MotionEvents and GestureDetector distances, which are the
     * change since the previous scroll event rather than since the gesture started.
     */
    public interface VideoGestureControlListener {

        void onDown(MotionEvent e);

        /**
         * 如果是竖向的滑动 则是调节 音量或者亮度
         */
        void changeVolume(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void changeBrightness(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 手指放开
         */
        void scrollUp();

        /**
         * 横向的滑动 通常是 要调节进度的时候
         */
        void slideProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 单击事件 通常是 显示和隐藏控制器
         */
        void singleClick(MotionEvent e);

        /**
         * 双击
         */
        void onDoubleTap();

        /**
         * 长按
         *
         * @param isLeft 是否是view的左边发起的长按
         */
        void onLongPress(boolean isLeft);
    }
}
