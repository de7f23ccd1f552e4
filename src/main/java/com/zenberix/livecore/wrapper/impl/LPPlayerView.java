/*
 * View holder for a player that passes snapshot and pause/resume requests to whichever concrete
 * rendering view sits in the inherited holderView field. Snapshot results reach the caller through
 * OnSnapshotFinishListener, whether the underlying view answers through a callback or returns a
 * Bitmap directly. Only the XStream view receives pause and resume. Size changes are forwarded to
 * an optional listener instead of being handled here.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtavan.wenzaizhibo.liveplayer.ViEAndroidSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;
import com.zenberix.livecore.listener.LPVideoViewListener;
import com.zenberix.livecore.listener.OnSnapshotListener;
import com.zenberix.livecore.wrapper.impl.trtc.LPTRTCVideoViews;
import com.zenberix.livecore.wrapper.impl.vod.VodPlayerDebugView;
import com.zenberix.livecore.wrapper.impl.xstream.LPXStreamVideoViews;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView;

public class LPPlayerView extends LPBaseVideoView {
    /**
     * Optional; while it is null, size changes are simply not reported.
     */
    public LPVideoViewListener lpVideoViewListener;

    public LPPlayerView(Context context) {
        super(context);
    }

    /**
     * Each holder view type has its own snapshot API. Three of them call back asynchronously; the
     * ZenbeRix and debug views return a bitmap at once. If holderView is none of these types, the
     * listener is never called.
     */
    public void takeSnapshot(final OnSnapshotFinishListener listener) {
        // The types are tested in this order and the first match wins.
        if (holderView instanceof ViEAndroidSurfaceView) {
            //ViEAndroidSurfaceView  截屏
            OnSnapshotRenderOverListener onSnapshotRenderOverListener = new OnSnapshotRenderOverListener() {
                @Override
                public void onSnapshotRenderOver(Bitmap bmp) {
                    // The null check sits inside the callback, so the snapshot is still requested
                    // even when the caller passed no listener.
                    if (listener != null) {
                        listener.onFinish(bmp);
                    }
                }
            };
            ((ViEAndroidSurfaceView) holderView).takeSnapShot(0, 0, onSnapshotRenderOverListener);
        } else if (holderView instanceof LPXStreamVideoViews) {
            //LPXStreamVideoViews  截屏
            OnSnapshotListener onSnapshotListener = new OnSnapshotListener() {
                @Override
                public void onSnapshotRenderOver(Bitmap bmp) {
                    if (listener != null) {
                        listener.onFinish(bmp);
                    }
                }
            };
            ((LPXStreamVideoViews) holderView).takeSnapShot(onSnapshotListener);
        } else if (holderView instanceof LPTRTCVideoViews) {
            //LPTRTCVideoViews  截屏
            OnSnapshotListener onSnapshotListener = new OnSnapshotListener() {
                @Override
                public void onSnapshotRenderOver(Bitmap bmp) {
                    if (listener != null) {
                        listener.onFinish(bmp);
                    }
                }
            };
            ((LPTRTCVideoViews) holderView).takeSnapShot(onSnapshotListener);
        } else if (holderView instanceof ZenbeRixPlayerView) {
            //ZenbeRixPlayerView  截屏
            if (listener != null) {
                // The Bitmap is handed over as returned, with no null check, so the listener must
                // cope with a null image.
                listener.onFinish(((ZenbeRixPlayerView) holderView).takeSnapshot());
            }
        } else if (holderView instanceof VodPlayerDebugView) {
            if (listener != null) {
                // The debug view wraps a ZenbeRixPlayerView, and the snapshot is taken from that
                // inner view.
                listener.onFinish(((VodPlayerDebugView) holderView).getZenbeRixPlayerView().takeSnapshot());
            }
        }
    }

    public void onPause() {
        // Any other holder type ignores pause; the same holds for resume below.
        if (holderView instanceof LPXStreamVideoViews) {
            ((LPXStreamVideoViews) holderView).onPause();
        }
    }

    public void onResume() {
        if (holderView instanceof LPXStreamVideoViews) {
            ((LPXStreamVideoViews) holderView).onResume();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All four dimensions are passed unchanged; with no listener set, the change goes
        // unreported.
        if (lpVideoViewListener != null) {
            lpVideoViewListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
