/*
 * Adapts the on-demand video player to the LPPlayerBase contract. playVideo attaches a player view
 * the first time and starts playback. The first rendered frame is reported with zero size, and
 * mute switches the volume between 0 and 1. Queries that only apply to live streams return fresh
 * empty maps or default models on each call, so changes made to them are not kept.
 */
package com.zenberix.livecore.wrapper.impl.vod

import android.view.View

import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.models.LPMediaModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.wrapper.impl.LPPlayerBase
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.model.LPAVMediaModel
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer
import com.zenberix.wzzbvideoplayer.listeners.OnFirstFrameListener
import com.zenberix.wzzbvideoplayer.widget.ZenbeRixPlayerView

import java.util.concurrent.ConcurrentHashMap

class LPVodPlayerImpl(val player: ZenbeRixVideoPlayer, val sdkContext: LPSDKContext) : LPPlayerBase(sdkContext), OnFirstFrameListener {
    var userId: String? = null
    var playerView: LPPlayerView? = null

    init {
        player.addOnFirstFrameListener(this)
    }

    /**
     * Reports the user id stored by the last playVideo call, which is null if playVideo has not
     * run. Width and height are always 0.
     */
    override fun onFirstFrame() {
        publishFirstFrame(LPVideoSizeModel(userId, 0, 0))
    }

    override fun playAudio(userId: String?) {
    }

    override fun playVideo(userModel: IUserModel?, playerView: LPPlayerView?): Boolean {
        this.userId = userModel?.userId
        // A null view throws. A view that already has a holder keeps it, and in that case the
        // player is not re-bound to it.
        this.playerView = playerView ?: throw NullPointerException("video view is null")
        if (playerView.holderView == null) {
            playerView.setHolderView(ZenbeRixPlayerView(sdkContext.context).also {
                player.bindPlayerView(it)
            })
        }
        player.play()
        return false
    }

    override fun playAVClose(userId: String?) {
        // Stops only when the player has a bound view. The userId argument is ignored.
        if (player.playerView != null) {
            player.stop()
        }
    }

    /**
     * Returns true only when a teacher user exists, that user's id equals userId and the player is
     * playing. Any other case, including a null teacher, gives false.
     */
    override fun isVideoPlaying(userId: String?) = if (sdkContext.teacherUser?.let { it.userId == userId } == true) player.isPlaying else false

    override fun changeZOrderMediaOverlayByUserId(userId: String?, visible: Boolean) {

    }

    override fun setNewLogView(newLogView: View?) {

    }

    override fun release() {
        super.release()
        playAVClose("0")
    }

    override fun mute() {
        player.setPlayerVolume(0f)
    }

    override fun unMute() {
        player.setPlayerVolume(1f)
    }

    override fun getChmUserStream(): ConcurrentHashMap<Int, LPAVMediaModel> {
        return ConcurrentHashMap()
    }

    override fun getChmUserMediaModel(): ConcurrentHashMap<Int, LPMediaModel> {
        return ConcurrentHashMap()
    }

    override fun getReportInfo(): LPXStreamReportInfo {
        return LPXStreamReportInfo()
    }

    override fun getStreamStatus(): LPXStreamStreamStatus {
        return LPXStreamStreamStatus()
    }

}
