// Stand-in for Tencent LiteAV SDK (com.tencent.liteav.device.TXDeviceManager): camera side and
// volume type of the stand-in TRTC engine; no device is touched.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXSystemVolumeType {
        TXSystemVolumeTypeAuto, TXSystemVolumeTypeMedia, TXSystemVolumeTypeVOIP
    }

    private boolean frontCamera = true;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }

    public void setSystemVolumeType(TXSystemVolumeType type) {
    }
}
