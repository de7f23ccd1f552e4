/*
 * Receives room engine callbacks for one user and forwards two of them to the recorder. The
 * local-join event is posted to the main thread, and volume changes for the matching user id are
 * passed on. onEvent is only logged, and the remaining overrides take no action. The recorder may
 * be null, and both forwarding paths check for it.
 */
package com.zenberix.livecore.wrapper.impl.xstream;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norsaro.room.Room;
import com.norsaro.room.RoomCallback;

import java.nio.ByteBuffer;

public class LPXStreamTeamworkRoomCallback implements RoomCallback {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static String TAG = LPXStreamTeamworkRoomCallback.class.getSimpleName();

    LPXStreamTeamworkPlayerImpl player;
    LPXStreamTeamworkRecorderImpl recorder;

    /**
     * Compared with each UserVolume uid to pick out this user's volume; a null value matches no
     * entry.
     */
    private String userId;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whatever thread the engine
     * calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores the references as given; a null recorder turns off both forwarding paths.
     */
    public LPXStreamTeamworkRoomCallback(String uid,LPXStreamTeamworkPlayerImpl lpxStreamTeamworkPlayer, LPXStreamTeamworkRecorderImpl fallBackRecorder) {
        this.player = lpxStreamTeamworkPlayer;
        this.recorder = fallBackRecorder;
        userId = uid;
    }

    @Override
    public void onEvent(int event, String arg) {
        Log.i(TAG, "onEvent " + event + " " + arg);
    }

    @Override
    public void onError(String participantName, Room.EngineErrorTypeT engineErrorTypeT) {

    }

    @Override
    public void onLoginSuccessed() {

    }

    @Override
    public void onRemoteUserJoined(String participantName) {

    }

    @Override
    public void onRemoteUserLeaved(String participantName) {
    }

    @Override
    public void onCallNeedRejoin() {
    }

    @Override
    public void onLocalUserJoined() {
        Log.i(TAG, "local joined");
        mainHandler.post(() -> {
            // The field is read when the posted task runs, so the null check covers the recorder
            // as it is then, not as it was at posting.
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
    public void onRemoteAudioSourceAdded(String participantName, String streamId, String trackId) {

    }

    @Override
    public void onRemoteAudioSourceRemoved(String participantName, String streamId) {

    }

    @Override
    public void onRemoteVideoSourceAdded(String participantName, String streamId, String trackId) {
    }

    @Override
    public void onRemoteVideoSourceRemoved(String participantName, String streamId) {
    }

    @Override
    public void onRemoteVideoStreamCreated(String participantName, String streamId, String trackId) {

    }

    @Override
    public void onRemoteVideoStreamRemoved(String participantName, String streamId) {

    }

    @Override
    public void onRemoteVideoStreamUpdated(String participantName, String streamId, String trackId) {

    }

    @Override
    public void onRemoteVideoResize(String participantName, String streamId, int width, int height) {

    }

    @Override
    public void onAudioFrameStereo(ByteBuffer byteBuffer, int sampleRate, int channels, int samples_per_channel) {

    }

    @Override
    public void onUsersVolumeChanged(UserVolume[] userVolumes) {

        // Without a recorder the array is not scanned at all.
        if (recorder == null) {
            return;
        }

        // Each entry whose uid equals userId calls updateVolume, in array order, so duplicate
        // entries give several calls; uid must be non-null, since equals is called on it.
        for (UserVolume userVolume : userVolumes) {
            if (userVolume.uid.equals(userId)) {
                recorder.updateVolume(userVolume.volume);
            }
        }
    }

    @Override
    public void onFirstVideoFrameReceived(String participantName, String streamId, String trackId) {

    }

    @Override
    public void onRemoteDataStreamCreated(String participantName, String streamId, String label) {

    }

    @Override
    public void onRemoteDataStreamRemoved(String participantName, String streamId) {

    }

    @Override
    public void onDataMessage(String presenter, String participant, String label, String dataStreamMsg) {

    }

    @Override
    public void onStreamVideoFreezed(String participantName, String streamId, int caton_time) {
    }

    @Override
    public void onRemoteDataSourceRemoved(String participantName, String streamId) {

    }

    @Override
    public void onSpeakingStatusChanged(String uid, boolean speaking) {

    }

    @Override
    public void onFirstDataFrameReceived(String participantName, String streamId) {

    }

    @Override
    public void onRemoteDataSourceAdded(String participantName, String streamId, String label) {

    }
}
