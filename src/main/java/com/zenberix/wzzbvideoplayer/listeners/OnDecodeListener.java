/*
 * Callback receiving decoded data as a raw byte array.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnDecodeListener {
    void onDecode(byte[] buffer);
}
