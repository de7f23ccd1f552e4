package com.valravia.android.zenberix.common.support.tracker;

import java.util.HashMap;

/**
 * Where the room trackers send their events: the host registers one with TrackerManager.
 */
public interface ITracker {
    void track(String eventId, HashMap<String, String> params);

    void track(HashMap<String, String> params);

    /**
     * Fields added to every flow-room event.
     */
    HashMap<String, String> getCommonParams();
}
