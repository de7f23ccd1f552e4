/*
 * Helpers over a list of signals that is sorted by offset timestamp. subList cuts a half-open
 * slice and clamps it to the list bounds. searchSignal runs a recursive binary search; on an exact
 * match it walks to the leftmost equal stamp, or to one past the rightmost when last is true.
 * searchNearBySignal builds on that to return the index of the nearest signal at or before a
 * timestamp, held inside the list bounds.
 */
package com.zenberix.sae.signal;

import java.util.Collections;
import java.util.List;

public class SignalUtil {

    /**
     * 方法的实现是左闭右开区间，end 是不会包含的
     *
     * @param signals
     * @param start
     * @param end
     * @return
     */
    public static <T extends Signal> List<T> subList(List<T> signals, int start, int end) {
        // A null or empty list gives an immutable empty list instead of an exception.
        if (signals == null || signals.size() == 0) {
            return Collections.emptyList();
        } else if (start < 0) {
            return Collections.emptyList();
        } else if (start > end) {
            return Collections.emptyList();
        } else if (start >= signals.size()) {
            return Collections.emptyList();
        } else if (end <= signals.size()) {
            return signals.subList(start, end);
        } else {
            return signals.subList(start, signals.size());
        }
    }
    /**
     * 搜索靠近的前一个 signal
     *
     * @param signals
     * @param timeStamp
     * @return
     */
    public static int searchNearBySignal(List<? extends Signal> signals, int timeStamp) {
        if (signals == null) {
            return -1;
        }
        // With last false, the result is the leftmost exact match, or else the insertion point of
        // the first larger timestamp.
        int index = searchSignal(signals, timeStamp, false);
        // Index 0 is returned even when the first stamp is larger than timeStamp, and also for an
        // empty list.
        if (index <= 0) {
            return 0;
        } else if (index >= signals.size()) {
            return signals.size() - 1;
        }
        // An insertion point sits on a later signal, so the loop steps back. For stamps [0,10,20]
        // and timeStamp 15 the search gives 2 (stamp 20), and one step back gives 1 (stamp 10).
        while (index > 0
                && signals.get(index).getOffsetTimeStamp() > timeStamp) {
            index--;
        }
        return index;
    }

    public static int searchSignal(List<? extends Signal> signals, int timeStamp, boolean last) {
        return searchSignal0(signals, timeStamp, 0, signals.size(), last);
    }


    /**
     * 类式二分查找
     *
     * @param signals
     * @param timeStamp
     * @param start
     * @param end
     * @param last
     * @return
     */
    private static int searchSignal0(List<? extends Signal> signals, int timeStamp, int start, int end, boolean last) {
        // An empty range [start, end) means no match, and start is then the insertion point.
        if (start > end - 1) {
            return start;
        }

        // Picks the lower middle of [start, end). The unsigned shift keeps the result non-negative
        // even if the sum overflows.
        int mid = (start + end - 1) >>> 1;
        Signal signal = signals.get(mid);
        if (signal.getOffsetTimeStamp() > timeStamp) {
            return searchSignal0(signals, timeStamp, start, mid, last);
        } else if (signal.getOffsetTimeStamp() < timeStamp) {
            return searchSignal0(signals, timeStamp, mid + 1, end, last);
        } else {
            return findCloseValue(signals, timeStamp, mid, last);
        }

    }

    /**
     * 查找离的最近的值，如果 last = true，则查找返回最右边的值
     *
     * @param signals
     * @param timeStamp
     * @param mid
     * @param last
     * @return
     */
    private static int findCloseValue(List<? extends Signal> signals, int timeStamp, int mid, boolean last){
        if (mid == 0) {
            if(last){
                int end = signals.size();
                // The walk is capped at size, so get never reads past the end.
                while (mid < end
                        && signals.get(mid).getOffsetTimeStamp() == timeStamp) {
                    mid++;
                }
            }else {
                return mid;
            }
        }else if(last){
            // With last true, the result is one past the final equal stamp. For [5,5,7] and 5 this
            // gives 2.
            int end = signals.size();
            while (mid < end
                    && signals.get(mid).getOffsetTimeStamp() == timeStamp) {
                mid++;
            }
        }else {
            // Walks back to the first equal stamp. The mid++ undoes the last step, which goes one
            // too far.
            while (mid >= 0
                    && signals.get(mid).getOffsetTimeStamp() == timeStamp) {
                mid--;
            }
            mid++;
        }
        return mid;
    }

}
