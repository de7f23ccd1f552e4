/*
 * Holds one resume point for a video: a key, a playback position and a duration. Equality and
 * hashing use only the key, so two models with the same key but different pos or duration count as
 * equal.
 */
package com.zenberix.wzzbvideoplayer.bean;

public class BreakPointMemoryModel {
    public String key;
    public int pos;
    public int duration;

    public BreakPointMemoryModel(String key, int pos, int duration) {
        this.key = key;
        this.pos = pos;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "BreakPointMemoryModel{" +
                "videoId=" + key +
                ", pos=" + pos +
                ", duration=" + duration +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Long) {
            return key.equals(obj);
        }
        if (obj instanceof BreakPointMemoryModel) {
            // The match uses the key alone, so an entry with an updated position still equals the
            // stored one.
            return this.key.equals(((BreakPointMemoryModel) obj).key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which keeps this consistent with key-based equality.
        return key != null ? key.hashCode() : 0;
    }
}
