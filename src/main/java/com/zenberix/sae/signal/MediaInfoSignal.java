package com.zenberix.sae.signal;

/**
 * A media_publish or media_republish signal with the user and the audio/video state parsed out.
 */
public class MediaInfoSignal extends Signal {

    private String userId;
    private boolean audioOn;
    private boolean videoOn;

    public MediaInfoSignal(String signalText, int offsetTimeStamp, String messageType) {
        super(signalText, offsetTimeStamp, messageType);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }
}
