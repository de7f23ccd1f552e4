/*
 * Holds the selected video output device as an int. Either constant can be used, but any value is
 * accepted and returned unchanged.
 */
package com.ixtavan.dov.media;

public class VideoDeviceInfo {
    public static final int GLEL_DEVICE = 0;
    public static final int GRAPHICS_DEVICE = 2;
    private int mSelect;

    public VideoDeviceInfo(int selectDevice) {
        mSelect = selectDevice;
    }

    public void setDevice(int selectDevice) {
        mSelect = selectDevice;
    }

    public int getDevice() {
        return mSelect;
    }
}
