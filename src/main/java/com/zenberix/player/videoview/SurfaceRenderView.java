/*
 * Each setter passes its value to a MeasureHelper and requests a layout, and onMeasure takes the
 * view's size from that helper.
 */
package com.zenberix.player.videoview;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView that sizes itself to the video by the aspect-ratio rule.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView {
    private final MeasureHelper mMeasureHelper;

    public SurfaceRenderView(Context context) {
        super(context);
        mMeasureHelper = new MeasureHelper(this);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are dropped and the last size is kept. setFixedSize fixes the surface
        // buffer at the video's pixel size, while the view's on-screen size still comes from
        // onMeasure.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // Ignored unless both parts are positive, which matches the check the helper makes when it
        // applies the ratio.
        if (videoSarNum > 0 && videoSarDen > 0) {
            mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }
}
