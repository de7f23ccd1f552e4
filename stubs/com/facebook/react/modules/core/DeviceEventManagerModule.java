// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule. Its RCTDeviceEventEmitter
// (from ReactContext.getJSModule) keeps each emitted event as an Event in ReactContext.getEmittedEvents().
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    /** One event emitted to JavaScript. */
    public static class Event {
        public final String eventName;
        public final Object data;

        public Event(String eventName, Object data) {
            this.eventName = eventName;
            this.data = data;
        }

        @Override
        public String toString() {
            return eventName + ": " + data;
        }
    }
}
