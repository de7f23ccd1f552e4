package com.norsaro.room;

import android.content.Context;

import java.nio.ByteBuffer;

import org.minotec.Logger;

import com.norsaro.room.Room.ClientRole;
import com.norsaro.room.Room.EngineErrorTypeT;
import com.norsaro.room.Room.Profile;
import com.norsaro.room.Room.VideoContentTypeT;
import com.norsaro.room.RoomCallback.UserVolume;

public class RoomEngine {	
	private long address;
	private RoomCallback cc;
    private static final String TAG = "RoomEngine";
	
	public EngineErrorTypeT getEngineError(int error) {
		EngineErrorTypeT engineError = Room.EngineErrorTypeT.ENGINE_UNKNOWN_ERROR;
		for (final EngineErrorTypeT errorType : EngineErrorTypeT.values()) {
			if (errorType.ordinal() == error) {
				engineError = errorType;
			}
		}
		return engineError;
	}
	
	public native long Construct(Context context, long appID, String packageName, boolean bOverseas);
    public native String GetReportInfo();
    public native static String getEngineVersion();
    public native void Dispose();
    public native boolean startMedia(String domain, String token, boolean bVideoHosting);
    public native boolean stopMedia();
    public native boolean Join(String domain, String uid, Profile profile, String token);
    public native void Leave();
    public native void MuteMicrophone(boolean mute);
    public native boolean MuteVideo(boolean mute);
    public native void RequestVideoStream(String uid);
    public native void RequestAudioStream(String uid);
    public native void RejectVideoStream(String uid);
    public native void RejectAudioStream(String uid);
    public native void AddLocalDefaultVideoStream();
    public native void AddLocalDefaultAudioStream(String uid);
    public native void RemoveLocalDefaultVideoStream();
    public native void RemoveLocalDefaultAudioStream();
    public native void SetAudioSendMaxBitrate(int kbps);    
    public native void SetVideoSendMaxBitrate(int kbps);
    public native boolean isInRoom();
    public native void switchClientRole(int role);
    public native String GetStreamStatus();
    public native void RequestVideoStreamWidthScale(String uid, float widthScale, float heightScale);
    public native void setResolution(int maxWidth, int maxHeight, int maxFps, boolean autoResolution);
    public native long addVideoStream(int width, int height, int framerate, int maxbps, String uid);
    public native void pushVideoFrameJni(int width, int height, byte[] buffer, int length, int rotation, int format, long member, long ntp_time_ms);
    public native void removeVideoStream(long streamId);
    public native void SetVideoFreezeDetectThreshold(int threshold);
    public native void muteAllRemoteAudio();
    public native void unMuteAllRemoteAudio();
    public native void muteRemoteAudio(String uid);
    public native void unMuteRemoteAudio(String uid);
    public native void startVolumeMonitor(int duration);
    public native void stopVolumeMonitor();
    public native void startSpeakingMonitor();
    public native void stopSpeakingMonitor();
    public native void declineCall();
    public native void acceptCall();
    public native String AddDataStream(int width, int height, VideoContentTypeT type, int fps, String uid);
    public native void RemoveDataStream(String streamId, String uid);
    public native void PushDataStream(String streamId, String uid, String toUid, String message);
    public native String LoadDataStream(String streamId, String uid);
    public native void SubscribeDataStream(String streamId, String uid);
    public native void RequestDataStream(String uid);
    public native void RejectDataStream(String uid);
    public native void setUserPlayoutVolume(String uid, double volume);
    public native int getUserPlayoutVolume(String uid);
    
    public long getAddress() {
    	return address;
    }    
    
    private void resetAddress(){
    	address = 0;
    	Logger.LogI("RoomEngine reset address " + address);
    }
    
    public boolean attachCallback(RoomCallback cc) {
		Logger.LogI("RoomEngine java attachCallback");
		if(this.cc == null) this.cc = cc;
		return true;
    }
	
	public boolean detachCallback() {
        Logger.LogI("RoomEngine java deattachCallback");
		cc = null;
		return true;
    }
    
    /**
     * Callback function from native side called on error
     * @param uid  user id
     * @param error  error detail
     */
    public void onError(String uid, int error){
        Logger.LogI("Java onError: " + error + " " + getEngineError(error));
    	if(cc != null) {
			cc.onError(uid, getEngineError(error));
    	}
    }
    
    /**
     * Callback function from native side called for any events happened
     * @param kind  event type
     * @param message  event detail
     */
    public void onEvent(int kind, String message){
    	if(cc != null) {
    		cc.onEvent(kind, message);
    	}
    }
    
    /**
     * Callback function from native side called when another peer is joined
     * @param uid the joined user uid
     */
    public void onRemoteUserJoined(String uid){
    	if(cc != null) {
    		cc.onRemoteUserJoined(uid);
    	}
    }
    
    
    /**
     * Callback function from native side called when another peer is leaved
     * @param uid the leaved user uid
     */
    public void onRemoteUserLeaved(String uid){
    	if(cc != null) {
    		cc.onRemoteUserLeaved(uid);
    	}
    }
    
    
    /**
     * Callback function from native side called when local peer leaved
     * @param error leave reason
     */
    public void onLocalUserLeaved(int error){
    	if(cc != null) {
    		cc.onLocalUserLeaved(getEngineError(error));
    	}
    }
    
    public void onLocalUserJoined() {
    	if(cc != null) {
    		cc.onLocalUserJoined();
    	}
    }
    
    /**
     * Callback function from native side called on remote video size changed
     * @param uid the user uid which video is changed
     * @param sid the audio source id of user video which is changed
     * @param width the new video width
     * @param height the new video height
     */
    public void onRemoteVideoResize(String uid, String sid, int width, int height) {
    	if(cc != null) {
    		cc.onRemoteVideoResize(uid, sid, width, height);
    	}
    }
    
    /**
     * Callback function from native side called when first video frame is received
     * @param uid the video stream owner uid
     * @param sid the audio stream source id of the video stream
     */
    public void onFirstVideoFrameReceived(String uid, String sid, String media_id) {
    	if(cc != null) {
    		cc.onFirstVideoFrameReceived(uid, sid, media_id);
    	}
    }
    
    public void onFirstDataFrameReceived(String uid, String sid) {
    	if(cc != null) {
    		cc.onFirstDataFrameReceived(uid, sid);
    	}
    }
    
    /**
     * Callback function from native side called when speaking status is changed
     * @param uid user for which speaking status is changed
     * @param isSpeaking if the user is speaking
     */
    public void onSpeakingStatusChanged(String uid, boolean isSpeaking) {
    	if(cc != null) {
    		cc.onSpeakingStatusChanged(uid, isSpeaking);
    	}
    }
    
    /**
     * Callback function from native side called on volume changed
     * @param userIds user for which volume is changed
     * @param volumes volume of the user
     */
    public void onUsersVolumeChanged(String[] userIds, int[] volumes) {
    	if(cc != null) {
    		UserVolume[] userVolumes = new UserVolume[userIds.length];
    		for(int i = 0; i < userIds.length; i++) {
    			UserVolume userVolume = new UserVolume();
    			userVolume.uid = userIds[i];
    			userVolume.volume = volumes[i];
    			userVolumes[i] = userVolume;
    		}
    		cc.onUsersVolumeChanged(userVolumes);
    	}
    }
    
    /**
     * Callback function from native side called when remote video stream remove
     * @param uid the user which video stream is removed
     * @param sid the audio source id of video stream which is removed
     */
    public void onRemoteVideoStreamRemoved(String uid, String sid) {
    	if(cc != null) {
    		cc.onRemoteVideoStreamRemoved(uid, sid);
    	}
    }
    
    public void onStreamVideoFreezed(String uid, String sid, int duration) {
    	if(cc != null) {
    		cc.onStreamVideoFreezed(uid, sid, duration);
    	}
    }
    
    public void onAudioFrameStereo(ByteBuffer buffer, int src, int numOfChannel, int samplesPerSec) {
    	if(cc != null) {
    		cc.onAudioFrameStereo(buffer, src, numOfChannel, samplesPerSec);
    	}
    }
    
    public void onRemoteVideoStreamCreated(String uid, String sid, String media_id) {
    	if(cc != null) {
    		cc.onRemoteVideoStreamCreated(uid, sid, media_id);
    	}
    }
    
    public void onRemoteAudioSourceAdded(String uid, String sid, String pid) {
    	if(cc != null) {
    		cc.onRemoteAudioSourceAdded(uid, sid, pid);
    	}
    }
    
    public void onRemoteAudioSourceRemoved(String uid, String sid) {
    	if(cc != null) {
    		cc.onRemoteAudioSourceRemoved(uid, sid);
    	}
    }
    public void onRemoteVideoSourceRemoved(String uid, String sid) {
    	if(cc != null) {
    		cc.onRemoteVideoSourceRemoved(uid, sid);
    	}
    }
    public void onRemoteVideoSourceAdded(String uid, String sid, String pid) {
    	if(cc != null) {
    		cc.onRemoteVideoSourceAdded(uid, sid, pid);
    	}
    }
    public void onRemoteVideoStreamUpdated(String uid, String sid, String pid) {
    	if(cc != null) {
    		cc.onRemoteVideoStreamUpdated(uid, sid, pid);
    	}
    }
    
    public void onCallNeedRejoin() {
    	if(cc != null) {
    		cc.onCallNeedRejoin();
    	}
    }
    
    public void onLoginSuccessed() {
    	if(cc != null) {
    		cc.onLoginSuccessed();
    	}
    }
    
    public void onRemoteDataSourceAdded(String uid, String streamId, String dataLabel) {
    	if(cc != null) {
    		cc.onRemoteDataSourceAdded(uid, streamId, dataLabel);
    	}
    }
    
    public void onRemoteDataSourceRemoved(String uid, String streamId) {
    	if(cc != null) {
    		cc.onRemoteDataSourceRemoved(uid, streamId);
    	}
    }
    
    public void onRemoteDataStreamCreated(String uid, String streamId, String dataLabel) {
    	if(cc != null) {
    		cc.onRemoteDataStreamCreated(uid, streamId, dataLabel);
    	}
    }
    
    public void onRemoteDataStreamRemoved(String uid, String streamId) {
    	if(cc != null) {
    		cc.onRemoteDataStreamRemoved(uid, streamId);
    	}
    }
    
    public void onDataMessage(String domain, String uid, String streamId, String message) {
    	Logger.LogI("RoomEngine java callback onDataMessage, uid:" + uid + "sreamId:" + streamId + ",json:" + message);
    	if(cc != null) {
    		cc.onDataMessage(domain, uid, streamId, message);
    	}
    }
   
    /**
     * Create native engine
     * @param context android application context
     * @return if the native engine was created
     */
    public boolean initialize(Context context, long appID, boolean appIDisFromOverseas) {
    	address = Construct(context, appID, context.getPackageName(), appIDisFromOverseas);   
    	if(address != 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public void uninitialize() {
    	Dispose();
    	cc = null;
    }
	
	public void switchClientRole(ClientRole role) {
		switchClientRole(role.ordinal());
	}
}
