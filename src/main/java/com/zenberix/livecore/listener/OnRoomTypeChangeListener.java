package com.zenberix.livecore.listener;

public interface OnRoomTypeChangeListener {
}
