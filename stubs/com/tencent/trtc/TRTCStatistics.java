// Stand-in for Tencent TRTC SDK (com.tencent.trtc.TRTCStatistics): the statistics fields read.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
    public int rtt;
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCRemoteStatistics {
        public String userId;
        public int frameRate;
        public int audioPacketLoss;
        public int videoPacketLoss;
        public int jitterBufferDelay;
        public int videoBitrate;
    }
}
