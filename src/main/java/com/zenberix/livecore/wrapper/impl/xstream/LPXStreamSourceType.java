package com.zenberix.livecore.wrapper.impl.xstream;

/**
 * The source a teacher stream shows.
 */
public enum LPXStreamSourceType {
    CAMERA, WHITEBOARD, PAINT, FULLSCREEN
}
