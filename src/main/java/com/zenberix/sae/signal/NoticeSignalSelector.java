/*
 * Keeps notice_change messages and, on each slice, returns only the one notice that
 * SignalUtil.searchNearBySignal picks for liveTime. offsetTimestamp is ignored, so every slice
 * restates the current notice.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NoticeSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_NOTICE_CHANGE_RES = "notice_change";
    private List<Signal> noticeSignals = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        if (LP_ROOM_SERVER_NOTICE_CHANGE_RES.equals(messageType)) {
            Signal signal = new Signal(jsonObject.toString(), offsetTimestamp, messageType);
            noticeSignals.add(signal);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        // The index is used only when it is non-negative and below the list size. Otherwise the
        // immutable Collections.emptyList is returned, so callers must not add to it.
        int currentNotice = SignalUtil.searchNearBySignal(noticeSignals, liveTime);
        if (noticeSignals.size() > currentNotice && currentNotice >= 0) {
            List<Signal> result = new LinkedList<>();
            result.add(noticeSignals.get(currentNotice));
            return result;
        }
        return Collections.emptyList();
    }

    @Override
    public void clear() {
        noticeSignals.clear();
    }
}
