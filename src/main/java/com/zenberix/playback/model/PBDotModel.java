package com.zenberix.playback.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A dot on the timeline: a teacher/tutor dot from the server (dotType "1") or a student's own mark
 * (dotType "0").
 */
public class PBDotModel implements Serializable {
    public String title;
    /**
     * Position in seconds.
     */
    public int second;
    public String type;
    public String titleType;
    public boolean isHide;
    /**
     * The iframe operation a teacher dot carries (type "105": a red envelope).
     */
    public JsonObject message;

    /**
     * Set on the client: "0" student dot, "1" teacher dot.
     */
    public String dotType;
    /**
     * Set on the client: the 1-based number of the dot in its list.
     */
    public int pointIndex;
    /**
     * Set by the seek bar: the touch range of the dot in pixels.
     */
    public float startPosition;
    public float endPosition;
}
