package com.dralania.liveback.ui.model;

import java.util.HashMap;

/**
 * An EventBus event inside the liveback screen: an id (4096 lock the chat drawer, 4097 unlock it,
 * 4098 definition changed, 4099 show the drawer again) and its data.
 */
public class LiveBackEvent {
    private final int eventId;
    private final HashMap<String, Object> data = new HashMap<>();

    public LiveBackEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
