package com.zenberix.livecore.wrapper.impl.xstream;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norsaro.room.Room;
import com.norsaro.room.RoomCallback;

import java.nio.ByteBuffer;

/**
 * Forwards only two room events to the recorder: the local user joining and that user's volume.
 * The other callbacks do nothing or only log.
 */
public class LPXStreamTeamworkRoomCallback implements RoomCallback {

    private static String TAG = LPXStreamTeamworkRoomCallback.class.getSimpleName();

    LPXStreamTeamworkPlayerImpl player;
    LPXStreamTeamworkRecorderImpl recorder;

    private String userId;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread the room
     * calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * uid selects the one entry in volume reports that reaches the recorder.
     */
    public LPXStreamTeamworkRoomCallback(String uid,LPXStreamTeamworkPlayerImpl lpxStreamTeamworkPlayer, LPXStreamTeamworkRecorderImpl fallBackRecorder) {
        this.player = lpxStreamTeamworkPlayer;
        this.recorder = fallBackRecorder;
        userId = uid;
    }

    @Override
    public void onEvent(int i, String s) {
        Log.i(TAG, "onEvent " + i + " " + s);
    }

    @Override
    public void onError(String s, Room.EngineErrorTypeT engineErrorTypeT) {

    }

    @Override
    public void onLoginSuccessed() {

    }

    @Override
    public void onRemoteUserJoined(String s) {

    }

    @Override
    public void onRemoteUserLeaved(String s) {
    }

    @Override
    public void onCallNeedRejoin() {
    }

    @Override
    public void onLocalUserJoined() {
        Log.i(TAG, "local joined");
        // Posted rather than called directly, so the recorder's join handling always runs on the
        // main thread.
        mainHandler.post(() -> {
            // The field is read once into a local, so the null check and the call use the same
            // reference.
            LPXStreamTeamworkRecorderImpl recorder = this.recorder;
            if (recorder != null) {
                recorder.onLocalUserJoined();
            }
        });
    }

    @Override
    public void onLocalUserLeaved(Room.EngineErrorTypeT engineErrorTypeT) {
    }

    @Override
    public void onRemoteAudioSourceAdded(String s, String s1, String s2) {

    }

    @Override
    public void onRemoteAudioSourceRemoved(String s, String s1) {

    }

    @Override
    public void onRemoteVideoSourceAdded(String s, String s1, String s2) {
    }

    @Override
    public void onRemoteVideoSourceRemoved(String s, String s1) {
    }

    @Override
    public void onRemoteVideoStreamCreated(String s, String s1, String s2) {

    }

    @Override
    public void onRemoteVideoStreamRemoved(String s, String s1) {

    }

    @Override
    public void onRemoteVideoStreamUpdated(String s, String s1, String s2) {

    }

    @Override
    public void onRemoteVideoResize(String s, String s1, int i, int i1) {

    }

    @Override
    public void onAudioFrameStereo(ByteBuffer byteBuffer, int i, int i1, int i2) {

    }

    /**
     * Runs on the room's callback thread, not posted. A null recorder drops the whole report. Only
     * entries whose uid equals userId are applied, so if several match, the last one wins.
     */
    @Override
    public void onUsersVolumeChanged(UserVolume[] userVolumes) {

        if (recorder == null) {
            return;
        }

        for (UserVolume userVolume : userVolumes) {
            if (userVolume.uid.equals(userId)) {
                recorder.updateVolume(userVolume.volume);
            }
        }
    }

    @Override
    public void onFirstVideoFrameReceived(String s, String s1, String s2) {

    }

    @Override
    public void onRemoteDataStreamCreated(String s, String s1, String s2) {

    }

    @Override
    public void onRemoteDataStreamRemoved(String s, String s1) {

    }

    @Override
    public void onDataMessage(String s, String s1, String s2, String s3) {

    }

    @Override
    public void onStreamVideoFreezed(String s, String s1, int i) {
    }

    @Override
    public void onRemoteDataSourceRemoved(String s, String s1) {

    }

    @Override
    public void onSpeakingStatusChanged(String s, boolean b) {

    }

    @Override
    public void onFirstDataFrameReceived(String s, String s1) {

    }

    @Override
    public void onRemoteDataSourceAdded(String s, String s1, String s2) {

    }
}
