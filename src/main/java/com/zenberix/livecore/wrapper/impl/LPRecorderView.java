/*
 * View holder for a recorder that passes a snapshot request to the rendering view it holds. A
 * camera GL view and an XStream snap view answer through their own callbacks, and each answer is
 * relayed to OnSnapshotFinishListener. For any other holder type nothing is captured and the
 * listener is never called.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtavan.wenzaizhibo.liveplayer.CameraGLSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;
import com.zenberix.livecore.listener.OnSnapshotListener;
import com.zenberix.livecore.wrapper.impl.xstream.LPXStreamSnapView;
import com.zenberix.livecore.wrapper.listener.OnSnapshotFinishListener;

public class LPRecorderView extends LPBaseVideoView {
    public LPRecorderView(Context context) {
        super(context);
    }

    public void takeSnapshot(final OnSnapshotFinishListener listener) {
        // The types are tested in this order and the first match wins.
        if (holderView instanceof CameraGLSurfaceView) {
            //CameraGLSurfaceView  截屏
            OnSnapshotRenderOverListener onSnapshotRenderOverListener = new OnSnapshotRenderOverListener() {
                @Override
                public void onSnapshotRenderOver(Bitmap bmp) {
                    // The listener is checked only when the callback fires, so the capture still
                    // runs when no listener was given.
                    if (listener != null) {
                        listener.onFinish(bmp);
                    }
                }
            };
            ((CameraGLSurfaceView) holderView).takeSnapShot(onSnapshotRenderOverListener);
        } else if (holderView instanceof LPXStreamSnapView) {
            //LPXStreamSnapView  截屏
            OnSnapshotListener onSnapshotListener = new OnSnapshotListener() {
                @Override
                public void onSnapshotRenderOver(Bitmap bmp) {
                    if (listener != null) {
                        listener.onFinish(bmp);
                    }
                }
            };
            ((LPXStreamSnapView) holderView).takeSnapShot(LPXStreamSnapView.SnapShotType.FULL,onSnapshotListener);
        }
    }
}
