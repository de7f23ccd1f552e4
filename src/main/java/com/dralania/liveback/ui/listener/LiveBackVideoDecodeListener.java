package com.dralania.liveback.ui.listener;

/**
 * The host decodes data of a played video.
 */
public interface LiveBackVideoDecodeListener {
    void onVideoDecode(String key, byte[] value);
}
