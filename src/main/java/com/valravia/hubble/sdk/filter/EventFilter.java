/*
 * Keeps two maps of per-event sampling settings, one for hubble events and one for extra events,
 * on a single lazily created instance. The sampling interceptors read these maps through the
 * getters on every check, so any change here applies to the next event. The update methods replace
 * a map's whole contents, the add methods merge into it, and the clear and remove methods drop
 * entries. isFilter hands each event to an interceptor at step 0. The maps are plain HashMaps with
 * no locking around their use.
 */
package com.valravia.hubble.sdk.filter;

import com.valravia.hubble.sdk.filter.intercept.IInterceptor;
import com.valravia.hubble.sdk.filter.intercept.RealInterceptor;

import java.util.HashMap;
import java.util.Map;

public class EventFilter {

    /**
     * Returned as the live map by its getter, so callers outside this class can also change it.
     */
    private final Map<String, ConfigHolder> mHubbleFilterEvents = new HashMap<>();
    private final Map<String, ConfigHolder> mExtraFilterEvents = new HashMap<>();

    private final IInterceptor mInterceptor = new RealInterceptor();

    private EventFilter() {}

    /**
     * The nested holder class is only initialised on first call, and the JVM runs that
     * initialisation once, so every caller gets the same instance.
     */
    public static EventFilter getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final EventFilter INSTANCE = new EventFilter();
    }

    public Map<String, ConfigHolder> getHubbleFilterEvents() {
        return mHubbleFilterEvents;
    }

    public Map<String, ConfigHolder> getExtraFilterEvents() {
        return mExtraFilterEvents;
    }

    /**
     * Starts the interceptor chain at step 0. A non-null properties map may gain a samplingRate
     * entry if a sampling interceptor handles the event.
     */
    public boolean isFilter(String eventId, HashMap<String, String> properties) {
        return mInterceptor.process(eventId, properties, 0);
    }


    /**
     * 更新hubble配置
     *
     * @param hubbleEvents：hubble过滤事件集合
     */
    public void updateHubbleFilterConfig(Map<String, Float> hubbleEvents) {
        // Clearing first makes this a full replace: ids missing from the new map are dropped, and
        // a null map leaves the set empty.
        mHubbleFilterEvents.clear();
        addEventFilterConfig(hubbleEvents, mHubbleFilterEvents);
    }

    /**
     * 更新extra配置
     *
     * @param extraEvents：extra过滤事件集合
     */
    public void updateExtraFilterConfig(Map<String, Float> extraEvents) {
        mExtraFilterEvents.clear();
        addEventFilterConfig(extraEvents, mExtraFilterEvents);
    }


    /**
     * Merges without clearing: ids already present and absent from the argument keep their old
     * rates.
     */
    public void addHubbleFilterConfig(Map<String, Float> hubbleEvents) {
        addEventFilterConfig(hubbleEvents, mHubbleFilterEvents);
    }

    public void addExtraFilterConfig(Map<String, Float> extraEvents) {
        addEventFilterConfig(extraEvents, mExtraFilterEvents);
    }


    private void addEventFilterConfig(Map<String, Float> events, Map<String, ConfigHolder> configEvents) {
        // eventId : eventSamplingValue map
        if (events == null) {
            return;
        }
        for (Map.Entry<String, Float> stringEntry : events.entrySet()) {
            // getValue is unboxed to float here, so a null rate throws NullPointerException.
            addSamplingFilterEvent(stringEntry.getKey(), stringEntry.getValue(), configEvents);
        }
    }

    /**
     * A fresh holder per call means a repeated id overwrites the earlier rate; adding {a: 0.5}
     * then {a: 0.1} leaves a at 0.1.
     */
    private void addSamplingFilterEvent(String eventId, float sampling, Map<String, ConfigHolder> configEvents) {
        ConfigHolder configHolder = new ConfigHolder();
        configHolder.setEventId(eventId);
        configHolder.setSamplingRate(sampling);
        configEvents.put(eventId, configHolder);
    }


    public void clearHubbleConfig() {
        mHubbleFilterEvents.clear();
    }

    public void clearExtraConfig() {
        mExtraFilterEvents.clear();
    }

    public void removeHubbleConfig(String eventId) {
        mHubbleFilterEvents.remove(eventId);
    }

    public void removeExtraConfig(String eventId) {
        mExtraFilterEvents.remove(eventId);
    }


}
