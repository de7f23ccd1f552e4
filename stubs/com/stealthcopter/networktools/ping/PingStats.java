/* Replacement for networktools' com.stealthcopter.networktools.ping.PingStats (not served): the
 * totals of a run of pings. */
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

/**
 * In this stub only toString exposes the totals, while the library's class also has a getter for
 * each of them.
 */
public class PingStats {
    private final InetAddress address;
    private final long noPings;
    private final long packetsLost;
    private final float averageTimeTaken;
    private final float minTimeTaken;
    private final float maxTimeTaken;

    public PingStats(InetAddress address, long noPings, long packetsLost, float averageTimeTaken,
                     float minTimeTaken, float maxTimeTaken) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        this.averageTimeTaken = averageTimeTaken;
        this.minTimeTaken = minTimeTaken;
        this.maxTimeTaken = maxTimeTaken;
    }

    @Override
    public String toString() {
        return "PingStats{ia=" + address + ", noPings=" + noPings + ", packetsLost=" + packetsLost
                + ", averageTimeTaken=" + averageTimeTaken + ", minTimeTaken=" + minTimeTaken
                + ", maxTimeTaken=" + maxTimeTaken + "}";
    }
}
