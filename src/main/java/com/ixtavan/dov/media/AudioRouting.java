package com.ixtavan.dov.media;

/**
 * Audio routing is not supported by the dov player; this only names the types of its API.
 */
public interface AudioRouting {
    interface OnRoutingChangedListener {
    }
}
