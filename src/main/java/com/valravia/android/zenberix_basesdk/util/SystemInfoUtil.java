/*
 * Samples CPU usage every five seconds on the main thread, reading the device-wide counters from
 * the first line of /proc/stat and this process's CPU time from /proc/<pid>/stat. The first tick
 * only stores a baseline. Each later tick takes the difference from the previous sample, turns it
 * into a busy percentage for the device and a share for this app, and stores both as strings for
 * the getters. Sampling starts in the constructor only on API 26 and lower and runs until release
 * disposes it. Until the second tick, and on newer devices, the getters return "-1".
 */
package com.valravia.android.zenberix_basesdk.util;

import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 系统硬件信息工具类,包含CPU占用监控数据
 */
public class SystemInfoUtil {
    private Disposable systemInfoDisposable;
    /**
     * Null or empty means no baseline yet. Because getMap returns null on a failed read, the next
     * tick takes the baseline again.
     */
    private Map<String, Float> mapBefore;
    private Map<String, Float> mapAfter;
    /**
     * Same clock-tick units as the /proc/stat counters, so the two differences can be divided.
     */
    private long appCpuTimeBefore;
    /**
     * Stays "-1" until a second sample has been taken.
     */
    private String cpuUsage = "-1";
    private String cpuUsageSys = "-1";
    private String cpuUsageApp = "-1";

    public SystemInfoUtil() {
        // 8.0 及以下系统默认开启 CPU 数据同步
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            startSystemInfoDisposable();
        }
    }

    private void startSystemInfoDisposable() {
        // Prevents a second subscription while one is still running.
        if (systemInfoDisposable != null && !systemInfoDisposable.isDisposed()) {
            return;
        }

        // Interval ticks arrive on a background scheduler, and observeOn moves them to the main
        // thread. The first tick comes after 5 s, so the first value appears at about 10 s.
        systemInfoDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (mapBefore == null || mapBefore.isEmpty()) {
                            //第一次获取
                            mapBefore = getMap();
                            appCpuTimeBefore = getAppCpuTime();
                        } else {
                            if (mapBefore == null) {
                                mapBefore = getMap();
                                return;
                            }
                            mapAfter = getMap();
                            // Total time is the sum of the seven counters getMap reads.
                            float totalTimeBefore = mapBefore.get("user") + mapBefore.get("nice") + mapBefore.get("system") + mapBefore.get("idle")
                                    + mapBefore.get("iowait") + mapBefore.get("irq") + mapBefore.get("softirq");
                            float totalTimeAfter = mapAfter.get("user") + mapAfter.get("nice") + mapAfter.get("system") + mapAfter.get("idle")
                                    + mapAfter.get("iowait") + mapAfter.get("irq") + mapAfter.get("softirq");

                            float idleTimeBefore = mapBefore.get("idle");
                            float idleTimeAfter = mapAfter.get("idle");

                            float appTimeBefore = appCpuTimeBefore;
                            long appTimeAfter = getAppCpuTime();

                            float total = totalTimeAfter - totalTimeBefore;
                            float idle = idleTimeAfter - idleTimeBefore;
                            // With a total delta of 1000 jiffies and an idle delta of 700, sys is
                            // 30, the busy share, which cpuUsage holds too.
                            float sys = (total - idle) * 100f / total;
                            // For example, an app delta of 50 ticks against a total delta of 1000
                            // gives an app share of 5.
                            float app = (appTimeAfter - appTimeBefore) * 100f / total;

                            cpuUsage = String.valueOf(sys);
                            // cpuUsage and cpuUsageSys always hold the same value.
                            cpuUsageSys = String.valueOf(sys);
                            cpuUsageApp = String.valueOf(app);

                            // The current sample becomes the next baseline, so each value covers
                            // only the last interval.
                            mapBefore = mapAfter;
                            appCpuTimeBefore = appTimeAfter;
                        }
                    }
                });
    }

    public void release() {
        if (systemInfoDisposable != null && !systemInfoDisposable.isDisposed()) {
            systemInfoDisposable.dispose();
            systemInfoDisposable = null;
        }
    }

    public String getCPUUsage() {
        return cpuUsage;
    }

    public String getCPUUsageSys() {
        return cpuUsageSys;
    }

    public String getCPUUsageApp() {
        return cpuUsageApp;
    }

    private Map<String, Float> getMap() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")));
            // The first line of /proc/stat is the aggregate line for all CPUs.
            String line = reader.readLine();
            reader.close();
            // The line starts with "cpu" and two spaces, so splitting on one space leaves an empty
            // token at index 1, and the counters start at index 2.
            String[] cpuInfos = line.split(" ");
            Map<String, Float> map = new HashMap<>();
            map.put("user", Float.valueOf(cpuInfos[2]));
            map.put("nice", Float.valueOf(cpuInfos[3]));
            map.put("system", Float.valueOf(cpuInfos[4]));
            map.put("idle", Float.valueOf(cpuInfos[5]));
            map.put("iowait", Float.valueOf(cpuInfos[6]));
            map.put("irq", Float.valueOf(cpuInfos[7]));
            map.put("softirq", Float.valueOf(cpuInfos[8]));
            return map;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any read or parse failure yields null.
        return null;
    }

    /**
     * 获取当前app的cpu时间
     *
     * @return
     */
    public long getAppCpuTime() {
        String[] cpuInfos = new String[0];
        try {
            int pid = android.os.Process.myPid();
            // The second argument sets the reader's buffer to 1000 characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Indices 13 to 16 are fields 14 to 17 of /proc/<pid>/stat: user time, system time, and
        // waited-for children's user and system time, in clock ticks. For example, 120 + 30 + 0 +
        // 0 gives 150.
        long appCpuTime = Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }
}
