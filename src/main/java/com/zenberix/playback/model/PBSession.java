package com.zenberix.playback.model;

/**
 * One session (before, in or after class) of a direct video, and whether it is the one played.
 */
public class PBSession {
    public String sessionId;
    public boolean isSelected;
}
