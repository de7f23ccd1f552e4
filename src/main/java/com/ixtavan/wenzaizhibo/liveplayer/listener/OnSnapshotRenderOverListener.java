/*
 * Callback that receives the Bitmap produced once a snapshot has finished rendering.
 */
package com.ixtavan.wenzaizhibo.liveplayer.listener;

import android.graphics.Bitmap;

public interface OnSnapshotRenderOverListener {
    void onSnapshotRenderOver(Bitmap bmp);
}
