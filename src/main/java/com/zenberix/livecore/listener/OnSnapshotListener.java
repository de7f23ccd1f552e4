/*
 * Receives the finished bitmap once a snapshot has been rendered.
 */
package com.zenberix.livecore.listener;

import android.graphics.Bitmap;

public interface OnSnapshotListener {
    void onSnapshotRenderOver(Bitmap bitmap);
}
