// Stand-in for Tencent TRTC SDK (com.tencent.trtc.TRTCCloudDef), not served by any registry:
// the constants and parameter holders the live core uses.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int role;
        public String strRoomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
    }

    public static class TRTCAudioFrame {
        public byte[] data;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
