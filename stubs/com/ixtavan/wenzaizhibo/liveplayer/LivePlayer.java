// Stand-in for the live audio/video engine (com.ixtavan.wenzaizhibo.liveplayer.LivePlayer), a native media device.
package com.ixtavan.wenzaizhibo.liveplayer;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the live audio/video engine (a native media device: capture, push and
 * UDP/TCP stream playback). It keeps the engine's switches and hands out stream ids so that the
 * live core runs on; no media is sent or received. Each played stream reports onAVPlaySuccess, and a
 * video stream its size (VIDEO_WIDTH x VIDEO_HEIGHT) and one rendered frame, as an engine does.
 */
public class LivePlayer {

    /**
     * The size every played video stream reports (the stand-in engine decodes nothing).
     */
    static final int VIDEO_WIDTH = 640;
    static final int VIDEO_HEIGHT = 360;

    public interface LivePlayerListener {
        void onAVPlaySuccess(int streamId);

        void onAVPlayFailed(int streamId);

        void onAVPlayLag(int streamId, int blockCount, int time);

        void onAVPlaySwitch(int streamId);

        void onAVSpeechLevelReport(int speechLevel);

        void onAVSpeechOutLevelReport(int streamId, int speechOutLevel);

        void onOpenAudioRecordFailed(boolean status);

        void onOpenCameraFailed(boolean status);

        void onStreamVideoSizeChanged(int videosize, int width, int height);

        void onRenderVideoFrame(int streamId);

        void onAudioRecordByteBuffer(ByteBuffer byteBuffer);

        void onAVPlayReStart(int userId);

        void onAVConnectSuccess(int status);

        void onAVConnectFailed(int errCode);

        void onOpenCameraSuccess();

        void onOpenAudioRecordSuccess();
    }

    /**
     * The engine's hardware video codec and GL filter support; the stand-in engine has neither.
     */
    public static boolean sSupportHardwareCodec = false;
    public static boolean sSupportHardwareFilter = false;

    private static JSONObject sParameter;

    private final Context context;
    private final boolean lagHelp;
    private volatile LivePlayerListener listener;
    private final Set<Integer> playing = ConcurrentHashMap.newKeySet();
    private int localUserId;
    private int nextStreamId = 1;
    private boolean audioAttached;
    private boolean videoAttached;
    private boolean publishing;
    private boolean outputMute;
    private boolean flashLightOn;
    private int beautyLevel;
    private int captureVideoDefinition;
    private long bufferingTime;
    private View localPreview;

    public LivePlayer(Context context, boolean lagHelp) {
        this.context = context;
        this.lagHelp = lagHelp;
    }

    public static void setParameter(JSONObject parameter) {
        sParameter = parameter;
    }

    public void setLivePlayerListener(LivePlayerListener listener) {
        this.listener = listener;
    }

    public void setLocalUserId(int userId) {
        this.localUserId = userId;
    }

    public synchronized int playAV(String url, boolean audioOnly, int userId, String ip, int port, View view) {
        int streamId = nextStreamId++;
        playing.add(streamId);
        new Thread(() -> reportPlaying(streamId, audioOnly), "LivePlayer-" + streamId).start();
        return streamId;
    }

    /**
     * As the engine does from its own thread once a stream plays: play success, and for a video
     * stream its size and its first rendered frame. A stream closed before then reports nothing.
     */
    private void reportPlaying(int streamId, boolean audioOnly) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return;
        }
        LivePlayerListener listener = this.listener;
        if (listener == null || !playing.contains(streamId)) return;
        listener.onAVPlaySuccess(streamId);
        if (!audioOnly) {
            listener.onStreamVideoSizeChanged(streamId, VIDEO_WIDTH, VIDEO_HEIGHT);
            listener.onRenderVideoFrame(streamId);
        }
    }

    public int playAV(String url, boolean audioOnly, int userId, String ip, int port, View view, int bufferTime, int codec) {
        bufferingTime = bufferTime;
        return playAV(url, audioOnly, userId, ip, port, view);
    }

    public int playAV(String url, boolean audioOnly, int userId, String ip, int port) {
        return playAV(url, audioOnly, userId, ip, port, null);
    }

    public void playAVClose(int streamId) {
        playing.remove(streamId);
    }

    public void playSetBufferingTime(long time) {
        bufferingTime = time;
    }

    public void playSetThresholdParams(int interval, int switchDownLinkThreshold, int blockThreshold) {
    }

    public void publishAV(String url, int userId, String streamName) {
        publishing = true;
    }

    public void publishAVClose() {
        publishing = false;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void attachAudio() {
        audioAttached = true;
    }

    public void detachAudio() {
        audioAttached = false;
    }

    public boolean isAudioAttached() {
        return audioAttached;
    }

    public void attachVideo() {
        videoAttached = true;
    }

    public void detachVideo() {
        videoAttached = false;
    }

    public boolean isVideoAttached() {
        return videoAttached;
    }

    public void setLocalPreview(View preview) {
        this.localPreview = preview;
    }

    public void switchCamera() {
    }

    public void setOutputMute(boolean mute) {
        outputMute = mute;
    }

    public void setFlashLightStatus(boolean on) {
        flashLightOn = on;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setCaptureVideoDefinition(int definition) {
        captureVideoDefinition = definition;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void release() {
        playing.clear();
        publishing = false;
        audioAttached = false;
        videoAttached = false;
        localPreview = null;
        listener = null;
    }

    /**
     * Start-up buffer of the last played stream in ms; the stand-in engine plays nothing, so 0.
     */
    public int getInitBuffer() {
        return 0;
    }

    public int getFrameRate(int streamId) {
        return 0;
    }

    /**
     * Play figures of a stream; all zero, as the stand-in engine moves no media.
     */
    public LivePlayerInfo getStreamInfo(int streamId) {
        return new LivePlayerInfo();
    }
}
