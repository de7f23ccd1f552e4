// Stand-in for the live engine's remote video view (a renderer fed by the native engine); nothing is drawn into it.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.ixtavan.wenzaizhibo.liveplayer.listener.OnSnapshotRenderOverListener;

/**
 * Plain stand-in for the live engine's remote video view (a renderer fed by the native engine):
 * nothing is drawn into it, so a snapshot is a blank frame of the asked size (or the view's size
 * when 0 is asked).
 */
public class ViEAndroidSurfaceView extends SurfaceView {

    public ViEAndroidSurfaceView(Context context) {
        super(context);
    }

    public void takeSnapShot(int width, int height, OnSnapshotRenderOverListener listener) {
        int w = width > 0 ? width : Math.max(getWidth(), 1);
        int h = height > 0 ? height : Math.max(getHeight(), 1);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (listener != null) {
            post(() -> listener.onSnapshotRenderOver(frame));
        }
    }
}
