/*
 * Tracks whether audio and video playback were requested and have arrived, and keeps ssrc lists to
 * request from a Room. Each request method makes one call per list entry, so an empty list makes
 * none and a duplicate is requested twice.
 */
package com.zenberix.livecore.wrapper.model;

import com.norsaro.room.Room;

import java.util.ArrayList;
import java.util.List;

public class LPXStreamAVArrivedModel {

    public boolean isAudioPlayCalled;
    public boolean isVideoPlayCalled;
    public boolean isAudioArrived;
    public boolean isVideoArrived;

    public List<String> audioSsrc = new ArrayList<>();
    public List<String> videoSsrc = new ArrayList<>();

    public void requestVideoStreams(Room room) {

        for (String ssrc : videoSsrc) {
            room.requestVideoStream(ssrc);
        }
    }

    public void requestAudioStreams(Room room) {

        for (String ssrc : audioSsrc) {
            room.requestAudioStream(ssrc);
        }
    }

}
