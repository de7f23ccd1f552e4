package com.zenberix.playback.model;

/**
 * The student's own dots of a video (/dot/getDotInfo).
 */
public class PBDotListModel {
    public PBDotModel[] dotLog;
    public String snapshotPrefix;
}
