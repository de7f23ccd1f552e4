/*
 * Holds one snapshot of live-stream connection, upload and buffering statistics and renders it as
 * a short string or as a nested map. The static factory is the only code that sets the fields, and
 * nothing changes them afterwards. getPlayInfoObject puts the upload counters at the top level and
 * nests the stream and buffer figures under the key stream, dividing three of them by 1000.
 */
package com.ixtavan.wenzaizhibo.liveplayer;

import java.util.HashMap;
import java.util.Map;

public class LivePlayerInfo {
    /**
     * An instance made with new LivePlayerInfo() has every counter at 0 and connectIp null,
     * because only the factory fills the fields.
     */
    private int connectStatus;
    private String connectIp;
    private int totalBytes;
    private int dropBytes;
    private int upKbits;
    private int audioTotalBytes;
    private int audioDropBytes;
    private int audioUpKbits;
    private int videoTotalBytes;
    private int videoDropBytes;
    private int videoUpKbits;

    private int currentBytesPerSecond;
    private int droppedFrames;
    private int maxBytesPerSecond;
    private int bufferTimeMax;
    private int liveDelay;

    private int videoBufferLength;
    private int videoBufferByteLength;
    private int videoBytesPerSecond;
    private int videoLossRate;
    private int videoCodec;

    private int audioBufferLength;
    private int audioBufferByteLength;
    private int audioBytesPerSecond;
    private int audioLossRate;
    private int audioCodec;

    /**
     * Copies all 26 arguments into a new instance, one field per parameter in the same order. The
     * return type is Object, so callers must cast to LivePlayerInfo before calling
     * getPlayInfoObject. Because the list is long and positional, swapping two int arguments still
     * compiles without any error.
     */
    public static Object getPlayInfoInstance(int connectStatus, String connectIp, int totalBytes, int dropBytes,
                                                     int upKbits, int audioTotalBytes, int audioDropBytes,
                                                     int audioUpKbits, int videoTotalBytes, int videoDropBytes,
                                                     int videoUpKbits, int currentBytesPerSecond, int droppedFrames,
                                                     int maxBytesPerSecond, int bufferTimeMax, int liveDelay,
                                                     int videoBufferLength, int videoBufferByteLength,
                                                     int videoBytesPerSecond, int videoLossRate, int videoCodec,
                                                     int audioBufferLength, int audioBufferByteLength,
                                                     int audioBytesPerSecond, int audioLossRate, int audioCodec) {
        LivePlayerInfo livePlayerInfo = new LivePlayerInfo();
        livePlayerInfo.connectStatus = connectStatus;
        // connectIp may be null. toString then prints the text null, and the map stores a null
        // value, which HashMap permits.
        livePlayerInfo.connectIp = connectIp;
        livePlayerInfo.totalBytes = totalBytes;
        livePlayerInfo.dropBytes = dropBytes;
        livePlayerInfo.upKbits = upKbits;
        livePlayerInfo.audioTotalBytes = audioTotalBytes;
        livePlayerInfo.audioDropBytes = audioDropBytes;
        livePlayerInfo.audioUpKbits = audioUpKbits;
        livePlayerInfo.videoTotalBytes = videoTotalBytes;
        livePlayerInfo.videoDropBytes = videoDropBytes;
        livePlayerInfo.videoUpKbits = videoUpKbits;
        livePlayerInfo.currentBytesPerSecond = currentBytesPerSecond;
        livePlayerInfo.droppedFrames = droppedFrames;
        livePlayerInfo.maxBytesPerSecond = maxBytesPerSecond;
        livePlayerInfo.bufferTimeMax = bufferTimeMax;
        livePlayerInfo.liveDelay = liveDelay;
        livePlayerInfo.videoBufferLength = videoBufferLength;
        livePlayerInfo.videoBufferByteLength = videoBufferByteLength;
        livePlayerInfo.videoBytesPerSecond = videoBytesPerSecond;
        livePlayerInfo.videoLossRate = videoLossRate;
        livePlayerInfo.videoCodec = videoCodec;
        livePlayerInfo.audioBufferLength = audioBufferLength;
        livePlayerInfo.audioBufferByteLength = audioBufferByteLength;
        livePlayerInfo.audioBytesPerSecond = audioBytesPerSecond;
        livePlayerInfo.audioLossRate = audioLossRate;
        livePlayerInfo.audioCodec = audioCodec;

        return livePlayerInfo;
    }

    /**
     * Prints only six fields, one per line. The buffer lengths here are the raw values, before the
     * division by 1000 done in getPlayInfoObject.
     */
    @Override
    public String toString() {
        return "connectStatus:" + connectStatus + "\n" +
                "connectIp:" + connectIp + "\n" +
                "videoBufferLength:" + videoBufferLength + "\n" +
                "audioBufferLength:" + audioBufferLength + "\n" +
                "audioBytesPerSecond:" + audioBytesPerSecond + "\n" +
                "videoBytesPerSecond:" + videoBytesPerSecond + "\n";
    }

    /**
     * Builds new HashMaps on every call, so callers can modify the result without affecting this
     * object. Keys are the field names as strings, and most values are boxed Integers.
     */
    public Map<Object, Object> getPlayInfoObject() {
        Map<Object, Object> playInfoMap = new HashMap<>();
        playInfoMap.put("connectStatus", this.connectStatus);
        playInfoMap.put("connectIp", this.connectIp);
        playInfoMap.put("totalBytes", this.totalBytes);
        playInfoMap.put("dropBytes", this.dropBytes);
        playInfoMap.put("upKbits", this.upKbits);
        playInfoMap.put("audioTotalBytes", this.audioTotalBytes);
        playInfoMap.put("audioDropBytes", this.audioDropBytes);
        playInfoMap.put("audioUpKbits", this.audioUpKbits);
        playInfoMap.put("videoTotalBytes", this.videoTotalBytes);
        playInfoMap.put("videoDropBytes", this.videoDropBytes);
        playInfoMap.put("videoUpKbits", this.videoUpKbits);

        // Holds 15 entries: rate, drop, delay and per-track buffer, loss and codec figures.
        Map<Object, Object> streamMap = new HashMap<>();
        streamMap.put("currentBytesPerSecond", this.currentBytesPerSecond);
        streamMap.put("droppedFrames", this.droppedFrames);
        streamMap.put("maxBytesPerSecond", this.maxBytesPerSecond);
        // bufferTimeMax and the two buffer lengths become Double values divided by 1000; the cast
        // comes first, so 1500 gives 1.5 rather than the int result 1. Every other entry stays an
        // Integer, so consumers must not assume a single numeric type.
        streamMap.put("bufferTimeMax", (double) this.bufferTimeMax / 1000);
        streamMap.put("liveDelay", this.liveDelay);
        streamMap.put("videoBufferLength", (double) this.videoBufferLength / 1000);
        streamMap.put("videoBufferByteLength", this.videoBufferByteLength);
        streamMap.put("videoBytesPerSecond", this.videoBytesPerSecond);
        streamMap.put("videoLossRate", this.videoLossRate);
        streamMap.put("videoCodec", this.videoCodec);
        streamMap.put("audioBufferLength", (double) this.audioBufferLength / 1000);
        streamMap.put("audioBufferByteLength", this.audioBufferByteLength);
        streamMap.put("audioBytesPerSecond", this.audioBytesPerSecond);
        streamMap.put("audioLossRate", this.audioLossRate);
        streamMap.put("audioCodec", this.audioCodec);

        // The nested map sits under the key stream, next to the 11 top-level counters.
        playInfoMap.put("stream", streamMap);
        return playInfoMap;
    }
}
