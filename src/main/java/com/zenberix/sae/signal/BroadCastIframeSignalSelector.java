/*
 * Picks iframe broadcast messages out of the signal stream and replays them by time window.
 * doSelector keeps a broadcast_receive message only when its key is one of the three keys in
 * iframeOperationKeyList and its value.operation equals IFRAME_OPERATION_CLOSE. Each kept message
 * is appended to iframeOperationCloseSignals in the order it was accepted. slice and
 * getIframeCloseSignals read that list through SignalUtil index searches, and clear empties it
 * between uses.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BroadCastIframeSignalSelector implements SignalSelector {

    private static final String LP_BROAD_CAST_RECIVE = "broadcast_receive";

    private static final String IFRAME_OPERATION_CLOSE = "update";

    private static final String IFRAME_TYPE_PRE_CLASS_QUIZ = "iframe_operation_preClassQuiz";
    private static final String IFRAME_TYPE_SURVEY = "iframe_operation_survey";
    private static final String IFRAME_TYPE_SELECT_CARD = "iframe_operation_selectionCard";

    /**
     * Holds only accepted messages, in the order doSelector accepted them.
     */
    private List<Signal> iframeOperationCloseSignals = new ArrayList<>();

    private List<String> iframeOperationKeyList;

    {
        // Filled in an instance initializer, so every instance matches the same three keys before
        // doSelector first runs.
        iframeOperationKeyList = new ArrayList<>();
        if (iframeOperationKeyList == null) {
            iframeOperationKeyList = new ArrayList<>();
        }
        iframeOperationKeyList.add(IFRAME_TYPE_PRE_CLASS_QUIZ);
        iframeOperationKeyList.add(IFRAME_TYPE_SURVEY);
        iframeOperationKeyList.add(IFRAME_TYPE_SELECT_CARD);
    }

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        // A null messageType throws here, since equals is called on it.
        if (messageType.equals(LP_BROAD_CAST_RECIVE)) {
            if (jsonObject.get("key") != null && iframeOperationKeyList != null) {
                String currentKey = jsonObject.get("key").getAsString();
                for (int typeIndex = 0; typeIndex <iframeOperationKeyList.size() ; typeIndex++) {
                    String key = iframeOperationKeyList.get(typeIndex);
                    if (key.equals(currentKey)) {
                        // A missing value gives an empty operation, which never matches, so the
                        // message is declined. A value that is present must be an object carrying
                        // an operation string; otherwise Gson's get returns null and the chained
                        // call throws.
                        String operation = jsonObject.get("value") == null? "" : jsonObject.get("value").getAsJsonObject().get("operation").getAsString();
                        if (IFRAME_OPERATION_CLOSE.equals(operation)) {
                            // The whole JSON is kept as text with its offset. For example, key
                            // iframe_operation_survey with operation update at offset 1200 becomes
                            // one signal at 1200.
                            Signal signal = new Signal(jsonObject.toString(), offsetTimestamp, messageType);
                            iframeOperationCloseSignals.add(signal);
                            return true;
                        }
                    }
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

    /**
     * Computes the same window as slice, under its own name for callers outside the SignalSelector
     * interface.
     */
    public List<? extends Signal> getIframeCloseSignals(int offsetTimestamp, int liveTime) {
        int from = SignalUtil.searchSignal(iframeOperationCloseSignals, offsetTimestamp, false);
        int to = SignalUtil.searchSignal(iframeOperationCloseSignals, liveTime, false);
        return SignalUtil.subList(iframeOperationCloseSignals, from, to);
    }

    @Override
    public void clear() {
        iframeOperationCloseSignals.clear();
    }
}
