/*
 * Holds one saved play position for a room and a course, with public fields mirrored by bean
 * accessors. isComplete decides whether the lesson counts as watched to its end. Position and
 * duration share one unit, judged as milliseconds by the one-second margin.
 */
package com.dralania.liveback.ui.model;

/**
 * The play position saved for a room of a course (table LIVE_BACK_HISTORY).
 */
public class LiveBackHistory {
    /**
     * Boxed, so it may be null, as it is after the no-argument constructor.
     */
    public Long id;
    /**
     * When it was saved, in milliseconds.
     */
    public long playTime;
    public int position;
    public int duration;
    public String roomNo;
    public String courseNo;

    public LiveBackHistory() {
    }

    public LiveBackHistory(Long id, long playTime, int position, int duration, String roomNo, String courseNo) {
        this.id = id;
        this.playTime = playTime;
        this.position = position;
        this.duration = duration;
        this.roomNo = roomNo;
        this.courseNo = courseNo;
    }

    /**
     * Played to within a second of the end.
     */
    public boolean isComplete() {
        // With duration 60000, any position from 59000 on counts as complete. A duration of 0 or
        // less never counts, so an unknown length is never complete. With a duration under 1000,
        // the bound drops below zero, and any position at or above it passes.
        return duration > 0 && position >= duration - 1000;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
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

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(String courseNo) {
        this.courseNo = courseNo;
    }
}
