/*
 * Samples events that have an extra-map setting and returns that result, where true means drop.
 * Any other event is passed unchanged, with the same step, to the RealInterceptor given at
 * construction. If none was given, the event is kept by returning false.
 */
package com.valravia.hubble.sdk.filter.intercept;

import com.valravia.hubble.sdk.filter.ConfigHolder;
import com.valravia.hubble.sdk.filter.EventFilter;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.Map;

public class ExtraSamplingInterceptor extends SamplingInterceptor {

    private final RealInterceptor mInterceptor;

    ExtraSamplingInterceptor(RealInterceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    @Override
    public boolean process(String eventId, Map<String, String> properties, int step) {

        Logger.d("Event_Filter", eventId + " start extra execute filter");
        // Fetched from the singleton on each call so config changes take effect at once.
        Map<String, ConfigHolder> extraFilterEvents = EventFilter.getInstance().getExtraFilterEvents();
        if (extraFilterEvents.containsKey(eventId)) {
            // extra包含的事件
            boolean result = isAbandonedEvent(extraFilterEvents.get(eventId), properties);
            Logger.d("Event_Filter", eventId + " extra sampling is filter: " + result);
            return result;
        } else {
            // Events with no extra setting are not sampled here.
            if (mInterceptor != null) {
                return mInterceptor.process(eventId, properties, step);
            }
            return false;
        }
    }

}
