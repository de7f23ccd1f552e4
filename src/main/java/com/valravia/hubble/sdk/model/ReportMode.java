package com.valravia.hubble.sdk.model;

/**
 * When the upload service sends the queued messages: realTime on every message while connected,
 * wifiRealTime on every message over Wi-Fi and like delay otherwise, delay once the delay count is
 * reached.
 */
public enum ReportMode {
    realTime,
    wifiRealTime,
    delay
}
