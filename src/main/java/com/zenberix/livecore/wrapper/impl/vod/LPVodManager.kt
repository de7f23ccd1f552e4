/*
 * Plays a recorded session on demand as if it were live. It builds a video player, wraps it in
 * player and recorder adapters, and keeps a signal engine in step with playback so recorded room
 * messages replay at the matching time. Player events such as prepare, seek and position ticks
 * feed the engine and the synchronizer. Messages the engine emits are forwarded to the room server
 * as if they were received live. Errors from signal loading or from playback go to the room
 * listener.
 */
package com.zenberix.livecore.wrapper.impl.vod

import android.view.View

import com.zenberix.livecore.BuildConfig
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.network.LPRoomServer
import com.zenberix.livecore.wrapper.impl.LPAVManagerBase
import com.zenberix.pbvm.models.CustomParams
import com.zenberix.sae.SAEngine
import com.zenberix.sae.signal.Signal
import com.zenberix.wzzbvideoplayer.VideoPlayerFactory
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer
import com.zenberix.wzzbvideoplayer.bean.PBPlayType
import com.zenberix.wzzbvideoplayer.bean.PseudoLiveVideoInfo
import com.zenberix.wzzbvideoplayer.listeners.OnPlayerErrorListener
import com.zenberix.wzzbvideoplayer.listeners.OnPlayingTimeChangeListener
import com.zenberix.wzzbvideoplayer.listeners.OnPrepareListener
import com.zenberix.wzzbvideoplayer.listeners.OnSeekCompleteListener
import com.zenberix.wzzbvideoplayer.listeners.OnVideoSignalInitListener
import com.zenberix.wzzbvideoplayer.player.PlayerType
import com.zenberix.wzzbvideoplayer.player.error.PlayerError

import java.io.File

class LPVodManager(private val sdkContext: LPSDKContext) : LPAVManagerBase() {

    private val sigEngine = SAEngine()
    private val playInfo: PseudoLiveVideoInfo = sdkContext.roomInfo.pseudoLiveVideoInfo
    private val sigUrl = playInfo.signal
    private val vodPlayer: ZenbeRixVideoPlayer = VideoPlayerFactory.Builder()
        .setContext(sdkContext.context)
        .setSupportBackgroundAudio(true)
        .disableDataStatistic()
        .setPlayerType(PlayerType.DovPlayer)
        .build()
    /**
     * Property initializers run in declaration order before init, so this object exists when
     * bindEngineWithPlayer registers its listeners. The debug lambda reads player only when it is
     * called, after init has assigned it.
     */
    private val synchronizer = TimeSynchronizer(vodPlayer, sdkContext).apply {
        // Debug builds show the server position on the debug player view
        if (BuildConfig.DEBUG) {
            correctTimeCallback = { serverPosition, timeDelta ->
                val view: View? = (this@LPVodManager.player as LPVodPlayerImpl).playerView?.holderView
                if (view is VodPlayerDebugView) {
                    view.updateServerPosition(serverPosition, timeDelta)
                }
            }
        }
    }

    /**
     * Listeners are bound before setupWithPseudoLiveVideoInfo, so they are in place before the
     * player is given its video info. The signal URL and room id are passed to the player ahead of
     * that call.
     */
    init {
        player = LPVodPlayerImpl(vodPlayer, sdkContext)
        recorder = LPVodRecorderImpl(sdkContext)
        bindEngineWithPlayer()
        val params = CustomParams()
        params.signal = sigUrl
        params.entityNumber = sdkContext.roomId
        params.entityType = "3"
        vodPlayer.setCustomParams(params)
        vodPlayer.setupWithPseudoLiveVideoInfo(playInfo)
    }

    private fun bindEngineWithPlayer() {
        vodPlayer.addOnPrepareListener(object : OnPrepareListener {

            override fun onPrepare() {
                synchronizer.initCheck()
            }
        })

        vodPlayer.addOnVideoSignalInitListener(object : OnVideoSignalInitListener {
            override fun onVideoSignalInitSuccess(signalFile: File?, parentFile: File?) {
                sigEngine.prepare(signalFile, 0, "0", PBPlayType.PSEUDO)
            }

            override fun onVideoSignalInitFailed(code: Long, msg: String?) {
                sdkContext.roomListener.onError(LPError.getNewError(code, msg))
            }

        })

        vodPlayer.addOnSeekCompleteListener(object : OnSeekCompleteListener {
            override fun onSeekComplete() {
                // After a seek, the engine is moved to the player's new position, so the signals
                // it emits follow the new playback point.
                sigEngine.seekTo(vodPlayer.currentPosition)
            }

        })

        vodPlayer.addOnPlayingTimeChangeListener(object : OnPlayingTimeChangeListener {
            override fun onPlayingTimeChange(position: Int, duration: Int) {
                // Each position tick advances the engine. The duration argument is not used.
                sigEngine.updatePosition(position)
            }
        })

        vodPlayer.addOnPlayerErrorListener(object : OnPlayerErrorListener {
            override fun onError(e: PlayerError) {
                sdkContext.roomListener.onError(LPError.getNewError(e.code.toLong(), e.message))
            }

        })

        sigEngine.setOnSignalListener(object : SAEngine.OnSignalListener {
            override fun onSignalRecv(engine: SAEngine?, result: List<Signal>?) {
                // Signals whose text contains user_count_change are dropped, and every other
                // signal is handed to the room server in list order. A null list forwards nothing.
                result?.filter {
                    !it.signalText.contains("user_count_change")
                }?.let {
                    it.forEach { signal ->
                        (sdkContext.roomServer as LPRoomServer).onMessage(null, signal.signalText)
                    }
                }
            }

            override fun onSignalMsgRecv(engine: SAEngine?, result: List<Signal>?) {

            }

        })
    }

    /**
     * The wrapper player's release calls stop on vodPlayer, so vodPlayer is released last, after
     * the synchronizer, the engine and both adapters.
     */
    override fun destroy() {
        super.destroy()
        synchronizer.release()
        sigEngine.destroy()
        player?.release()
        recorder?.release()
        vodPlayer.release()
    }
}
