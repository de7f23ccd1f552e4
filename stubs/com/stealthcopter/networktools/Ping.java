/* Replacement for networktools' com.stealthcopter.networktools.Ping (not served): pings an
 * address a number of times on a background thread with InetAddress.isReachable, reporting each
 * result and then the totals. */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);
    }

    private final InetAddress address;
    private int timeOutMillis = 1000;
    private int delayBetweenScansMillis = 0;
    private int times = 1;
    private volatile boolean cancelled;

    private Ping(InetAddress address) {
        this.address = address;
    }

    public static Ping onAddress(String address) throws UnknownHostException {
        return new Ping(InetAddress.getByName(address));
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setDelayMillis(int delayBetweenScansMillis) {
        this.delayBetweenScansMillis = delayBetweenScansMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    public Ping doPing(final PingListener listener) {
        new Thread(() -> {
            long sent = 0;
            long lost = 0;
            float totalTime = 0;
            float minTime = -1;
            float maxTime = -1;
            cancelled = false;
            int left = times;
            while (left > 0) {
                PingResult result = pingOnce();
                sent++;
                if (result.isReachable()) {
                    float time = result.getTimeTaken();
                    totalTime += time;
                    minTime = minTime < 0 ? time : Math.min(minTime, time);
                    maxTime = Math.max(maxTime, time);
                } else {
                    lost++;
                }
                if (listener != null) listener.onResult(result);
                left--;
                if (cancelled) break;
                try {
                    Thread.sleep(delayBetweenScansMillis);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (listener != null) {
                long received = sent - lost;
                listener.onFinished(new PingStats(address, sent, lost,
                        received > 0 ? totalTime / received : 0, minTime, maxTime));
            }
        }).start();
        return this;
    }

    private PingResult pingOnce() {
        PingResult result = new PingResult(address);
        long start = System.nanoTime();
        try {
            // Each ping here uses only InetAddress.isReachable, unlike the library, which first
            // runs the system ping command and falls back to isReachable only when that throws.
            boolean reachable = address.isReachable(timeOutMillis);
            result.setReachable(reachable, (System.nanoTime() - start) / 1e6f);
            if (!reachable) result.setError("Timed Out");
        } catch (Exception e) {
            result.setReachable(false, 0);
            result.setError("IOException: " + e.getMessage());
        }
        return result;
    }
}
