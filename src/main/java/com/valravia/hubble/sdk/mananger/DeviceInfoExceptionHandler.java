/*
 * Sends a failure from device-info collection to the crash reporter along with a short size
 * summary of the collected data. The summary lists each key with the size of its value, plus the
 * wifi scan count, so a large payload behind an OutOfMemoryError can be seen without posting the
 * payload itself.
 */
package com.valravia.hubble.sdk.mananger;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Map;

public class DeviceInfoExceptionHandler {

    public static void report(Map<String, Object> errorInfo, Throwable throwable) {
        // An OutOfMemoryError is not posted on its own here; it reaches the crash reporter only as
        // the cause of the wrapped exception below.
        if (!(throwable instanceof OutOfMemoryError)) {
            CrashReport.postCatchedException(throwable);
        }
        StringBuilder info = new StringBuilder();
        int errorInfoSize = 0;
        // Any failure while building the summary is swallowed, and whatever text was built up to
        // that point is still sent.
        try {
            if (null != errorInfo) {
                errorInfoSize = errorInfo.size();
                for (Map.Entry<String, Object> item : errorInfo.entrySet()) {
                    int infoSize = 0;
                    Object value = item.getValue();
                    // Lists and maps count their entries, strings count their characters, and any
                    // other value counts as 0. For example, a list of 3 under "apps" and the
                    // string "abc" under "name" give "apps=3,name=3," in map iteration order.
                    if (value instanceof List<?>) {
                        infoSize = ((List) value).size();
                    } else if (value instanceof Map<?, ?>) {
                        infoSize = ((Map) value).size();
                    } else if (value instanceof String) {
                        infoSize = ((String) value).length();
                    }
                    info.append(item.getKey()).append("=").append(infoSize).append(",");
                }
                // When the "wifiManager" value is a map, its "scanResults" list size is appended
                // after the per-key sizes.
                Object wifiMap = errorInfo.get("wifiManager");
                if (wifiMap instanceof Map<?, ?>) {
                    List scanResults = (List) (((Map) wifiMap).get("scanResults"));
                    info.append("wifi list = ").append(scanResults.size());
                }
            }
        } catch (Throwable ex) {
            // nothing to do
        }
        try {
            CrashReport.postCatchedException(new DeviceInfoOOMException(info.toString(), throwable));
        } catch (OutOfMemoryError ex) {
            // If building or posting the summary runs out of memory, a shorter message that gives
            // only the number of keys is posted instead.
            CrashReport.postCatchedException(new DeviceInfoOOMException("errorInfo throws OOM size: " + errorInfoSize, throwable));
        }
    }

    static class DeviceInfoOOMException extends RuntimeException {
        DeviceInfoOOMException(String msg, Throwable th) {
            super(msg, th);
        }
    }
}
