/* Replacement for networktools' com.stealthcopter.networktools.ping.PingResult (not served): the
 * outcome of one ping. */
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {
    private final InetAddress address;
    private boolean reachable;
    private String error;
    private float timeTaken;

    public PingResult(InetAddress address) {
        this.address = address;
    }

    public void setReachable(boolean reachable, float timeTaken) {
        this.reachable = reachable;
        this.timeTaken = timeTaken;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean hasError() {
        return error != null;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    public InetAddress getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "PingResult{ia=" + address + ", isReachable=" + reachable + ", error='" + error
                + "', timeTaken=" + timeTaken + "}";
    }
}
