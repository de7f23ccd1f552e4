/*
 * Keeps every broadcast_receive message whose key contains iframe_operation, except
 * iframe_operation_praise, and returns them by time window. Unlike BroadCastIframeSignalSelector,
 * it does not look at the value or its operation.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PseudoIframeSignalSelector implements SignalSelector {

    private static final String LP_BROAD_CAST_RECIVE = "broadcast_receive";

    private final List<Signal> iframeOperationCloseSignals = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        // A null messageType throws here.
        if (messageType.equals(LP_BROAD_CAST_RECIVE)) {
            if (jsonObject.get("key") != null) {
                String currentKey = jsonObject.get("key").getAsString();
                // This is a substring match. For example, key iframe_operation_survey is stored
                // whatever its value, while iframe_operation_praise and any key without the
                // substring are declined.
                if(currentKey.contains("iframe_operation") && !currentKey.equals("iframe_operation_praise")) {
                    Signal signal = new Signal(jsonObject.toString(), offsetTimestamp, messageType);
                    iframeOperationCloseSignals.add(signal);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        int from = SignalUtil.searchSignal(iframeOperationCloseSignals, offsetTimestamp, false);
        int to = SignalUtil.searchSignal(iframeOperationCloseSignals, liveTime, false);
        return SignalUtil.subList(iframeOperationCloseSignals, from, to);
    }

    @Override
    public void clear() {
        iframeOperationCloseSignals.clear();
    }
}
