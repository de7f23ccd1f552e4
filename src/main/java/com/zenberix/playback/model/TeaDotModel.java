package com.zenberix.playback.model;

/**
 * The teacher and tutor dots of a video (/openapi/dot/getDot).
 */
public class TeaDotModel {
    public PBDotModel[] dotLog;
    public String snapshotPrefix;
}
