package com.zenberix.livecore.wrapper.impl.xstream;

import android.content.Context;

import com.norsaro.devicemanager.DeviceManager;

/**
 * Owns the room engine's device manager for the XStream session and stops its audio on release.
 */
public class LPXStreamDevice {
    private DeviceManager deviceManager;

    public LPXStreamDevice(Context context, DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void release() {
        if (deviceManager != null) {
            deviceManager.stopAudioDevice();
            deviceManager = null;
        }
    }
}
