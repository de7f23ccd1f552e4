/*
 * Callbacks through which the audio/video layer reports device failures, volume levels, captured
 * audio buffers, playback lag, switches and failures, network quality and rejoin requests.
 */
package com.zenberix.livecore.wrapper.listener;

import com.zenberix.livecore.context.LPConstants;

import java.nio.ByteBuffer;
import java.util.HashMap;

public interface LPAVListener {

    /**
     * 打开Audio record失败
     */
    void onOpenAudioRecordFailed(boolean isAudition);

    void onOpenCameraFailed(boolean isAudition);

    void onConnectedReport(String data);


    void onAVSpeechLevelReport(int volume);

    void onPlaySwitch(int userId, LPConstants.LPLinkType linkType, LPConstants.LPMediaType mediaType, int switchCount);

    void onRenderVideoFrame(int userId);

    void onAudioRecordByteBuffer(ByteBuffer data);

    /**
     * The same buffer callback, also giving the sample count per channel.
     */
    void onAudioRecordByteBuffer(ByteBuffer data, int samplesPerChannel);

    void onPlayLag(int userId,int blockCount,int lagTime);

    void onStreamNetworkQuality(LPConstants.PlayerNetworkQuality quality);

    /**
     * Report values keyed by name, together with the name of the step they belong to.
     */
    void onXStreamPullReport(HashMap<String, String> data,String stepName);

    void onXStreamPlayLag(int duration);

    void onAVPlayFailed(int errorCode);

    void onAVConnectFailed(int errorCode);

    void onNeedReJoinRoom();

}
