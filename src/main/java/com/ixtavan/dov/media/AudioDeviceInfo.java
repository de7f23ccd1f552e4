package com.ixtavan.dov.media;

/**
 * Holds the selected audio output device.
 */
public class AudioDeviceInfo {
    private int mSelect;

    public AudioDeviceInfo(int selectDevice) {
        mSelect = selectDevice;
    }

    public int getDevice() {
        return mSelect;
    }
}
