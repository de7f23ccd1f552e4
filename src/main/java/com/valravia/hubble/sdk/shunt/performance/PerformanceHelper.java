/*
 * Static helpers that turn performance messages into their ids, or into an idx string that is used
 * in crash reports.
 */
package com.valravia.hubble.sdk.shunt.performance;

import java.util.ArrayList;
import java.util.List;

public class PerformanceHelper {

    /**
     * Null entries are skipped, and a null or empty list gives an empty list. A message whose id
     * is null adds a null element.
     */
    public static List<Long> getMessageIds(List<PerformanceMsg> msgs) {
        List<Long> ids = new ArrayList<>();
        if (msgs != null && msgs.size() > 0) {
            for (PerformanceMsg msg : msgs) {
                if (msg == null) {
                    continue;
                }
                ids.add(msg.getId());
            }
        }
        return ids;
    }

    /**
     * Joins idx values with commas, so 3 and 4 give "3,4"; a null list gives "".
     */
    public static String getIdx(Iterable<PerformanceMsg> msgs) {
        if (msgs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PerformanceMsg msg : msgs) {
            // A comma is written only after something has been written. So [3, null, 4] gives
            // "3,,4", while [null, 4] gives "4".
            if (sb.length() > 0) sb.append(',');
            if (msg != null) {
                sb.append(msg.getIdx());
            }
        }
        return sb.toString();
    }

    public static String getIdx(PerformanceMsg msg) {
        if (msg == null) {
            return "";
        }
        return String.valueOf(msg.getIdx());
    }
}
