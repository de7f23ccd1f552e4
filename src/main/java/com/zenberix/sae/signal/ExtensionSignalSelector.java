/*
 * Collects quick_stats_update messages and replays them by time window. slice returns them only
 * for non-negative offsets, and clear empties the store.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ExtensionSignalSelector implements SignalSelector {

    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update";

    private List<Signal> extensionSignals = new ArrayList<Signal>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        if (messageType.equals(LP_QUICK_STATS_UPDATE)) {
            Signal signal = new Signal(jsonObject.toString(), offsetTimestamp, messageType);
            extensionSignals.add(signal);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        // A negative offset, such as a start or seek, returns a new empty list, so past stats
        // updates are not replayed. Otherwise only the window from offsetTimestamp to liveTime is
        // returned.
        if (offsetTimestamp < 0) {
            return new ArrayList<Signal>();
        }
        int from = SignalUtil.searchSignal(extensionSignals, offsetTimestamp, false);
        int to = SignalUtil.searchSignal(extensionSignals, liveTime, false);
        return SignalUtil.subList(extensionSignals, from, to);
    }

    @Override
    public void clear() {
        extensionSignals.clear();
    }
}
