/*
 * Static helpers that pull ids and idx values out of instant messages for delete bookkeeping and
 * failure reports.
 */
package com.valravia.hubble.sdk.instant;

import java.util.ArrayList;
import java.util.List;

public class InstantHelper {
    /**
     * Returns an empty list, never null, for null or empty input, and skips null entries.
     */
    public static List<Long> getMessageIds(List<InstantMessage> messages) {
        List<Long> ids = new ArrayList<>();
        if (messages == null || messages.size() <= 0) return ids;
        for (InstantMessage msg : messages) {
            if (msg == null) continue;
            ids.add(msg.getId());
        }
        return ids;
    }

    /**
     * A null iterable gives an empty string; null elements are not skipped and would throw.
     */
    public static String getIdx(Iterable<InstantMessage> data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (InstantMessage v : data) {
            // Values are separated by commas, so idx 12 and 3 give "12,3".
            if (sb.length() > 0) sb.append(',');
            sb.append(v.getIdx());
        }
        return sb.toString();
    }

    public static String getIdx(InstantMessage data) {
        if (data == null) return "";
        return String.valueOf(data.getIdx());
    }
}
