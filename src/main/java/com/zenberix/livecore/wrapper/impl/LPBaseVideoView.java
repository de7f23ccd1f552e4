/*
 * A frame that hosts one rendering child, the holder view, which fills it at index 0 over a black
 * background. The reported view type comes from the actual holder when one is set, otherwise from
 * the preferred type. The z-order media-overlay flag is remembered and applied to the holder's
 * first SurfaceView when a holder is set or the flag changes. On a change, the holder is removed
 * and re-added so the new flag takes effect.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.wrapper.util.LPSurfaceViewUtil;

/**
 * 承载视频渲染 holderView 的基础视图
 */

abstract class LPBaseVideoView extends FrameLayout {

    public View holderView;
    /**
     * The preferred type, used by getViewType only while no holder is set. TEXTURE_VIEW also makes
     * setZOrderMediaOverlay do nothing.
     */
    LPConstants.LPVideoViewType viewType = LPConstants.LPVideoViewType.TEXTURE_VIEW;

    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fill;
    private boolean zOrderMediaOverlay = false;

    public LPBaseVideoView(Context context) {
        this(context, null);
    }

    public LPBaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LPBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
    }

    public View getHolderView() {
        return holderView;
    }

    public LPConstants.LPVideoViewType getViewType() {
        if (holderView == null) {
            return viewType;
        } else {
            // Example: with TEXTURE_VIEW preferred but a SurfaceView holder, this gives
            // SURFACE_VIEW.
            return LPSurfaceViewUtil.isSurfaceView(holderView) ? LPConstants.LPVideoViewType.SURFACE_VIEW : LPConstants.LPVideoViewType.TEXTURE_VIEW;
        }
    }

    public void release() {
        // Only drops the reference; the holder stays a child of this frame.
        holderView = null;
    }

    public void setViewType(LPConstants.LPVideoViewType type) {
        viewType = type;
    }

    LPConstants.LPVideoViewType getPreferredViewType() {
        return viewType;
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public LPConstants.LPAspectRatio getAspectRatio() {
        return this.aspectRatio;
    }


    public void setZOrderOnTop(boolean onTop) {
        // When no SurfaceView is found, nothing is reordered; the holder is still invalidated if
        // it is attached.
        SurfaceView sfv = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
        if (sfv != null) {
            sfv.setZOrderOnTop(onTop);
        }
        if (null != holderView && ViewCompat.isAttachedToWindow(holderView)) {
            // 刷新视图
            holderView.invalidate();
        }
    }

    public void setHolderView(View view) {
        // A View can have only one parent, and addView throws IllegalStateException otherwise. So
        // the new view is detached from its old parent, and the previous holder is removed from
        // this frame, before adding.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        if (holderView != null && holderView.getParent() != null && holderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) holderView.getParent()).removeView(holderView);
        }
        this.holderView = view;

        if (LPSurfaceViewUtil.isSurfaceView(view)) {
            SurfaceView sfv = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
            // Applies the remembered overlay flag before the view is added, so the flag is in
            // place once the surface is attached.
            sfv.setZOrderMediaOverlay(zOrderMediaOverlay);
        }

        // Index 0 keeps the video below any other children of this frame.
        this.addView(holderView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 切换 SurfaceView 的 ZOrderMediaOverlay，移除后重新添加 holderView 使其生效
     */
    public void setZOrderMediaOverlay(boolean onTop) {
        if (zOrderMediaOverlay == onTop) {
            return;
        }
        if (viewType == LPConstants.LPVideoViewType.TEXTURE_VIEW) {
            return;
        }
        // Saved only after the two early returns, so with TEXTURE_VIEW preferred the flag is not
        // remembered.
        zOrderMediaOverlay = onTop;
        int index = indexOfChild(holderView);
        if (index == -1) {
            // When the holder is not a child here, the flag is still saved, and setHolderView
            // applies it later.
            return;
        }
        if (onTop) {
            removeView(holderView);
            SurfaceView sfv = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
            if (sfv != null) {
                sfv.setZOrderMediaOverlay(true);
            }

            if (null != holderView && ViewCompat.isAttachedToWindow(holderView)) {
                // 刷新视图
                holderView.invalidate();
            }
            // Re-added at its old index with full-size params, so child order and size are
            // unchanged.
            addView(holderView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            removeView(holderView);
            SurfaceView sfv = LPSurfaceViewUtil.getFirstSurfaceView(holderView);
            if (sfv != null) {
                sfv.setZOrderMediaOverlay(false);
            }

            if (null != holderView && ViewCompat.isAttachedToWindow(holderView)) {
                // 刷新视图
                holderView.invalidate();
            }
            addView(holderView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

}
