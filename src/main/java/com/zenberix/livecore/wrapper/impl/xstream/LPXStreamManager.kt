/*
 * Sets up the norsaro XStream environment (log directory, whiteboard pixel size, device, audio and
 * render managers), joins a room with a profile chosen by class template, and relays that room's
 * callbacks to the XStream recorder and player. The constructor must build the environment first,
 * because each room is created on the device manager's native instance. The same room, device
 * manager and render manager are then handed to the recorder and the player. Most room callbacks
 * are posted to a main-thread Handler before they reach the player or recorder, while the volume,
 * audio-frame and rejoin callbacks run on the calling thread. Connection progress goes to
 * playerListener as "1" on join, "2" on login, or "3" if 20 seconds pass without login.
 */
package com.zenberix.livecore.wrapper.impl.xstream

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Surface
import android.view.WindowManager
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.listener.OnXStreamPlayerCallback
import com.zenberix.livecore.utils.DisplayUtils
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.wrapper.LPPlayer
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.impl.LPAVManagerBase
import com.zenberix.livecore.wrapper.impl.LPPlayerBase
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel
import com.zenberix.log.ZenbeRixFileLogger
import java.io.File
import java.nio.ByteBuffer
import java.util.HashMap

/**
 * Bridges one norsaro Room (two for the TEAMWORK template) to the XStream recorder and player, and
 * forwards room callbacks to them on the main thread.
 */
class LPXStreamManager : LPAVManagerBase, com.norsaro.room.RoomCallback, OnXStreamPlayerCallback {


    /**
     * Nullable, but every path through this class dereferences it with !!, so construction needs a
     * non-null context despite the default value.
     */
    private var sdkContext: LPSDKContext? = null
    /**
     * Assigned in constructXStreamENV; the constructor reads its nativeInstance to create the
     * rooms, so the environment must be built before any room exists.
     */
    private lateinit var deviceManager: com.norsaro.devicemanager.DeviceManager
    /**
     * Main room that the recorder and player share; it is attached to this class as its callback
     * and torn down in destroy().
     */
    private var sjRoom: com.norsaro.room.Room? = null
    private lateinit var renderManager: com.norsaro.rendermanager.RenderManager
    /**
     * Created only for the TEAMWORK template; it stays null otherwise, and leaveTeamworkRoom and
     * enterTeamworkRoom dereference it with !!.
     */
    private var teamworkRoom: com.norsaro.room.Room? = null
    private var teamworkPlayer: LPPlayer? = null
    /**
     * Set at the end of constructXStreamENV and cleared by destructXStreamENV; both destruct
     * methods do nothing while it is false.
     */
    private var hasInited = false
    private lateinit var xStreamDevice: LPXStreamDevice
    private lateinit var mainHandler: Handler
    /**
     * Created on the first join that has a listener, on the joining thread's looper or the main
     * looper; it only runs the delayed "3" report.
     */
    private var reporterHandler: Handler? = null
    /**
     * Counts freeze callbacks for the teacher's stream only; it is sent as the block index of each
     * block event and is not reset in this class.
     */
    private var xStreamBlockCount = 0

    /**
     * Order matters: the player model receives downLinkType before the player is built, the
     * environment precedes the Room that needs deviceManager.nativeInstance, and the join happens
     * before the recorder and player receive the room.
     */
    constructor(sdkContext: LPSDKContext? = null, model: LPMediaServerInfoModel, userId: Int): super() {
        this.sdkContext = sdkContext
        recorder = LPXStreamRecorderImpl(sdkContext)
        model.downLinkType = downLinkType
        player = LPXStreamPlayerImpl(sdkContext, model)
        constructXStreamENV()
        // FLOW classes get a single CDN stream and every other template gets multi-stream;
        // createTeamworkRoom applies the same rule.
        sjRoom = com.norsaro.room.Room(
            sdkContext!!.context,
            deviceManager.nativeInstance,
            if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) com.norsaro.room.Room.CDNStreamMode.SingleStream else com.norsaro.room.Room.CDNStreamMode.MultiStream
        )
        joinSJRoom(userId)
        (recorder as LPXStreamRecorderImpl).setSJEnv(sjRoom, deviceManager, renderManager)
        (player as LPXStreamPlayerImpl).setSJEnv(sjRoom, deviceManager, renderManager)
        (player as LPXStreamPlayerImpl).setXStreamPlayerCallback(this)
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.TEAMWORK) {
            createTeamworkRoom()
        }
        // The handler is assigned before the callback is attached below, so room callbacks that
        // post to mainHandler never meet an uninitialised lateinit.
        mainHandler = Handler(Looper.getMainLooper())
        sjRoom!!.attachCallback(this)
        LPFileLog.d(
            LPXStreamManager::class.java,
            "recorder = $recorder"
        )
        LPFileLog.d(
            LPXStreamManager::class.java,
            "player = $player"
        )
        LPFileLog.d(
            LPXStreamManager::class.java,
            "sjRoom = $sjRoom"
        )
        LPFileLog.d(
            LPXStreamManager::class.java,
            "LPXStreamManager = $this"
        )
    }

    /**
     * Creates the log directory, initialises the SDK, sizes the whiteboard, configures capture and
     * audio playout, and creates the device wrapper and render manager, finishing with hasInited =
     * true.
     */
    private fun constructXStreamENV() {
        val context = sdkContext!!.context.applicationContext
        val mPrintLogPath =
            ZenbeRixFileLogger.getInstance().logBaseDir + File.separator + "xstream"
        val mASRConfigPath = context.filesDir.absolutePath + File.separator + "xstream_config"
        // Despite its name, this is the log directory; if mkdirs fails, the error is only logged
        // and initialisation goes on.
        val config_file = File(mPrintLogPath)
        if (!config_file.exists()) {
            val createFlag = config_file.mkdirs()
            if (!createFlag) {
                android.util.Log.e("XStreamLog", "mkdir failed")
            }
        }
        // Both teardown calls return without work unless hasInited is already true.
        destructXStreamRoom(sjRoom)
        destructXStreamENV()
        com.norsaro.utils.SystemUtil.Init(
            context, null, 4003,
            mPrintLogPath, mASRConfigPath
        )
        var pixelWidth = 0
        // Integer division by 2 and then times 2 rounds the screen height down to an even number,
        // e.g. 1081 becomes 1080.
        var pixelHeight = DisplayUtils.getScreenHeightPixels(sdkContext!!.context) / 2 * 2
        // A zero screen height falls back to fixed sizes: 960x540 (16:9) for FLOW and 960x720
        // (4:3) for the other templates.
        if (pixelHeight == 0) {
            if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) {
                pixelWidth = 960
                pixelHeight = 540
            } else {
                pixelWidth = 960
                pixelHeight = 720
            }
        } else if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) {
            // FLOW is 16:9, e.g. 1080 gives 1080/9*16 = 1920; a height of 1200 gives 133*16 =
            // 2128, which exceeds the cap, so the size becomes 2048x1152.
            pixelWidth = pixelHeight / 9 * 16
            if (pixelWidth > MAX_DIMENSION) {
                pixelWidth = MAX_DIMENSION
                pixelHeight = 1152
            }
        } else {
            // Other templates are 4:3, e.g. 1080 gives 1080/3*4 = 1440; a height of 1600 gives
            // 533*4 = 2132, which is clamped to 2048x1536.
            pixelWidth = pixelHeight / 3 * 4
            if (pixelWidth > MAX_DIMENSION) {
                pixelWidth = MAX_DIMENSION
                pixelHeight = 1536
            }
        }
        com.norsaro.utils.SystemUtil.setWhiteboardPixelWidth(pixelWidth, pixelHeight)
        deviceManager =
            com.norsaro.devicemanager.DeviceManager(
                context,
                com.norsaro.devicemanager.DeviceManager.PlayoutStreamType.MEDIA
            )
        // The audio mode is forced to MODE_NORMAL before the device manager starts audio playout
        // below.
        val audioManager = sdkContext!!.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_NORMAL
        deviceManager.enableRotation(true)
        val display = (sdkContext!!.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val rotation = display.rotation
        // The device manager expects the counter-rotation of the display
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_90 -> degrees = 270
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 90
        }
        // Maps ROTATION_90 to 270 and ROTATION_270 to 90, leaves 180 as it is, and any other
        // rotation stays 0.
        deviceManager.setOrientation(degrees, 0)

        // MENTORING and STUDY capture at 640x480 and use the partner's max_fps, or FRAME_RATE when
        // none is set; every other template captures 320x240 at FRAME_RATE.
        when (LiveSDK.templateType) {
            LPConstants.ClassTemplateType.MENTORING -> {
                val liveDefinition = sdkContext!!.partnerConfig
                    .lpLiveDefinition
                deviceManager.setTargetVideo(640, 480, liveDefinition?.max_fps?:FRAME_RATE)
            }
            LPConstants.ClassTemplateType.STUDY -> {
                val studyDefinition = sdkContext!!.partnerConfig
                    .lpStudyLiveDefinition
                deviceManager.setTargetVideo(640, 480, studyDefinition?.max_fps ?: FRAME_RATE)
            }
            else -> {
                deviceManager.setTargetVideo(320, 240, FRAME_RATE)
            }
        }

        // Playout starts on the speaker, unmuted, with automatic headset switching, so audio is
        // audible before any room joins.
        deviceManager.startAudioPlayoutDevice()
        deviceManager.enableHeadsetPlugAutoHandler(true)
        deviceManager.setSpeaker(true)
        deviceManager.unMuteSpeaker()
        xStreamDevice = LPXStreamDevice(sdkContext!!.context, deviceManager)
        renderManager = com.norsaro.rendermanager.RenderManager(context)
        hasInited = true
    }

    /**
     * Stops volume monitoring, leaves the room, detaches the callback and destroys the room in
     * that order; it does nothing for a null room or once hasInited is false.
     */
    private fun destructXStreamRoom(sjRoom: com.norsaro.room.Room?) {
        if (hasInited && sjRoom != null) {
            LPFileLog.d(
                LPXStreamManager::class.java,
                "sjRoom = $sjRoom"
            )
            sjRoom!!.stopVolumeMonitor()
            sjRoom!!.leaveRoom()
            sjRoom!!.detachCallback()
            sjRoom!!.destroy()
        }
    }

    /**
     * Stops audio and destroys the device manager, the render manager and the device wrapper, then
     * clears hasInited so a second call does nothing.
     */
    private fun destructXStreamENV() {
        if (hasInited) {
            deviceManager.stopAudioDevice()
            deviceManager.detachCallback()
            deviceManager.destroy()
            renderManager.destroy()
            xStreamDevice.release()
            hasInited = false
        }
    }

    /**
     * Builds a viewer profile by template, joins the main room only when the downlink is UDP, and
     * then, with any downlink type, reports "1", schedules the 20 s fallback and sends the step52
     * pull report.
     */
    private fun joinSJRoom(id: Int) {
        val profile = com.norsaro.room.Room.Profile()
        profile.enableAdaptiveResolution = false
        profile.clientRole = com.norsaro.room.Room.ClientRole.CLIENT_ROLE_VIEWER
        // MENTORING and STUDY take size, bitrate, JSON config and spatial layers from their
        // partner definition, defaulting to 320x240 at 300*1024 bps, with 6 participants and
        // streams requested manually.
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {

            val liveDefinition = sdkContext!!.partnerConfig.lpLiveDefinition
            profile.videoWidth = liveDefinition?.width ?: 320
            profile.videoHeight = liveDefinition?.height ?: 240
            profile.sendMaxBitrate = liveDefinition?.bitrate ?:(300 * 1024)
            profile.keyFrameInterval = 0
            profile.participantsNumber = 6
            profile.autoRequestStream = false
            profile.externalJsonConfig = liveDefinition?.xstreamConfigs ?: ""
            // A definition whose spatialLayers is 0 gets 2 layers, while a missing definition gets
            // 1.
            if(liveDefinition != null) {
                profile.spatialLayers = if (liveDefinition.spatialLayers==0) 2 else liveDefinition.spatialLayers
            } else {
                profile.spatialLayers = 1
            }

        } else if (LiveSDK.templateType == LPConstants.ClassTemplateType.STUDY) {
            val studyDefinition = sdkContext!!.partnerConfig.lpStudyLiveDefinition
            profile.videoWidth = studyDefinition?.width ?: 320
            profile.videoHeight = studyDefinition?.height ?: 240
            profile.sendMaxBitrate = studyDefinition?.bitrate ?:(300 * 1024)
            profile.keyFrameInterval = 0
            profile.participantsNumber = 6
            profile.autoRequestStream = false
            // Unlike MENTORING, the STUDY config object goes through toString() before it is used
            // as the JSON config.
            profile.externalJsonConfig = studyDefinition?.xstreamConfigs?.toString() ?: ""
            if(studyDefinition != null) {
                profile.spatialLayers = if (studyDefinition.spatialLayers==0) 2 else studyDefinition.spatialLayers
            } else {
                profile.spatialLayers = 1
            }
        } else {
            // Every other template uses 320x240 at 200*1024 bps with a 3000 key-frame interval,
            // 10000 participants and automatic stream requests.
            profile.videoWidth = 320
            profile.videoHeight = 240
            profile.sendMaxBitrate = 200 * 1024
            profile.keyFrameInterval = 3000
            profile.participantsNumber = 10000
            profile.autoRequestStream = true
            profile.spatialLayers = 1
            profile.externalJsonConfig = ""
        }
        profile.temporalLayers = 2
        // An empty LiveSDK.XMPP falls back to the room info's xmpp address; any other value
        // overrides it.
        if (LiveSDK.XMPP == "") {
            profile.serverAddress = sdkContext!!.roomInfo.xmpp
        } else{
            profile.serverAddress = LiveSDK.XMPP
        }
        profile.userNumber = sdkContext!!.currentUser.number
        profile.dataChannelTemplatePath = "/sdcard/data"
        profile.settingJson = ""
        // When the master info token is empty, DEFAULT_APP_KEY is sent as the join token instead.
        val xStreamToken = sdkContext!!.masterInfo.xStreamToken
        if(downLinkType == LPConstants.LPLinkType.UDP) {
            sjRoom!!.joinRoom(
                sdkContext!!.roomId,
                id.toString(),
                profile,
                if (TextUtils.isEmpty(xStreamToken)) DEFAULT_APP_KEY else xStreamToken
            )
            // Volume monitoring every 200 ms feeds onUsersVolumeChanged, and audio sending is
            // capped at 20*1024 bps.
            sjRoom!!.startVolumeMonitor(200)
            sjRoom!!.setAudioSendMaxBitrate(20 * 1024)
            LPFileLog.d(
                LPXStreamManager::class.java,
                "join room $id"
            )
        }

        val playerListener = playerListener
        playerListener?.let {
            it.onConnectedReport("1")
            // The handler is created once and reused, so a later joinRoom call posts onto the same
            // looper as the first join.
            if(reporterHandler == null) reporterHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            // After 20 000 ms the runnable reports "3"; onLoginSuccessed and destroy() remove it,
            // so it fires only if neither runs first.
            reporterHandler?.postDelayed(runnable,1000L * 20)
            val params = HashMap<String, String>()
            params["step52"] = "${System.currentTimeMillis()}"
            params["xmpp"] = profile.serverAddress
            it.onXStreamPullReport(params, "step52")
        }
    }

    // Reports "3" unless login succeeds before the delayed post fires
    private val runnable = java.lang.Runnable {
        // Posted from joinSJRoom and cancelled by onLoginSuccessed.
        playerListener?.onConnectedReport("3")
    }

    /**
     * Gives the teamwork room its own recorder and player on the shared device and render
     * managers; room events go to LPXStreamTeamworkRoomCallback rather than to this class.
     */
    private fun createTeamworkRoom() {
        teamworkRoom = com.norsaro.room.Room(
            sdkContext!!.context,
            deviceManager.nativeInstance,
            if (LiveSDK.templateType == LPConstants.ClassTemplateType.FLOW) com.norsaro.room.Room.CDNStreamMode.SingleStream else com.norsaro.room.Room.CDNStreamMode.MultiStream
        )
        teamworkRecorder = LPXStreamTeamworkRecorderImpl(sdkContext)
        (teamworkRecorder as LPXStreamTeamworkRecorderImpl).setSJEnv(teamworkRoom, deviceManager, renderManager)
        teamworkPlayer = LPXStreamTeamworkPlayerImpl(sdkContext)
        (teamworkPlayer as LPXStreamTeamworkPlayerImpl).setSJEnv(teamworkRoom, deviceManager, renderManager)
        // The current user's id goes to the teamwork callback for its mute checks.
        val muteCheckId = sdkContext!!.currentUser.userId
        val callback = LPXStreamTeamworkRoomCallback(muteCheckId, (teamworkPlayer as LPXStreamTeamworkPlayerImpl),
            (teamworkRecorder as LPXStreamTeamworkRecorderImpl)
        )
        teamworkRoom!!.attachCallback(callback)
        LPFileLog.d(
            LPXStreamManager::class.java,
            "teamworkRoom = $teamworkRoom"
        )
        LPFileLog.d(
            LPXStreamManager::class.java,
            "teamworkRecorder = $teamworkRecorder"
        )
        LPFileLog.d(
            LPXStreamManager::class.java,
            "teamworkPlayer = $teamworkPlayer"
        )
        LPFileLog.d(
            LPXStreamManager::class.java,
            "callback = $callback"
        )
    }

    /**
     * Returns early unless the room engine is XStream_SDK; otherwise it joins the teamwork room as
     * a 160x120 viewer, using the team xmpp address and team token.
     */
    override fun enterTeamworkRoom() {
        if (sdkContext!!.roomInfo.roomEngineType != LPPlayerType.XStream_SDK) {
            return
        }
        val id = sdkContext!!.currentUser.userId
        val profile = com.norsaro.room.Room.Profile()
        profile.enableAdaptiveResolution = false
        profile.clientRole = com.norsaro.room.Room.ClientRole.CLIENT_ROLE_VIEWER
        profile.videoWidth = 160
        profile.videoHeight = 120
        profile.sendMaxBitrate = 200 * 1024
        profile.keyFrameInterval = 0
        profile.participantsNumber = 6
        profile.autoRequestStream = false
        val liveDefinition = sdkContext!!.partnerConfig.lpLiveDefinition
        profile.externalJsonConfig = liveDefinition?.xstreamConfigs ?: ""
        if(liveDefinition != null) {
            profile.spatialLayers = if (liveDefinition.spatialLayers==0) 2 else liveDefinition.spatialLayers
        } else {
            profile.spatialLayers = 1
        }
        profile.temporalLayers = 2
        // The join identity is the user id with "*avatar" appended, which keeps it apart from the
        // plain id used in the main room.
        profile.serverAddress = sdkContext!!.nativeInfo.teamXmpp
        profile.userNumber = sdkContext!!.currentUser.number
        profile.dataChannelTemplatePath = "/sdcard/data"
        val teamToken = sdkContext!!.nativeInfo.teamToken
        teamworkRoom!!.joinRoom(
            sdkContext!!.teamworkId,
            "$id*avatar",
            profile,
            if (TextUtils.isEmpty(teamToken)) DEFAULT_APP_KEY else teamToken
        )
        teamworkRoom!!.startVolumeMonitor(200)
        teamworkRoom!!.setAudioSendMaxBitrate(20 * 1024)
        LPFileLog.d(
            LPXStreamManager::class.java,
            "join teamwork room $id"
        )
    }

    /**
     * Audio is stopped before the stream type changes and restarted afterwards; VOICE mode also
     * forces the speaker back on.
     */
    override fun setVolumeMode(isOpenMediaMode: Boolean) {
        deviceManager.stopAudioDevice()
        if (isOpenMediaMode) {
            deviceManager.setStreamType(com.norsaro.devicemanager.DeviceManager.PlayoutStreamType.MEDIA.type)
        } else {
            deviceManager.setStreamType(com.norsaro.devicemanager.DeviceManager.PlayoutStreamType.VOICE.type)
            deviceManager.setSpeaker(true)
        }
        deviceManager.startAudioDevice()
    }

    /**
     * Requires the teamwork room that the constructor creates only for the TEAMWORK template.
     */
    override fun leaveTeamworkRoom() {
        teamworkRoom!!.leaveRoom()
    }

    /**
     * Room callbacks can arrive off the main thread, so this one and the forwarding callbacks
     * below post to mainHandler; the null check on recorder or player runs when the posted task
     * runs.
     */
    override fun onLocalUserJoined() {
        android.util.Log.e(TAG, "local joined")
        mainHandler.post {
            if (recorder != null) {
                (recorder as LPXStreamRecorderImpl).onLocalUserJoined()
            }
        }
    }

    override fun onLocalUserLeaved(engineErrorType: com.norsaro.room.Room.EngineErrorTypeT) {

    }

    override fun onRemoteUserJoined(userId: String) {

    }

    override fun onRemoteUserLeaved(userId: String) {

    }

    /**
     * The log call runs on the callback thread, while forwarding to the player waits for the main
     * thread.
     */
    override fun onRemoteVideoStreamCreated(userId: String, streamId: String, options: String) {
        LPFileLog.e(
            LPXStreamManager::class.java,
            "onRemoteVideoStreamCreated:$userId LPXStreamManager = $this"
        )
        mainHandler.post {
            if (player != null) {
                LPFileLog.e(
                    LPXStreamManager::class.java,
                    "onRemoteVideoStreamCreated player != null"
                )
                (player as LPXStreamPlayerImpl).onRemoteVideoStreamCreated(userId, streamId, options)
            } else {
                LPFileLog.e(
                    LPXStreamManager::class.java,
                    "onRemoteVideoStreamCreated player == null"
                )
            }
        }
    }

    override fun onRemoteVideoStreamUpdated(streamName: String, userName: String, options: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onRemoteVideoStreamUpdated(streamName, userName, options)
            }
        }
    }

    override fun onRemoteVideoStreamRemoved(userId: String, streamId: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onRemoteVideoStreamRemoved(userId, streamId)
            }
        }
    }

    override fun onRemoteVideoSourceAdded(streamName: String, userName: String, options: String) {
        LPFileLog.e(
            LPXStreamManager::class.java,
            "onRemoteVideoSourceAdded:$userName LPXStreamManager = $this"
        )
        mainHandler.post {
            if (player != null) {
                LPFileLog.e(
                    LPXStreamManager::class.java,
                    "onRemoteVideoSourceAdded player != null"
                )
                (player as LPXStreamPlayerImpl).onRemoteVideoSourceAdded(streamName, userName)
            } else {
                LPFileLog.e(
                    LPXStreamManager::class.java,
                    "onRemoteVideoSourceAdded player == null"
                )
            }
        }
    }

    override fun onRemoteVideoSourceRemoved(streamName: String, userName: String) {

    }

    override fun onRemoteAudioSourceAdded(streamName: String, userName: String, options: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onRemoteAudioSourceAdded(streamName, userName, options)
            }
        }
    }

    override fun onRemoteAudioSourceRemoved(streamName: String, userName: String) {

    }

    override fun onFirstVideoFrameReceived(userId: String, streamId: String, options: String) {
        LPFileLog.e(
            LPXStreamManager::class.java,
            "ff_callback:$streamId LPXStreamManager = $this"
        )
        mainHandler.post {
            if (player != null) {
                LPFileLog.e(
                    LPXStreamManager::class.java,
                    "ff_callback player != null"
                )
                (player as LPXStreamPlayerImpl).onFirstVideoFrameReceived(userId, streamId, options)
            } else {
                LPFileLog.e(
                    LPXStreamManager::class.java,
                    "ff_callback player == null"
                )
            }
            // The listener is notified even when player is null, with userId parsed as an Int.
            playerListener?.onRenderVideoFrame(userId.toInt())
        }
    }

    override fun onRemoteDataSourceAdded(userName: String, options: String, jsonSettings: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onRemoteDataSourceAdded(userName, options, jsonSettings)
            }
        }
    }

    override fun onRemoteDataSourceRemoved(uid: String, streamId: String) {

    }

    override fun onRemoteDataStreamCreated(streamName: String, userName: String, options: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onRemoteDataStreamCreated(streamName, userName)
            }
        }
    }

    override fun onRemoteDataStreamRemoved(streamName: String, userName: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onRemoteDataStreamRemoved(streamName, userName)
            }
        }
    }

    override fun onFirstDataFrameReceived(path: String, userName: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onFirstDataFrameReceived(path, userName)
            }
        }
    }

    override fun onRemoteVideoResize(streamName: String, userName: String, width: Int, height: Int) {

    }

    override fun onSpeakingStatusChanged(streamName: String, isSpeaking: Boolean) {

    }

    /**
     * Runs on the callback thread: the entry matching the current user's id updates the recorder's
     * level, and every other entry goes to the player; the whole batch is dropped if recorder or
     * player is null.
     */
    override fun onUsersVolumeChanged(userVolumes: Array<out com.norsaro.room.RoomCallback.UserVolume>?) {
        if (recorder != null && player != null && userVolumes != null) {
            for (userVolume in userVolumes) {
                val userId = userVolume.uid
                if (userId == sdkContext?.currentUser?.userId) {
                    (recorder as LPXStreamRecorderImpl).updateVolume(userVolume.volume)
                } else {
                    (player as LPPlayerBase).notifyVolumeChange(
                        userVolume.uid,
                        userVolume.volume
                    )
                }
            }
        }
    }

    /**
     * Every event code is first passed to setXStreamToast; codes 0 and 1 add step53 and step57
     * pull reports, using des as the xmpp or SFU address, and code 3 reports bad network quality.
     */
    override fun onEvent(eventCode: Int, des: String?) {
        mainHandler.post {
            sdkContext?.setXStreamToast(eventCode)

            val playerListener = playerListener
            playerListener?.let {
                when(eventCode) {
                    0 -> {
                        val params = HashMap<String, String>()
                        params["step53"] = "${System.currentTimeMillis()}"
                        params["xmpp"] = des ?: ""
                        it.onXStreamPullReport(params, "step53")
                    }
                    1 -> {
                        val params = HashMap<String, String>()
                        params["step57"] = "${System.currentTimeMillis()}"
                        params["sfu"] = des ?: ""
                        it.onXStreamPullReport(params, "step57")
                    }
                    3 -> {
                        it.onStreamNetworkQuality(LPConstants.PlayerNetworkQuality.Bad)
                    }
                }
            }
        }
    }

    /**
     * Only freezes of the teacher's stream count: the counter is incremented, a UDP block event is
     * sent to the hubble manager, and the player is told about the lag.
     */
    override fun onStreamVideoFreezed(streamName: String, userName: String, freezeStatus: Int) {
        mainHandler.post {
            if(sdkContext?.teacherUser == null){
                return@post
            }
            // Freezes reported for any other user are ignored.
            if (userName != sdkContext!!.teacherUser!!.userId) {
                return@post
            }
            xStreamBlockCount++
            sdkContext!!.hubbleManager.onBlockEvent(
                xStreamBlockCount.toString(), freezeStatus.toString(),
                if (sdkContext!!.avManager.player != null) sdkContext!!.avManager.player.reportInfo.ls else "",
                sdkContext!!.mediaVM.blockIndex,
                LPConstants.LPLinkType.UDP,
                0,
                "1"
            )
            if (player is LPXStreamPlayerImpl) {
                (player as LPXStreamPlayerImpl).onXStreamLag(freezeStatus, playerListener)
            }
        }
    }

    /**
     * Reports "2" and cancels the pending 20-second "3" report.
     */
    override fun onLoginSuccessed() {
        mainHandler.post {
            val playerListener = playerListener
            if(playerListener != null) {
                playerListener.onConnectedReport("2")
            }
            reporterHandler?.removeCallbacks(runnable)
        }
    }

    /**
     * The channel count and sample rate are not passed on; only the buffer and its size reach the
     * listener, on the callback thread.
     */
    override fun onAudioFrameStereo(byteBuffer: ByteBuffer, dataSize: Int, numberOfChannels: Int, sampleRate: Int) {
        val playerListener = playerListener
        if(playerListener != null) {
            playerListener.onAudioRecordByteBuffer(byteBuffer, dataSize)
        }
    }

    /**
     * Errors are written to the Android log only, with no other handling.
     */
    override fun onError(errorcode: String, engineErrorType: com.norsaro.room.Room.EngineErrorTypeT) {
        android.util.Log.e("shijieroom", errorcode)
    }

    /**
     * Passes the rejoin request straight to playerListener on the calling thread.
     */
    override fun onCallNeedRejoin() {
        val playerListener = playerListener
        if(playerListener != null) {
            playerListener.onNeedReJoinRoom()
        }
    }

    /**
     * Re-runs the whole join path, including the "1" report and a fresh 20-second fallback.
     */
    override fun joinRoom(userId: Int) {
        joinSJRoom(userId)
    }

    override fun onDataMessage(prefix: String, userId: String, dataStreamId: String, json: String) {
        mainHandler.post {
            if (player != null) {
                (player as LPXStreamPlayerImpl).onDataMessage(prefix, userId, dataStreamId, json)
            }
        }
    }

    /**
     * Called by the player registered in the constructor; the report goes to playerListener
     * unchanged.
     */
    override fun onXStreamPullReport(hashMap: HashMap<String, String>, step: String) {
        val playerListener = playerListener
        playerListener?.let {
            it.onXStreamPullReport(hashMap, step)
        }
    }

    /**
     * Pending main-thread tasks and the fallback report are removed first, and the rooms are
     * destroyed before the environment, because destructXStreamENV clears hasInited and that flag
     * gates destructXStreamRoom.
     */
    override fun destroy() {
        super.destroy()
        teamworkRecorder?.release()
        teamworkRecorder = null
        mainHandler.removeCallbacksAndMessages(null)
        reporterHandler?.removeCallbacks(runnable)
        destructXStreamRoom(teamworkRoom)
        destructXStreamRoom(sjRoom)
        destructXStreamENV()
    }

    companion object {
        const val TAG = "shijieroom"
        /**
         * Upper limit for the whiteboard pixel width in constructXStreamENV.
         */
        const val MAX_DIMENSION = 2048
        /**
         * Frame rate used when the partner definition gives none, and for every template other
         * than MENTORING and STUDY.
         */
        const val FRAME_RATE = 20
        /**
         * Join token used for both rooms when the server supplies an empty one.
         */
        const val DEFAULT_APP_KEY =
            "YOUR_XSTREAM_APP_KEY"
    }
}
