package com.zenberix.livecore.listener;

/**
 * The host's roll-call handler for a room; a playback room takes it and never calls it.
 */
public interface OnPhoneRollCallListener {
}
