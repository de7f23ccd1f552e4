/*
 * Room is the public front for one RoomEngine, created with the Room, and tracks whether the
 * engine came up through a single field, mContext. The constructor runs init, which stores the
 * Context only when the engine reports a successful initialize, and destroy uninitializes the
 * engine and clears the field again. Guarded methods check mContext first; when it is null they
 * log an error and return a neutral value (false, -1, 0, "", null or nothing), otherwise they
 * forward their arguments to the matching engine method. Results and events come back separately,
 * through the RoomCallback passed to attachCallback.
 */
package com.norsaro.room;

import android.content.Context;
import android.util.Log;

import org.minotec.Logger;

public class Room {

    /**
     * Used only by the android Log calls in attachCallback and detachCallback; every other message
     * goes through Logger.
     */
    private static final String TAG = "Room";

    /**
     * Non-null exactly when the engine has initialized successfully and has not been destroyed; it
     * is set only in init and cleared in init's failure branch and in destroy.
     */
    private Context mContext;
    /**
     * Created together with the Room and never replaced; destroy uninitializes this same object.
     * init is private and reached only from the constructor, so once destroyed this Room stays in
     * the failed-guard state.
     */
    private RoomEngine mRoomEngine = new RoomEngine();

    /**
     * CDN直播流模式
     *
     */
    public enum CDNStreamMode {
        /**
         * Only MultiStream makes the constructor pass multiStream=true to the engine; SingleStream
         * passes false.
         */
        SingleStream,
        MultiStream
    }

    /**
     * addVideoStream sends the ordinal, so CAMERA=0, FILM=1, SCREEN=2; reordering or inserting
     * constants changes the numbers the engine receives. addDataStream passes the enum value
     * itself.
     */
    public enum VideoContentTypeT {
        CAMERA,
        FILM,
        SCREEN
    };
    
    
    /**
     * switchClientRole passes the enum value to the engine and logs only its ordinal, e.g.
     * CLIENT_ROLE_VIEWER logs as 2.
     */
    public enum ClientRole{
    	CLIENT_ROLE_UNKNOWN,
    	CLIENT_ROLE_COHOST,
    	CLIENT_ROLE_VIEWER,
		CLIENT_ROLE_ATTENDEE
    };

    /**
     *视频通话属性
     */
    public static class Profile {
        /**
         * Handed whole to the engine by joinRoom; any field the caller leaves unset keeps the Java
         * default (null, 0 or false), except clientRole.
         */
        public String userNumber;
        public String serverAddress;
        public String externalJsonConfig;
        public String dataChannelTemplatePath;
        public String settingJson;
        public int videoWidth;
        public int videoHeight;
        public int sendMaxBitrate;
        public int keyFrameInterval;
        public boolean enableAdaptiveResolution;
        public int spatialLayers;
        public int temporalLayers;
        public int participantsNumber;
        /**
         * The one field given an explicit default, so a fresh Profile joins as an attendee unless
         * the caller changes it.
         */
        public ClientRole clientRole = ClientRole.CLIENT_ROLE_ATTENDEE;
        public boolean autoRequestStream;
    }

    
    /**
     * 引擎状态
     */
    public enum EngineErrorTypeT {
    	/**
    	 * These values reach the application through RoomCallback.onLocalUserLeaved and
    	 * RoomCallback.onError.
    	 */
    	ENGINE_NO_ERROR,
    	ENGINE_CONNECTION_LOST,
    	ENGINE_KEY_ERROR,
    	ENGINE_UNKNOWN_ERROR
    }

    /**
     * Constructor
     */
    public Room(Context context, long appId, CDNStreamMode streamMode) {
        // A constructor cannot return false, so a failed init is not reported here; it shows only
        // as the guarded methods returning their failure values, e.g. joinRoom returning false.
        init(context, appId, streamMode == CDNStreamMode.MultiStream);
    }

    /**
     * Not guarded by mContext and returns true whatever the engine does, so a callback can be
     * attached before or after initialization.
     */
    public boolean attachCallback(RoomCallback callback) {
        Log.d(TAG, " java attachCallback");
        mRoomEngine.attachCallback(callback);
        return true;
    }

    /**
     * Like attachCallback, unguarded and always true.
     */
    public boolean detachCallback() {
        Log.d(TAG, " java detachCallback");
        mRoomEngine.detachCallback();
        return true;
    }

    /**
     * initialize the engine
     * 
     * @return true on success, false if already initialized or loading failed
     */
    private boolean init(Context context, long appId, boolean multiStream) {
        Logger.LogI("Initializing voip engine...");
        if (mContext != null) {
            Logger.LogE("Roominit error, please destroy the engine first");
            return false;
        }

        // The Context is stored only after the engine reports success, so mContext doubles as the
        // "engine ready" flag for every guarded method.
        if (mRoomEngine.initialize(context, appId, multiStream)) {
            Logger.LogI("Monitor Successed: On load succeeded.");
            mContext = context;
        } else {
            Logger.LogE("Monitor Failed:On load failed.");
            // Kept null on failure so that all guarded methods reject calls instead of reaching an
            // engine that did not initialize.
            mContext = null;
            return false;
        }

        return true;
    }

    /**
     * 加入房间
     * 
     * @param roomNo
     *            房间号
     * @param participantNo
     *            参与者号码
     * @return 是否成功
     */
    public boolean joinRoom(String roomNo, String participantNo, Profile profile, String msg) {
        Logger.LogI("joining room, roomId:" + roomNo);
        // A false return covers two cases, an uninitialized engine or a failed engine Join; the
        // log output tells them apart.
        if (mContext == null) {
            Logger.LogE("Room joinRoom error, please init the engine first");
            return false;
        }
        if(!this.mRoomEngine.Join(roomNo, participantNo, profile, msg)){
        	Logger.LogE("Roomjoin room failed");
        	return false;
        }
        Logger.LogI("join room succeeded");
        return true;
    }

    /**
     * 离开房间
     */
    public void leaveRoom() {
        Logger.LogI("leaving conference room");
        if (mContext == null) {
            Logger.LogE("RoomleaveRoom error, please init the engine first");
            return;
        }

        // The engine's Leave gives no result here, so the caller learns of a failed leave only
        // through callbacks.
        mRoomEngine.Leave();
        Logger.LogI("leave conference room done");
    }

    /**
     * destroy engine
     */
    public void destroy() {
        Logger.LogI("destorying voip engine...");
        if (mContext == null) {
            Logger.LogE("Roomdestroy error, please init the engine first");
            return;
        }

        // The engine is uninitialized before mContext is cleared; afterwards every guarded method
        // fails its check, and a second destroy only logs an error and returns.
        mRoomEngine.uninitialize();
        mContext = null;
        Logger.LogI("destory voip engine done");
    }

    /**
     * 关闭麦克风
     * 
     * @return 是否成功
     */
    public boolean muteMicrophone() {
        Logger.LogI("muting Microphone...");
        if (mContext == null) {
            Logger.LogE("RoommuteMic error, please init the engine first");
            return false;
        }

        // Once the guard passes this returns true without consulting the engine, unlike muteVideo,
        // which passes on the engine's result.
        mRoomEngine.MuteMicrophone(true);
        Logger.LogI("mute Microphone succeeded");
        return true;
    }

    /**
     * 打开麦克风
     * 
     * @return 是否成功
     */
    public boolean unMuteMicrophone() {
        Logger.LogI("unmuting unMuteMicrophone...");
        if (mContext == null) {
            Logger.LogE("RoomunMuteMic error, please init the engine first");
            return false;
        }

        mRoomEngine.MuteMicrophone(false);
        Logger.LogI("unmute unMuteMicrophone succeeded");
        return true;
    }

    /**
     * 关闭摄像头
     * 
     * @return 是否成功
     */
    public boolean muteVideo() {
        Logger.LogI("muting video...");
        if (mContext == null) {
            Logger.LogE("RoommuteVideo error, please init the engine first");
            return false;
        }

        // Returns the engine's result, so false here means the engine refused, not that the guard
        // failed.
        if(!mRoomEngine.MuteVideo(true)){
        	Logger.LogE("Roommute video failed");
        	return false;
        }
        Logger.LogI("mute video succeeded");
        return true;
    }

    /**
     * 打开摄像头
     * 
     * @return 是否成功
     */
    public boolean unMuteVideo() {
        Logger.LogI("unmuting video...");
        if (mContext == null) {
            Logger.LogE("RoomunMuteVideo error, please init the engine first");
            return false;
        }

        if(!mRoomEngine.MuteVideo(false)){
        	Logger.LogE("Roomunmute video failed");
        	return false;
        }
        Logger.LogI("unmute video succeeded");
        return true;
    }
    
    /**
     * 获取 SDK 版本号
     * 
     */
    public static String getEngineVersion() {
        Logger.LogI("Room get Engine Version!!!!");
        // Static and unguarded: it needs no Room instance or initialization and forwards straight
        // to RoomEngine's static method.
        return RoomEngine.getEngineVersion();
    }
    
    /**
     * 添加本地用户视频流的配置
     */
    public long addVideoStream(int videoWidth, int videoHeight, VideoContentTypeT videoContentType, int frameRate, String userSettings) {
    	// ordinal() is called for the log before the guard, so a null videoContentType throws
    	// NullPointerException even when the engine is not initialized.
    	Logger.LogI("addVideoStream width:" + videoWidth + " height:" + videoHeight + " type:" + videoContentType.ordinal() + " fps:" + frameRate + " user setting:"+ userSettings);
    	if (mContext == null) {
    		Logger.LogE("RoomaddVideoStream error, please init the engine first");
    		// -1 marks the uninitialized case; any other value is whatever the engine returned.
    		return -1;
    	}
    	// The enum is turned into its ordinal here, e.g. SCREEN is sent as 2.
    	return mRoomEngine.addVideoStream(videoWidth, videoHeight, videoContentType.ordinal(), frameRate, userSettings);
    }
    
   /**
    * 移除本地用户视频流的配置
    */
    public void removeVideoStream(long videoStreamId) {
    	Logger.LogI("removeVideoStream stream id:" + videoStreamId);
    	if (mContext == null) {
    		Logger.LogE("RoomremoveVideoStream error, please init the engine first");
    		return;
    	}
    	mRoomEngine.removeVideoStream(videoStreamId);
    }
   
   /**
    * 发送额外的视频帧数据
    */
    public void pushVideoFrame(int Height, int Width,
            byte[] frameData, int frameLength, int rotation, int format, long timestamp, long addStreamId){
        // The parameters run Height before Width, the reverse of addVideoStream and setResolution,
        // and are forwarded to the engine in that same order.
        if (mContext == null) {
            Logger.LogE("Roompush extra YUV frame error, please init the engine first");
            return;
        }
        // frameData, frameLength, rotation, format and timestamp are passed through unchanged; the
        // frame is tagged with addStreamId.
        mRoomEngine.pushVideoFrameJni(Height, Width, frameData, frameLength, rotation, format, timestamp, addStreamId);
    }

    
    /**
     * 设置视频流分辨率
     */
    public void setResolution(int videoWidth, int videoHeight, int frameRate, boolean enableFallbackResolution) {
    	Logger.LogI("Room setResolution to width:" + videoWidth + " height:" + videoHeight + " frameRate:" + frameRate + " fallbackResolution:"+ enableFallbackResolution);
    	if (mContext == null) {
    		Logger.LogE("Room setResolution error, please init the engine first");
    		return;
    	}
    	
    	// The fallback flag is passed straight through; nothing here checks the dimensions or the
    	// frame rate.
    	mRoomEngine.setResolution(videoWidth, videoHeight, frameRate, enableFallbackResolution);
    }
    
    /**
     * 设置用户语音音量
     */
    public void setUserPlayoutVolume(String participantName, double volume) {
    	Logger.LogI("Room set user name: " + participantName + " volume: " + volume);
    	if (mContext == null) {
    		Logger.LogE("Room setVolume error, please init the engine first");
    		return;
    	}
    	// Volume is taken as a double here, while getUserPlayoutVolume hands back an int.
    	mRoomEngine.setUserPlayoutVolume(participantName, volume);
    }
    
    /**
     * 获取用户语音音量
     */
    public int getUserPlayoutVolume(String participantName) {
    	Logger.LogI("Room get participants name: " + participantName + " volume!");
    	if (mContext == null) {
    		Logger.LogE("Room getParticipantsVolume error, please init the engine first");
    		// 0 is also a possible engine volume, so a result of 0 does not show whether the
    		// engine was initialized.
    		return 0;
    	}
    	return mRoomEngine.getUserPlayoutVolume(participantName);
    }
    
    /**
     * 开始说话监控
     */
    public void startSpeakingMonitor() {
    	Logger.LogI("Room startSpeakingMonitor "); 
    	if (mContext == null) {
    		Logger.LogE("Room startSpeakingMonitor error, please init the engine first");
    		return;
    	}
    	// The matching stop call is stopSpeakingMonitor; this class keeps no flag showing whether
    	// monitoring is running.
    	mRoomEngine.startSpeakingMonitor();
    }

    /**
     * 停止说话监控
     */
    public void stopSpeakingMonitor() {
    	Logger.LogI("Room stopSpeakingMonitor "); 
    	if (mContext == null) {
    		Logger.LogE("Room stopSpeakingMonitor error, please init the engine first");
    		return;
    	}
    	mRoomEngine.stopSpeakingMonitor();
    }
    
    /**
     * 开始音量监控
     */
    public void startVolumeMonitor(int monitorInterval) {
    	Logger.LogI("Room startVolumeMonitor, monitorInterval: " + monitorInterval);
    	if (mContext == null) {
    		Logger.LogE("Room startVolumeMonitor error, please init the engine first");
    		return;
    	}
    	// The interval goes to the engine unchanged; no range or unit is checked here.
    	mRoomEngine.startVolumeMonitor(monitorInterval);
    }

    /**
     * 停止音量监控
     */
    public void stopVolumeMonitor() {
    	Logger.LogI("Room stopVolumeMonitor ");
    	if (mContext == null) {
    		Logger.LogE("Room stopVolumeMonitor error, please init the engine first");
    		return;
    	}
    	mRoomEngine.stopVolumeMonitor();
    }
    
    /**
     * 是否在房间
     */
    public boolean isInRoom() {
    	Logger.LogI("RoomisInRoom");
    	if (mContext == null) {
    		Logger.LogE("Room isInRoom error, please init the engine first");
    		return false;
    	}
    	
    // False means either that the engine is uninitialized or that the engine reports not being in
    // a room.
    return mRoomEngine.isInRoom();
   }

    /**
     * 切换用户角色
     */
    public void switchClientRole(ClientRole role) {
    	// ordinal() runs before the guard, so a null role throws NullPointerException whatever the
    	// engine's state.
    	Logger.LogI("RoomswitchClientRole:" + role.ordinal());
    	if (mContext == null) {
    		Logger.LogE("Room switchClientRole error, please init the engine first");
    		return;
    	}
    	mRoomEngine.switchClientRole(role);
    }

    /**
     * 是否订阅远端用户音频流
     */
    public void muteRemoteAudio(String participantName) {
    	Logger.LogI("Roommute remote audio of user:" + participantName);
    	if (mContext == null) {
    		Logger.LogE("Room muteRemoteAudio error, please init the engine first");
    		return;
    	}
    	// Acts on the single participant named, while muteAllRemoteAudio covers every remote user.
    	mRoomEngine.muteRemoteAudio(participantName);
    }

    /**
     * 是否订阅远端用户音频流
     */
    public void unMuteRemoteAudio(String participantName) {
    	Logger.LogI("RoomunMute remote audio of user:" + participantName);
    	if (mContext == null) {
    		Logger.LogE("Room unMuteRemoteAudio error, please init the engine first");
    		return;
    	}
    	mRoomEngine.unMuteRemoteAudio(participantName);
    }

    /**
     * 是否订阅所有远端用户音频流
     */
    public void muteAllRemoteAudio() {
    	Logger.LogI("Roommute all remote audio of user:");
    	if (mContext == null) {
    		Logger.LogE("Room muteAllRemoteAudio error, please init the engine first");
    		return;
    	}
    	mRoomEngine.muteAllRemoteAudio();
    }

    /**
     * 是否订阅所有远端用户音频流
     */
    public void unMuteAllRemoteAudio() {
    	Logger.LogI("RoomunMute all remote audio");
    	if (mContext == null) {
    		Logger.LogE("Room unMuteAllRemoteAudio error, please init the engine first");
    		return;
    	}
    	mRoomEngine.unMuteAllRemoteAudio();
    }
    /**
     * 设置卡顿阈值
     * @param time 卡顿阈值
     */
    public void setVideoFreezeDetectThreshold(int time) {
        Logger.LogI("Roomset caton time");
        if (mContext == null) {
            Logger.LogE("Room SetVideoFreezeDetectThreshold error, please init the engine first");
            return;
        }
        // The threshold goes to the engine unchanged; this class gives it no unit or range.
        mRoomEngine.SetVideoFreezeDetectThreshold(time);
    }

    /**
     * 添加本地默认视频流
     */
    public void addLocalDefaultVideoStream() {
        Logger.LogI("RoomAddLocalDefaultVideoStream");
        if (mContext == null) {
            Logger.LogE("Room AddLocalDefaultVideoStream error, please init the engine first");
            return;
        }
        // The no-argument default-stream calls pair up: this one is undone by
        // removeLocalDefaultVideoStream.
        mRoomEngine.AddLocalDefaultVideoStream();
    }

    /**
     * 添加本地默认音频流
     * 音频流Id
     */
    public void addLocalDefaultAudioStream(String strAudioStreamId) {
        Logger.LogI("RoomAddLocalDefaultAudioStream");
        if (mContext == null) {
            Logger.LogE("Room AddLocalDefaultAudioStream error, please init the engine first");
            return;
        }
        // Unlike the video variant, the audio default stream takes a caller-supplied stream id.
        mRoomEngine.AddLocalDefaultAudioStream(strAudioStreamId);
    }

    /**
     * 移除本地默认视频流
     */
    public void removeLocalDefaultVideoStream() {
        Logger.LogI("RoomRemoveLocalDefaultVideoStream");
        if (mContext == null) {
            Logger.LogE("Room RemoveLocalDefaultVideoStream error, please init the engine first");
            return;
        }
        mRoomEngine.RemoveLocalDefaultVideoStream();
    }

    /**
     * 移除本地默认音频流
     */
    public void removeLocalDefaultAudioStream() {
        Logger.LogI("RoomRemoveLocalDefaultAudioStream");
        if (mContext == null) {
            Logger.LogE("Room RemoveLocalDefaultAudioStream error, please init the engine first");
            return;
        }
        mRoomEngine.RemoveLocalDefaultAudioStream();
    }

    /**
     * Request and reject come in pairs for video, audio and data streams, each a guarded
     * pass-through of the stream id.
     */
    public void requestVideoStream(String strVideoStreamId) {
        Logger.LogI("RoomRequestVideoStream");
        if (mContext == null) {
            Logger.LogE("Room RequestVideoStream error, please init the engine first");
            return;
        }
        mRoomEngine.RequestVideoStream(strVideoStreamId);
    }

    public void requestAudioStream(String strAudioStreamId) {
        Logger.LogI("RoomRequestAudioStream");
        if (mContext == null) {
            Logger.LogE("Room RequestAudioStream error, please init the engine first");
            return;
        }
        mRoomEngine.RequestAudioStream(strAudioStreamId);
    }

    public void rejectVideoStream(String strVideoStreamId) {
        Logger.LogI("RoomRejectVideoStream");
        if (mContext == null) {
            Logger.LogE("Room RejectVideoStream error, please init the engine first");
            return;
        }
        mRoomEngine.RejectVideoStream(strVideoStreamId);
    }

    public void rejectAudioStream(String strAudioStreamId) {
        Logger.LogI("RoomRejectAudioStream");
        if (mContext == null) {
            Logger.LogE("Room RejectAudioStream error, please init the engine first");
            return;
        }
        mRoomEngine.RejectAudioStream(strAudioStreamId);
    }

    public String getReportInfo() {
        Logger.LogI("RoomgetReportInfo");
        if (mContext == null) {
            Logger.LogE("Room getReportInfo error, please init the engine first");
            // An uninitialized engine yields an empty string rather than null.
            return "";
        }
        return mRoomEngine.GetReportInfo();
    }

    public void setAudioSendMaxBitrate(int iAudioSendMaxBitrate) {
        Logger.LogI("RoomSetAudioSendMaxBitrate");
        if (mContext == null) {
            Logger.LogE("Room SetAudioSendMaxBitrate error, please init the engine first");
            return;
        }
        mRoomEngine.SetAudioSendMaxBitrate(iAudioSendMaxBitrate);
    }

    public String GetStreamStatus() {
        Logger.LogI("RoomGetStreamStatus");
        if (mContext == null) {
            Logger.LogE("Room GetStreamStatus error, please init the engine first");
            // Same convention as getReportInfo: an empty string when uninitialized.
            return "";
        }
        return mRoomEngine.GetStreamStatus();
    }

    public boolean startMedia(String strMediaUrl, String strAudioStreamId, boolean isAudioData) {
        Logger.LogI("RoomStartMedia");
        if (mContext == null) {
            Logger.LogE("Room StartMedia error, please init the engine first");
            return false;
        }
        // Returns the engine's result; false also covers the uninitialized case.
        return mRoomEngine.startMedia(strMediaUrl,strAudioStreamId,isAudioData);
    }

    public boolean stopMedia() {
        Logger.LogI("RoomStopMedia");
        if (mContext == null) {
            Logger.LogE("Room StopMedia error, please init the engine first");
            return false;
        }
        // Like startMedia, false covers both an engine refusal and an uninitialized engine.
        return mRoomEngine.stopMedia();
    }

    public String addDataStream(int iInterval, int iRatio, VideoContentTypeT iType,int iDataPriority,String strConfig) {
        // Unlike the neighbouring methods there is no mContext check, so this reaches the engine
        // even before a successful init or after destroy. The enum is passed as-is, not as an
        // ordinal.
        return mRoomEngine.AddDataStream(iInterval, iRatio, iType, iDataPriority,strConfig);
    }

    public void removeDataStream(String strChatUserId,String strLabelName) {
        // Also unguarded; the user id and label are forwarded as given.
        mRoomEngine.RemoveDataStream(strChatUserId,strLabelName);
    }

    public void pushDataStream(String strChatUserId,String strLabelName,String strData,String strDataId) {
        // Also unguarded; the four strings are forwarded to the engine in the same order.
        mRoomEngine.PushDataStream(strChatUserId,strLabelName,strData,strDataId);
    }


    public void requestDataStream(String strDataStreamId) {
        Logger.LogI("RoomrequestDataStream");
        if (mContext == null) {
            Logger.LogE("Room requestDataStream error, please init the engine first");
            return;
        }
        mRoomEngine.RequestDataStream(strDataStreamId);
    }

    public void rejectDataStream(String strChatUserId) {
        Logger.LogI("RoomrejectDataStream");
        if (mContext == null) {
            Logger.LogE("Room rejectDataStream error, please init the engine first");
            return;
        }
        mRoomEngine.RejectDataStream(strChatUserId);
    }

    public String loadDataStream(String strChatUserId,String strDataStreamId) {
        // The ids are appended to the log text with no separator between them.
        Logger.LogI("RoomloadDataStream"+strChatUserId+strDataStreamId);
        if (mContext == null) {
            Logger.LogE("Room loadDataStream error, please init the engine first");
            // Returns null, not "", when uninitialized, so callers need a null check here, unlike
            // getReportInfo or GetStreamStatus.
            return null;
        }
        return mRoomEngine.LoadDataStream(strChatUserId,strDataStreamId);
    }

    public void subscribeDataStream(String strChatUserId, String strLabelName) {
        Logger.LogI("RoomsubscribeDataStream"+strChatUserId+strLabelName);
        if (mContext == null) {
            Logger.LogE("Room subscribeDataStream error, please init the engine first");
            return;
        }
        // Takes the same user-id and label pair that removeDataStream and pushDataStream use.
        mRoomEngine.SubscribeDataStream(strChatUserId,strLabelName);
    }

    public void setVideoSendMaxBitrate(int bps) {
        Logger.LogI("RoomSetVideoSendMaxBitrate bps:"+bps);
        if (mContext == null) {
            Logger.LogE("Room SetVideoSendMaxBitrate error, please init the engine first");
            return;
        }
        // The bitrate is passed through unchanged; Profile.sendMaxBitrate is a separate value
        // handed over at join time.
        mRoomEngine.SetVideoSendMaxBitrate(bps);
    }

    public void requestVideoStreamWidthScale(String videoStreamId, float widthScale, float heightScale) {
        Logger.LogI("RoomRequestVideoStreamWidthScale streamId:"+videoStreamId);
        if (mContext == null) {
            Logger.LogE("Room RequestVideoStreamWidthScale error, please init the engine first");
            return;
        }
        // Both scale factors go to the engine unchanged; only the stream id appears in the log.
        mRoomEngine.RequestVideoStreamWidthScale(videoStreamId, widthScale, heightScale);
    }
}
