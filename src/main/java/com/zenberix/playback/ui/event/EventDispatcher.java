/*
 * Each dispatch method walks the manager's components with forEach and calls the same handler on
 * each one. The filtered overloads pass the ComponentFilter on to forEach, which picks the
 * components.
 */
package com.zenberix.playback.ui.event;

import android.os.Bundle;

import com.zenberix.playback.ui.component.ComponentManager;
import com.zenberix.playback.ui.listener.ComponentFilter;

/**
 * Hands player, component and error events to the components of the manager (all, or those the
 * filter lets through).
 */
public class EventDispatcher {
    /**
     * The same Bundle instance reaches every component in turn, so if one component changes it,
     * the components after it see the change.
     */
    private final ComponentManager manager;

    public EventDispatcher(ComponentManager manager) {
        this.manager = manager;
    }

    public void dispatchPlayEvent(int eventCode, Bundle bundle) {
        manager.forEach(component -> component.onPlayerEvent(eventCode, bundle));
    }

    public void dispatchPlayEvent(ComponentFilter filter, int eventCode, Bundle bundle) {
        manager.forEach(filter, component -> component.onPlayerEvent(eventCode, bundle));
    }

    /**
     * Component events have no filtered overload, so they go to every component that forEach
     * visits.
     */
    public void dispatchComponentEvent(int eventCode, Bundle bundle) {
        manager.forEach(component -> component.onComponentEvent(eventCode, bundle));
    }

    public void dispatchErrorEvent(int eventCode, Bundle bundle) {
        manager.forEach(component -> component.onErrorEvent(eventCode, bundle));
    }

    public void dispatchErrorEvent(ComponentFilter filter, int eventCode, Bundle bundle) {
        manager.forEach(filter, component -> component.onErrorEvent(eventCode, bundle));
    }
}
