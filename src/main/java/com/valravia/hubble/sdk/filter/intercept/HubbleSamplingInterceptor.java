/*
 * Samples events found in the hubble map, using the counting rule inherited from
 * SamplingInterceptor, and returns true when the event should be dropped. Events not in that map
 * go on to the RealInterceptor passed to the constructor at the same step. With no such
 * interceptor they are kept by returning false.
 */
package com.valravia.hubble.sdk.filter.intercept;

import com.valravia.hubble.sdk.filter.ConfigHolder;
import com.valravia.hubble.sdk.filter.EventFilter;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.Map;

public class HubbleSamplingInterceptor extends SamplingInterceptor {

    private final RealInterceptor mInterceptor;

    HubbleSamplingInterceptor(RealInterceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    @Override
    public boolean process(String eventId, Map<String, String> properties, int step) {
        Logger.d("Event_Filter", eventId + " start hubble execute filter");
        // Looked up on every call, so updates to the hubble map apply to the next event.
        Map<String, ConfigHolder> hubbleFilterEvents = EventFilter.getInstance().getHubbleFilterEvents();
        if (hubbleFilterEvents.containsKey(eventId)) {
            // hubble包含的事件
            boolean result = isAbandonedEvent(hubbleFilterEvents.get(eventId), properties);
            Logger.d("Event_Filter", eventId + " hubble sampling is filter: " + result);
            return result;
        } else {
            // Unconfigured events fall through here rather than being sampled.
            if (mInterceptor != null) {
                return mInterceptor.process(eventId, properties, step);
            }
            return false;
        }
    }

}
