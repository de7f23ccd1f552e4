package com.zenberix.sae.signal;

/**
 * A presenter_change signal with the new presenter's id parsed out.
 */
public class PresenterChangeSignal extends Signal {

    private String presenterId;

    public PresenterChangeSignal(String signalText, int offsetTimeStamp, String messageType) {
        super(signalText, offsetTimeStamp, messageType);
    }

    public void setPresenterId(String presenterId) {
        this.presenterId = presenterId;
    }
}
