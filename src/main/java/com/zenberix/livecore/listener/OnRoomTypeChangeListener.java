/*
 * Callback told whether the room now is the parent room.
 */
package com.zenberix.livecore.listener;

public interface OnRoomTypeChangeListener {
    void onRoomTypeChange(boolean isParentRoom);
}
