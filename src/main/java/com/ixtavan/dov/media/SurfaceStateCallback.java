/*
 * Forwards SurfaceHolder lifecycle events to a DovMediaPlayer. Creation and each change pass the
 * holder's current surface to setSurface, and destruction passes null. A null player makes every
 * callback do nothing.
 */
package com.ixtavan.dov.media;

import android.view.SurfaceHolder;

public class SurfaceStateCallback implements SurfaceHolder.Callback {
    private DovMediaPlayer mPlayer;

    SurfaceStateCallback(DovMediaPlayer player) {
        this.mPlayer = player;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        DovMediaPlayer dovMediaPlayer = this.mPlayer;
        if (dovMediaPlayer != null && holder != null && holder.getSurface() != null) {
            dovMediaPlayer.setSurface(holder.getSurface());
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DovMediaPlayer dovMediaPlayer = this.mPlayer;
        if (dovMediaPlayer != null && holder != null) {
            dovMediaPlayer.setSurface(holder.getSurface());
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        DovMediaPlayer dovMediaPlayer = this.mPlayer;
        if (dovMediaPlayer != null) {
            dovMediaPlayer.setSurface(null);
        }
    }
}
