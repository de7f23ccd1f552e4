package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Keeps the signals of some message types of a signal file and hands back those of a time window.
 */
public interface SignalSelector {
    /**
     * @return true when this selector took the signal, so no other selector sees it
     */
    boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject);

    List<? extends Signal> slice(int offsetTimestamp, int liveTime);

    void clear();
}
