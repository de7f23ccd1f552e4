/*
 * Builds one LivePlayer from the SDK context and wraps it in a recorder, a player and, for the
 * teamwork template, a teamwork recorder, all sharing that instance. The manager registers itself
 * as the LivePlayer's listener and routes each engine callback either to the player wrapper,
 * mostly together with the current playerListener, or straight to playerListener. Play-switch
 * events are moved to the Android main thread before reaching the player. destroy first lets the
 * base class release the wrappers, then detaches the listener and releases the LivePlayer and
 * teamwork recorder.
 */
package com.zenberix.livecore.wrapper.impl.avsdk

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.utils.LPRxUtils
import com.zenberix.livecore.wrapper.impl.LPAVManagerBase
import com.zenberix.livecore.wrapper.impl.LPPlayerBase
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.nio.ByteBuffer

/**
 * AVSDK 相关的封装类
 */
class LPAVSDKManager(
        private val sdkContext: LPSDKContext? = null,
        private val model: LPMediaServerInfoModel,
        private val userId: Int
) : LPAVManagerBase(), LivePlayer.LivePlayerListener {

    /**
     * Set once in init and shared by every wrapper; only destroy sets it back to null.
     */
    var livePlayer: LivePlayer? = null
        private set
    private var disposableOfPlayAVSwitch: Disposable? = null

    /**
     * 初始化
     */
    init {
        // Lag handling stays off when appConfigs is null or has no android_av_lag entry.
        var lagHelp = false
        // A non-null sdkContext is required; with the default null this line throws.
        val appInfo = sdkContext!!.nativeInfo.appConfigs
        if (appInfo != null) {
            // 取第一个匹配的配置项
            for (config in appInfo) {
                if (config.key == "android_av_lag") {
                    lagHelp = config.value
                    break
                }
            }
        }

        // 初始化 AVSDK
        if (livePlayer == null) {
            livePlayer = LivePlayer(sdkContext.context, lagHelp)
        }

        // 初始化 AVSDKRecorderImpl 和 AVSDKPlayerImpl
        recorder = LPAVSDKRecorderImpl(livePlayer, model, sdkContext)
        player = LPAVSDKPlayerImpl(livePlayer, model, sdkContext)

        // 小班课模板还需要初始化 TeamworkRecorder 进行推流
        if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.TEAMWORK) {
            teamworkRecorder = LPAVSDKTeamworkRecorderImpl(livePlayer, model, sdkContext)
        }

        // 设置进行播放和推流的监听
        livePlayer!!.setLivePlayerListener(this)
        // 设置当前的用户id
        livePlayer!!.setLocalUserId(userId)
    }

    override fun destroy() {
        // The base class runs first, releasing player and recorder while the LivePlayer they wrap
        // still exists.
        super.destroy()

        // Only the latest switch subscription is held, because each onAVPlaySwitch overwrites the
        // field.
        LPRxUtils.unSubscribe(disposableOfPlayAVSwitch)

        // Clearing the listener first means this manager is no longer registered when the
        // LivePlayer is released.
        livePlayer?.setLivePlayerListener(null)
        livePlayer?.release()
        livePlayer = null
        teamworkRecorder?.release()
        teamworkRecorder = null
    }

    /**
     * 播放成功回调
     *
     * @param streamId 播放的id
     */
    override fun onAVPlaySuccess(streamId: Int) {
        (player as? LPAVSDKPlayerImpl)?.onAVPlaySuccess(streamId)
    }

    /**
     * 播放失败回调
     *
     * @param streamId 播放的id
     */
    override fun onAVPlayFailed(streamId: Int) {
        (player as? LPAVSDKPlayerImpl)?.onAVPlayFailed(streamId, playerListener)
    }

    override fun onAVPlayLag(streamId: Int, blockCount: Int, time: Int) {
        (player as? LPAVSDKPlayerImpl)?.onLag(streamId, blockCount, time, playerListener)
    }

    override fun onAVPlaySwitch(streamId: Int) {
        // The player call is delivered on the Android main thread, and the new subscription
        // replaces the stored one.
        disposableOfPlayAVSwitch = Observable.just(streamId).observeOn(AndroidSchedulers.mainThread()).subscribe({
            (player as? LPAVSDKPlayerImpl)?.onAVPlaySwitch(it, playerListener)
        })
    }

    /**
     * These bypass the player and go straight to playerListener; with no listener set they are
     * dropped.
     */
    override fun onAVSpeechLevelReport(speechLevel: Int) {
        playerListener?.onAVSpeechLevelReport(speechLevel)
    }

    /**
     * Any LPPlayerBase receives volume changes, with the stream id turned into its decimal text,
     * for example 12 becomes "12"; a null player is skipped.
     */
    override fun onAVSpeechOutLevelReport(streamId: Int, speechOutLevel: Int) {
        (player as LPPlayerBase?)?.notifyVolumeChange("$streamId", speechOutLevel)
    }

    override fun onOpenAudioRecordFailed(status: Boolean) {
        playerListener?.onOpenAudioRecordFailed(status)
    }

    override fun onOpenCameraFailed(status: Boolean) {
        playerListener?.onOpenCameraFailed(status)
    }

    override fun onStreamVideoSizeChanged(videosize: Int, width: Int, height: Int) {
        (player as? LPAVSDKPlayerImpl)?.onStreamVideoSizeChanged(videosize, width, height)
    }

    override fun onRenderVideoFrame(streamId: Int) {
        (player as? LPAVSDKPlayerImpl)?.onRenderVideoFrame(streamId, playerListener)
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer) {
        playerListener?.onAudioRecordByteBuffer(byteBuffer)
    }

    override fun onAVPlayReStart(userId: Int) {
        (player as? LPAVSDKPlayerImpl)?.onAVPlayReStart(userId)
    }

    /**
     * Connect success and camera or audio-open success are ignored; only the failures are
     * forwarded.
     */
    override fun onAVConnectSuccess(status: Int) {}
    override fun onAVConnectFailed(errCode: Int) {
        (player as? LPAVSDKPlayerImpl)?.onAVConnectFailed(errCode, playerListener)
    }
    override fun onOpenCameraSuccess() {}
    override fun onOpenAudioRecordSuccess() {}
}
