/*
 * Declares the callbacks a host app implements for the room: notifications such as AV switch, lag,
 * stream quality, connection state, first frame and errors, plus methods that return values the
 * room asks for.
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.listener.OnDetectResultCallBack;
import com.zenberix.livecore.models.LPExpressionModel;

import java.nio.ByteBuffer;
import java.util.List;

public interface OnLiveRoomListener {

    void onAVSwitchCallback(LPConstants.AVSwitchType avSwitchType);

    void onPlayLag(int lagDuration);

    void showSwithRoomError();

    void onLiveTeacherStreamQuality(LPConstants.PlayerNetworkQuality segmentNetworkAnalysis);

    void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState);

    void iframeReport(String report);

    /**
     * Replies through the callback passed in rather than a return value.
     */
    void getDetectResult(String link, String signature, OnDetectResultCallBack onDetectResultCallBack);

    List<LPExpressionModel> getEmoji();

    void FirstFrameCallBack();

    boolean isUseTinyGroup();

    boolean isGsx();

    String getSession();

    String getLessonId();

    int getSendForbidTime();

    String getAppGroupId();

    void onError(LPError error);

    /**
     * Returns the resolved addresses for the host as a String array.
     */
    String[] onHttpDnsLookUp(String host);

    void onAudioRecordByteBuffer(ByteBuffer byteBuffer);

    /**
     * Overload that also passes a length alongside the buffer.
     */
    void onAudioRecordByteBuffer(ByteBuffer byteBuffer, int length);
}
