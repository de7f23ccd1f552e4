/*
 * Flips every bit of the first 128 bytes of the buffer, but only on this instance's first
 * onConfusion call; later calls leave the buffer unchanged and filePath is never read.
 */
package com.valravia.weishi.download.nowdownload;

import com.valravia.plugins.download.interfaces.OnConfusionListener;

public class DownloadConfusionImpl implements OnConfusionListener {

    private boolean isFirstDecode = true;

    @Override
    public void onConfusion(String filePath, byte[] bytes) {
        if (isFirstDecode) {
            for (int i = 0; i < 128; ++i) {
                bytes[i] ^= 0xFFFFFFFF;
            }
            isFirstDecode = false;
        }
    }
}
