/*
 * Holds the player, recorder, optional teamwork recorder and listener that audio/video manager
 * subclasses fill in, with public getters for callers. The downlink type stays UDP until
 * setDownLink changes it. destroy releases and clears the player and recorder, then logs the
 * calling thread's stack.
 */
package com.zenberix.livecore.wrapper.impl

import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.wrapper.LPPlayer
import com.zenberix.livecore.wrapper.LPRecorder
import com.zenberix.livecore.wrapper.listener.LPAVListener

abstract class LPAVManagerBase {

    /** 播放器 */
    var player: LPPlayer? = null
        /**
         * Only subclasses assign these; outside code reads them here or through the getters below.
         */
        protected set

    /** 播放器监听 */
    var playerListener: LPAVListener? = null
        protected set

    /** 推流 */
    var recorder: LPRecorder? = null
        protected set

    /** 推流 */
    protected var teamworkRecorder: LPRecorder? = null

    /** 下行线路类型 */
    protected var downLinkType: LPConstants.LPLinkType = LPConstants.LPLinkType.UDP

    /**
     * 设置 播放和视频的一些监听回调
     */
    fun setLPPlayerListener(listener: LPAVListener?) {
        this.playerListener = listener
    }

    /**
     * 设置下行线路
     *
     * @param downLinkType 下行线路
     */
    fun setDownLink(downLinkType: LPConstants.LPLinkType) {
        this.downLinkType = downLinkType
    }

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    open fun setVolumeMode(isOpenMediaMode: Boolean) {}

    open fun enterTeamworkRoom() {}

    open fun leaveTeamworkRoom() {}

    val teamworkRecoder: LPRecorder?
        get() = teamworkRecorder

    val lPRecorder: LPRecorder?
        get() = recorder

    val lPPlayer: LPPlayer?
        get() = player

    /**
     * teamworkRecorder is not released here; a subclass that creates one releases it in its own
     * override, as LPAVSDKManager does.
     */
    open fun destroy() {
        player?.release()
        player = null
        recorder?.release()
        recorder = null
        printCurrentStack()
    }

    private fun printCurrentStack() {
        LPFileLog.d(LPAVManagerBase::class.java, "AVManager destroy stack trace ${this}")
        // Each frame is logged on its own line, so the log shows which call path triggered
        // destroy.
        val stackTraceElement = Thread.currentThread().stackTrace
        for (stackTrace in stackTraceElement) {
            LPFileLog.d(LPAVManagerBase::class.java, "${stackTrace}")
        }
    }
}
