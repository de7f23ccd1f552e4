package com.valravia.hubble.sdk.filter.intercept;

import java.util.Map;

/**
 * One step of the event filter chain. True means the event is dropped.
 */
public interface IInterceptor {
    boolean process(String eventId, Map<String, String> properties, int step);
}
