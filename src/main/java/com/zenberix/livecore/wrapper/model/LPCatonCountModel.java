/*
 * Gathers one reporting period's samples: curTime plus sixteen StringBuilders, each built up as a
 * comma-separated list elsewhere. clear() empties every builder in place, so the same objects are
 * reused for the next period.
 */
package com.zenberix.livecore.wrapper.model;

/**
 * Collects the samples of one lag-report period, each a comma-separated list.
 */
public class LPCatonCountModel {
    /**
     * clear() does not touch curTime, so the caller must reset it if a period needs a new start
     * time.
     */
    public long curTime;
    public StringBuilder latencyTs = new StringBuilder();
    public StringBuilder latencyDuration = new StringBuilder();
    public StringBuilder runTimeInfoTs = new StringBuilder();
    public StringBuilder runTimeInfoCpu = new StringBuilder();
    public StringBuilder runTimeInfoMemory = new StringBuilder();
    public StringBuilder runTimeInfoFPS = new StringBuilder();
    public StringBuilder runTimeInfoAudioPktlost = new StringBuilder();
    public StringBuilder runTimeInfoVideoPktlost = new StringBuilder();
    public StringBuilder runTimeInfoAudioBuffer = new StringBuilder();
    public StringBuilder runTimeInfoVideoBuffer = new StringBuilder();
    public StringBuilder runTimeInfoInitBuffer = new StringBuilder();
    public StringBuilder infoCpuUsedSys = new StringBuilder();
    public StringBuilder infoCpuUsedApp = new StringBuilder();
    public StringBuilder infoRes = new StringBuilder();
    public StringBuilder infoBr = new StringBuilder();
    public StringBuilder infoDelay = new StringBuilder();

    public void clear() {
        // The array names all sixteen builder fields, so any new builder field must be added here
        // or it will survive clear().
        StringBuilder[] all = {latencyTs, latencyDuration, runTimeInfoTs, runTimeInfoCpu, runTimeInfoMemory,
                runTimeInfoFPS, runTimeInfoAudioPktlost, runTimeInfoVideoPktlost, runTimeInfoAudioBuffer,
                runTimeInfoVideoBuffer, runTimeInfoInitBuffer, infoCpuUsedSys, infoCpuUsedApp, infoRes, infoBr, infoDelay};
        for (StringBuilder sb : all) {
            // setLength(0) keeps each builder's instance and capacity, so references held
            // elsewhere see the emptied text.
            sb.setLength(0);
        }
    }
}
