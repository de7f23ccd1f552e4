package com.valravia.hubble.sdk.filter.intercept;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The filter chain: the extra table is checked first, then the hubble table. Each interceptor
 * decides the events of its table and hands the others back here for the next step; past the
 * last step an event is kept.
 */
public class RealInterceptor implements IInterceptor {

    private final List<IInterceptor> mInterceptors = new ArrayList<>();

    public RealInterceptor() {
        mInterceptors.add(new ExtraSamplingInterceptor(this));
        mInterceptors.add(new HubbleSamplingInterceptor(this));
    }

    @Override
    public boolean process(String eventId, Map<String, String> properties, int step) {
        if (step < 0 || step >= mInterceptors.size()) {
            return false;
        }
        return mInterceptors.get(step).process(eventId, properties, step + 1);
    }
}
