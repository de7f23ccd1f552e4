/*
 * Stores every presenter_change message as a PresenterChangeSignal and returns those in a time
 * window. doSelector appends to dataList; slice reads it through SignalUtil index searches, and
 * clear empties it.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PresenterChangeSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_PRESENTER_CHANGE = "presenter_change";

    private List<PresenterChangeSignal> dataList = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        if (LP_ROOM_SERVER_PRESENTER_CHANGE.equals(messageType)) {
            PresenterChangeSignal presenterChangeSignal = new PresenterChangeSignal(jsonObject.toString(),
                    offsetTimestamp, messageType);
            // presenter_id is optional: a message without it is still stored, with no presenter id
            // set.
            if (jsonObject.has("presenter_id")) {
                presenterChangeSignal.setPresenterId(jsonObject.get("presenter_id").getAsString());
            }
            dataList.add(presenterChangeSignal);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every change in the window is returned, not only the latest one.
     */
    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        int from = SignalUtil.searchSignal(dataList, offsetTimestamp, false);
        int to = SignalUtil.searchSignal(dataList, liveTime, false);
        return SignalUtil.subList(dataList, from, to);
    }

    @Override
    public void clear() {
        dataList.clear();
    }
}
