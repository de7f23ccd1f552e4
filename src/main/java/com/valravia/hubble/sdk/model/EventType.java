package com.valravia.hubble.sdk.model;

/**
 * The event types of the collector; getType() is what is uploaded as event_type.
 */
public enum EventType {
    CLICK("1"),
    PLAY("2"),
    PAGE("3");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
