/*
 * The render view stores the video's size, sample aspect ratio, rotation and rule here. It then
 * calls doMeasure from its onMeasure with the parent's specs and reads the result back through the
 * two getters.
 */
package com.zenberix.player.videoview;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Works out a render view's size from the video size, its sample aspect ratio, rotation and the
 * IRenderView aspect-ratio rule.
 */
public class MeasureHelper {
    private final WeakReference<View> mWeakView;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    private int mAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public MeasureHelper(View view) {
        mWeakView = new WeakReference<>(view);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 90 or 270 degrees the specs are swapped, so the size is worked out in the video's
        // unrotated frame.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int tmp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tmp;
        }
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        // The match-parent rule, or a video size not yet known, keeps View.getDefaultSize's
        // result: the spec size under AT_MOST or EXACTLY, the video size when unspecified. This
        // early return also keeps videoRatio from dividing by zero.
        if (mAspectRatio == IRenderView.AR_MATCH_PARENT || mVideoWidth <= 0 || mVideoHeight <= 0) {
            mMeasuredWidth = width;
            mMeasuredHeight = height;
            return;
        }
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Wrap content caps each side at both the video and the spec, then shortens the side that
        // breaks the ratio. For example, a 1280x720 video in a 1080x1920 spec gives 1080x720,
        // whose 1.5 is under 1.78, so the height becomes 1080/1.78 = 607.
        if (mAspectRatio == IRenderView.AR_ASPECT_WRAP_CONTENT) {
            width = Math.min(mVideoWidth, specWidth);
            height = Math.min(mVideoHeight, specHeight);
            float videoRatio = videoRatio();
            if (width / (float) height > videoRatio) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        } else {
            float ratio;
            switch (mAspectRatio) {
                case IRenderView.AR_16_9_FIT_PARENT:
                    ratio = 16.0f / 9.0f;
                    break;
                case IRenderView.AR_4_3_FIT_PARENT:
                    ratio = 4.0f / 3.0f;
                    break;
                default:
                    ratio = videoRatio();
                    break;
            }
            if ((mVideoRotationDegree == 90 || mVideoRotationDegree == 270)
                    && (mAspectRatio == IRenderView.AR_16_9_FIT_PARENT || mAspectRatio == IRenderView.AR_4_3_FIT_PARENT)) {
                ratio = 1.0f / ratio;
            }
            // A 1920x1080 spec with a 4:3 ratio counts as wider. Fitting then takes the full
            // height, giving 1440x1080, while fill flips the choice to the full width, giving
            // 1920x1440, which overflows the spec.
            boolean wider = specWidth / (float) specHeight > ratio;
            boolean fill = mAspectRatio == IRenderView.AR_ASPECT_FILL_PARENT;
            if (wider != fill) {
                height = specHeight;
                width = (int) (specHeight * ratio);
            } else {
                width = specWidth;
                height = (int) (specWidth / ratio);
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    /**
     * A 720x576 video with sample ratio 16:15 gives 1.25 x 16/15 = 1.33; without a positive sample
     * ratio the pixel ratio stands.
     */
    private float videoRatio() {
        float ratio = mVideoWidth / (float) mVideoHeight;
        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
            ratio = ratio * mVideoSarNum / mVideoSarDen;
        }
        return ratio;
    }
}
