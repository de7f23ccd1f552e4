/*
 * Callback for video signal setup: two files on success, or a code and error.
 */
package com.zenberix.wzzbvideoplayer.listeners;

import java.io.File;

public interface OnVideoSignalInitListener {
    void onVideoSignalInitSuccess(File signalPath, File pptPath);

    void onVideoSignalInitFailed(long code, String error);
}
