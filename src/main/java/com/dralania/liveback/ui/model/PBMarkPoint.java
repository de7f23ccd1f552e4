/*
 * Holds one stored mark: its id, the video it belongs to by videoId, a position, a duration and a
 * type string. The public fields are mirrored by plain getters and setters.
 */
package com.dralania.liveback.ui.model;

/**
 * A mark the user set on a liveback video (table PBMARK_POINT): where, in which video, of which
 * type ("0": own mark).
 */
public class PBMarkPoint {
    /**
     * Boxed, so a new mark can carry null before it has an id.
     */
    public Long id;
    public long videoId;
    public int position;
    public int duration;
    public String type;

    public PBMarkPoint() {
    }

    /**
     * Takes every column in declared order and copies each value as given.
     */
    public PBMarkPoint(Long id, long videoId, int position, int duration, String type) {
        this.id = id;
        this.videoId = videoId;
        this.position = position;
        this.duration = duration;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
