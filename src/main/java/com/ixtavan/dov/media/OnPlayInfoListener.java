/*
 * Receives one playback info event: its type, info code, pts and a detail string.
 */
package com.ixtavan.dov.media;

interface OnPlayInfoListener {
    void onPlayInfo(int type, int info, long pts, String detail);
}
