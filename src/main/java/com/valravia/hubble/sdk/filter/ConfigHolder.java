/*
 * Holds one event id and its sampling rate; EventFilter builds one per configured event and the
 * sampling interceptors read it.
 */
package com.valravia.hubble.sdk.filter;

public class ConfigHolder {
    public static final String KEY_EVENT = "eventId";
    /**
     * Property key under which isAbandonedEvent writes the rate as text.
     */
    public static final String KEY_SAMPLING = "samplingRate";
    private String mEventId;
    private float mSamplingRate;

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public float getSamplingRate() {
        return mSamplingRate;
    }

    public void setSamplingRate(float samplingRate) {
        this.mSamplingRate = samplingRate;
    }
}
