/*
 * Keeps media_publish and media_republish messages as MediaInfoSignal objects carrying the user id
 * and audio and video flags, and returns those falling in a time window. doSelector appends each
 * accepted message to mMediaPublishSignals. slice reads that list through SignalUtil index
 * searches, and clear empties it.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MediaInfoSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH = "media_publish";
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH = "media_republish";
    private List<Signal> mMediaPublishSignals = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        if (LP_ROOM_SERVER_MEDIA_PUBLISH.equals(messageType) || LP_ROOM_SERVER_MEDIA_REPUBLISH.equals(messageType)) {
            MediaInfoSignal mediaInfoSignal = new MediaInfoSignal(jsonObject.toString(), offsetTimestamp,
                    messageType);
            // A message with neither audio_on nor video_on is declined and not stored; the signal
            // built above is discarded.
            if(!jsonObject.has("audio_on") && !jsonObject.has("video_on")) return false;
            // Each field is read only when present. A message with only video_on, for example,
            // leaves the user id and audio flag unset.
            if(jsonObject.has("user_id")) mediaInfoSignal.setUserId(jsonObject.get("user_id").getAsString());
            if(jsonObject.has("audio_on")) mediaInfoSignal.setAudioOn(jsonObject.get("audio_on").getAsBoolean());
            if(jsonObject.has("video_on")) mediaInfoSignal.setVideoOn(jsonObject.get("video_on").getAsBoolean());
            mMediaPublishSignals.add(mediaInfoSignal);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        int from = SignalUtil.searchSignal(mMediaPublishSignals, offsetTimestamp, false);
        int to = SignalUtil.searchSignal(mMediaPublishSignals, liveTime, false);
        List<Signal> resultList = SignalUtil.subList(mMediaPublishSignals, from, to);
        if (resultList.size() > 0)
            System.out.println();
        return resultList;
    }

    @Override
    public void clear() {
        mMediaPublishSignals.clear();
    }
}
