package com.zenberix.livecore.wrapper.impl.trtc;

/**
 * How a TRTC player view shows its streams: one full view, or split into parts.
 */
public enum LPTRTCPlayerViewType {
    VIEW_TYPE_FULL, VIEW_TYPE_SPLIT
}
