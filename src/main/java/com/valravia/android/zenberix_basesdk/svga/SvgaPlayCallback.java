/*
 * Listener with empty default bodies, so a subclass overrides only the playback events from Loader
 * that it needs.
 */
package com.valravia.android.zenberix_basesdk.svga;

public class SvgaPlayCallback {
    public void onPrepare() {

    }

    public void onFinish() {
    }

    public void onRepeat() {
    }

    public void onPause() {
    }

    public void onProgress(int frame, double percentage) {
    }

    public void onError() {
    }

}
