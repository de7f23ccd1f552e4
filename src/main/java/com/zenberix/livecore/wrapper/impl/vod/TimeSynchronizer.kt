/*
 * Keeps a recorded video in step with a live room's clock. initCheck() uses the timestamp from
 * nativeInfo, and later the timestamp in each publishSubjectUserCount event, to work out the
 * expected position, which is seconds since room start. That position is compared with the
 * player's position. Gaps from 2 to 10 are closed by a temporary 1.2x or 0.8x rate, which
 * recoverRunnable later resets to 1x. Larger gaps cause a seek or a stop. release() ends the
 * subscription and cancels any pending reset.
 */
package com.zenberix.livecore.wrapper.impl.vod

import android.os.Handler
import android.os.Looper

import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.utils.LPRxUtils
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.math.abs

class TimeSynchronizer(private val vodPlayer: ZenbeRixVideoPlayer, sdkContext: LPSDKContext) {
    private val roomStatusCommander = RoomStatusCommander(sdkContext)

    /**
     * Divided by 1000 so it shares a unit with the second-based timestamps used in checkPlayTime.
     */
    private val startTimeTs = sdkContext.roomInfo.startTimeTs / 1000
    private val fastAPIts = sdkContext.nativeInfo.timestamp

    /**
     * Each event first corrects playback, then updates the commander's start play time, and this
     * continues until release().
     */
    private val disposable = sdkContext.globalVM.publishSubjectUserCount
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            checkPlayTime(it.timestamp)
            roomStatusCommander.updateStartPlayTime(it.timestamp)
        }

    fun initCheck() {
        checkPlayTime(fastAPIts)
    }

    private fun checkPlayTime(serverTime: Long) {
        // Zero means no server time was given, so the device clock in seconds is used instead.
        val ts = if (serverTime == 0L) {
            System.currentTimeMillis() / 1000
        } else {
            serverTime
        }
        val position = vodPlayer.currentPosition
        // 服务器的时间差
        val serverPosition = ts - startTimeTs
        // 服务器的时间，与当前播放的时间差（delta）
        val timeDelta = serverPosition - position

        correctTimeCallback?.invoke(serverPosition, timeDelta)

        val deltaAbs = abs(timeDelta)
        // Example: serverPosition 100 and position 95 give delta 5, which speeds playback up. A
        // delta of 1 is ignored, and a delta of 12 or -12 seeks.
        if (THRESHOLD_IGNORE <= deltaAbs && deltaAbs <= THRESHOLD_SEEK) {
            adjustPlayRate(timeDelta)
        } else if (deltaAbs > THRESHOLD_SEEK) {
            // Drops any pending reset and returns to 1x, so a stale rate does not carry over after
            // the seek.
            mainHandler.removeCallbacks(recoverRunnable)
            resetPlayRate()
            val duration = vodPlayer.duration
            // 大于阈值，seek
            if (serverPosition < duration) { // 客户端视频没有播放完
                vodPlayer.seek(serverPosition.toInt())
            } else if (vodPlayer.isPlaying) { // 客户端视频播放完了，主动停止
                vodPlayer.stop()
            }
        }
    }

    private fun adjustPlayRate(delta: Long) {
        // This is how long the changed rate must last, since each second shifts the gap by 0.2. A
        // delta of 5 gives 5 / 0.2 * 1000 = 25000 ms.
        val duration = (abs(delta) / PLAY_RATE_STEP * 1000).toLong()
        if (delta < 0) { // 小于0，减速
            // If the player is already at this rate, the earlier reset timer is kept and not
            // restarted.
            if (vodPlayer.playRate == SLOW_DOWN_RATE) return
            slowdown()
        } else {
            // 大于0，加速
            if (vodPlayer.playRate == SPEED_UP_RATE) return
            speedup()
        }
        mainHandler.removeCallbacks(recoverRunnable)
        mainHandler.postDelayed(recoverRunnable, duration)
    }

    private fun speedup() {
        vodPlayer.playRate = SPEED_UP_RATE
    }

    private fun slowdown() {
        vodPlayer.playRate = SLOW_DOWN_RATE
    }

    private fun resetPlayRate() {
        if (vodPlayer.playRate != 1f) vodPlayer.playRate = 1f
    }

    /**
     * Gets every computed position and delta before any correction is made, including the ones
     * that are ignored.
     */
    var correctTimeCallback: ((serverPosition: Long, timeDelta: Long) -> Unit)? = null

    fun release() {
        LPRxUtils.dispose(disposable)
        roomStatusCommander.release()
        mainHandler.removeCallbacks(recoverRunnable)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val recoverRunnable = Runnable {
        resetPlayRate()
    }

    private companion object {
        /**
         * delta超过这个值，直接seek做校正
         */
        const val THRESHOLD_SEEK = 10

        /**
         * delta低于这个值，忽略，不做校正
         */
        const val THRESHOLD_IGNORE = 2

        /**
         * 0.2 一秒
         */
        const val PLAY_RATE_STEP = 0.2f

        /**
         * 加速的倍率
         */
        const val SPEED_UP_RATE = 1.2f

        /**
         * 减速的倍率
         */
        const val SLOW_DOWN_RATE = 0.8f
    }
}
