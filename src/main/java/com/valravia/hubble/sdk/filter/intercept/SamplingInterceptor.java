/*
 * Decides by counting whether each sampled event is kept or dropped, and subclasses call
 * isAbandonedEvent with an event's setting. A rate of r keeps about one event in floor(1/r).
 * Counts are per event id and per instance, so the hubble and extra interceptors count separately.
 * process here keeps every event.
 */
package com.valravia.hubble.sdk.filter.intercept;

import com.valravia.hubble.sdk.filter.ConfigHolder;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class SamplingInterceptor implements IInterceptor {

    private static final String TAG = "SamplingInterceptor";
    /**
     * 计数达到该值后重新从COUNT_RESTART_VALUE开始
     */
    private static final int MAX_COUNT = 10000;
    private static final int COUNT_RESTART_VALUE = 1;
    /**
     * An interval below 2 means the rate is above 0.5, and every event is kept.
     */
    private static final int MIN_INTERCEPT_STEP = 2;

    private final Map<String, Integer> mEventCounts = new HashMap<>();

    public SamplingInterceptor() {
    }

    @Override
    public boolean process(String eventId, Map<String, String> properties, int step) {
        // The base class keeps every event.
        Logger.d(TAG, eventId + " sampling is not filter: ");
        return false;
    }


    protected boolean isAbandonedEvent(ConfigHolder configHolder, Map<String, String> properties) {
        if (configHolder == null) {
            return false;
        }
        if (properties == null) {
            properties = new HashMap<>();
        }
        float samplingRate = configHolder.getSamplingRate();
        // The rate is recorded before the decision. A null properties map is replaced by a local
        // map, so the caller does not see this entry.
        properties.put(ConfigHolder.KEY_SAMPLING, String.valueOf(samplingRate));
        // 若<=0，则全部过滤
        if (samplingRate <= 0) {
            return true;
        }

        // 向下取整
        int interceptStep = (int) Math.floor(1 / samplingRate);
        if (interceptStep < MIN_INTERCEPT_STEP) {
            return false;
        }
        if (mEventCounts.containsKey(configHolder.getEventId())) {
            Integer integer = mEventCounts.get(configHolder.getEventId());
            if (integer == null) {
                integer = 0;
            }
            // With step 3, the first event stores 1 and is kept. Counts 1 and 2 are dropped and
            // count 3 is kept, so the 1st, 4th and 7th events pass.
            boolean result = integer % interceptStep != 0;
            // The count resets only on a kept event at or above MAX_COUNT, so spacing holds. With
            // step 3, 10002 is kept, then resets to 1 and the next kept event is at 3.
            integer = !result && integer >= MAX_COUNT ? COUNT_RESTART_VALUE : integer + 1;
            mEventCounts.put(configHolder.getEventId(), integer);
            return result;
        } else {
            mEventCounts.put(configHolder.getEventId(), COUNT_RESTART_VALUE);
            return false;
        }
    }


}
