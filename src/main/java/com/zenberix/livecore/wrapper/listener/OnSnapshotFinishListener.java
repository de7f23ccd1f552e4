/*
 * A callback that receives the bitmap a snapshot produced.
 */
package com.zenberix.livecore.wrapper.listener;

import android.graphics.Bitmap;

public interface OnSnapshotFinishListener {
    void onFinish(Bitmap bitmap);
}
