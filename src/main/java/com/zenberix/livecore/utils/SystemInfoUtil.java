/*
 * Samples CPU counters every five seconds while the platform SDK level is at most 26. It reads the
 * aggregate cpu line of /proc/stat and this process's /proc/<pid>/stat. The difference between two
 * ticks gives the system busy percentage and the app's share of total CPU time, both stored as
 * strings. Until two ticks have run, the strings keep their "-1" value, and release() stops the
 * sampling.
 */
package com.zenberix.livecore.utils;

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
 * 系统信息工具类
 */
public class SystemInfoUtil {
    /**
     * Stays "-1" until the second tick produces the first difference.
     */
    private String cpuUsage = "-1";
    private String cpuUsageSys = "-1";
    private String cpuUsageApp = "-1";
    // 每5s执行一次,检测cpu使用率
    private Disposable systemInfoDisposable;

    public SystemInfoUtil() {
        //仅在SDK版本不高于26时统计
        if (Build.VERSION.SDK_INT <= 26) {
            startSystemInfoDisposable();
        }
    }

    private void startSystemInfoDisposable() {
        // Prevents a second interval while one is still running.
        if (systemInfoDisposable != null && !systemInfoDisposable.isDisposed()) {
            return;
        }

        // interval first fires after five seconds, so the first values appear after about ten;
        // ticks are handled on the main thread, so the proc file reads happen there.
        systemInfoDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The first tick only stores a baseline; if getMap failed and returned
                        // null, the next tick stores the baseline again.
                        if (mapBefore == null || mapBefore.isEmpty()) {
                            mapBefore = getMap();
                            appCpuTimeBefore = getAppCpuTime();
                        } else {
                            if (mapBefore == null) {
                                mapBefore = getMap();
                            } else {
                                //刷新cpu使用率数据
                                mapAfter = getMap();
                                // Total jiffies is the sum of the seven fields. For a before total
                                // of 1000 with idle 600, and an after total of 1500 with idle 900,
                                // res = (500-300)*100/500 = 40, the busy share, which cpuUsage and
                                // cpuUsageSys both hold.
                                float cpu_time1 = mapBefore.get("user") + mapBefore.get("nice") + mapBefore.get("system") + mapBefore.get("idle")
                                        + mapBefore.get("iowait") + mapBefore.get("irq") + mapBefore.get("softirq");
                                float cpu_time2 = mapAfter.get("user") + mapAfter.get("nice") + mapAfter.get("system") + mapAfter.get("idle")
                                        + mapAfter.get("iowait") + mapAfter.get("irq") + mapAfter.get("softirq");
                                float idle1 = mapBefore.get("idle");
                                float idle2 = mapAfter.get("idle");
                                float appCpuStart = appCpuTimeBefore;
                                long appCpuEnd = getAppCpuTime();
                                // If both samples have the same total, the float division is 0/0
                                // and the stored value becomes "NaN".
                                float res = ((cpu_time2 - cpu_time1) - (idle2 - idle1)) * 100 / (cpu_time2 - cpu_time1);
                                cpuUsage = String.valueOf(res);
                                cpuUsageSys = String.valueOf(res);
                                // With the app's time rising from 200 to 250 jiffies over a total
                                // delta of 500, this gives 50*100/500 = 10.
                                cpuUsageApp = String.valueOf((appCpuEnd - appCpuStart) * 100 / (cpu_time2 - cpu_time1));
                                // The current sample becomes the next baseline, so each value
                                // covers only the last five seconds.
                                mapBefore = mapAfter;
                                appCpuTimeBefore = appCpuEnd;

                            }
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
    // 获取CPU空闲率（100减去系统占用率）
    public String getCPUUsage() {
        // Returns the same busy percentage that cpuUsageSys holds, because both fields are set
        // from res.
        return cpuUsage;
    }

    public String getCPUUsageSys() {
        return cpuUsageSys;
    }
    // 获取应用程序的CPU使用率
    public String getCPUUsageApp() {
        return cpuUsageApp;
    }

    private Map<String, Float> mapBefore, mapAfter;
    private long appCpuTimeBefore;

    private Map<String, Float> getMap() {
        BufferedReader reader = null;
        Map<String, Float> map = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")));
            String load = reader.readLine();
            reader.close();
            // Only the first line is read, and it is split on single spaces, so the field indexes
            // are offset by the extra space after "cpu".
            String[] cpuInfos = load.split(" ");
            // 首行格式为 "cpu  user nice system idle iowait irq softirq ..."，下标1为空串
            map = new HashMap<String, Float>();
            map.put("user", Float.valueOf(cpuInfos[2]));
            map.put("nice", Float.valueOf(cpuInfos[3]));
            map.put("system", Float.valueOf(cpuInfos[4]));
            map.put("idle", Float.valueOf(cpuInfos[5]));
            map.put("iowait", Float.valueOf(cpuInfos[6]));
            map.put("irq", Float.valueOf(cpuInfos[7]));
            map.put("softirq", Float.valueOf(cpuInfos[8]));
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read or parse failure is printed and yields null instead of a partial map.
        return null;
    }

    // 获取应用程序占用的CPU时间（utime+stime+cutime+cstime）
    public long getAppCpuTime() {
        // If the read fails, the array stays empty and indexing field 13 below throws an
        // ArrayIndexOutOfBoundsException.
        String[] cpuInfos = new String[0];
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Array indexes 13 to 16 are fields 14 to 17 of the stat line when counting from one.
        long appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }
}
