package com.zenberix.livecore.wrapper.impl.xstream;

/**
 * How a player view shows its streams: one full view, or split into parts.
 */
public enum LPXStreamPlayerViewType {
    VIEW_TYPE_FULL, VIEW_TYPE_SPLIT
}
