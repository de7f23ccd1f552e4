/*
 * Wraps the TRTC SDK as an audio/video manager. Construction takes the shared TRTCCloud, enters
 * the room as audience, and then builds the player and recorder around that same cloud and device
 * manager. TRTC callbacks are moved onto the main thread through runOnUiThread and passed to the
 * player, the recorder or playerListener. Raw captured PCM is the exception: it goes to
 * playerListener directly, without that hop. Because the room is entered before player and
 * recorder are assigned, early callbacks can find them null, which is why each forward checks for
 * null.
 */
package com.zenberix.livecore.wrapper.impl.trtc

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.wrapper.impl.LPAVManagerBase
import com.zenberix.livecore.wrapper.impl.LPPlayerBase
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel
import java.nio.ByteBuffer

/**
 * The parameter userId is passed to joinTRTCRoom, which takes the TRTC user id from
 * sdkContext.currentUser.number instead.
 */
internal class LPTRTCManager(
        val sdkContext: LPSDKContext,
        private val model: LPMediaServerInfoModel,
        private val userId: Int
) : LPAVManagerBase() {

    private companion object {
        /**
         * Used as the log tag for every LPFileLog call in this class.
         */
        val TAG: Class<LPTRTCManager> = LPTRTCManager::class.java
    }

    /**
     * Holds the shared TRTCCloud singleton, which the player and recorder also hold; destroy
     * releases it for the whole process.
     */
    private var tRTCCloudRoom: TRTCCloud
    private var txDeviceManager: TXDeviceManager
    /**
     * Bound to the main looper so runOnUiThread can tell whether it is already on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    init {
        tRTCCloudRoom = TRTCCloud.sharedInstance(sdkContext.context)

        // Runs before player and recorder exist, so listeners are live while both are still null.
        joinTRTCRoom(userId)

        txDeviceManager =  tRTCCloudRoom.deviceManager
        txDeviceManager.setSystemVolumeType(TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeAuto)

        // The player and recorder get the same cloud and device manager, so room or device changes
        // made by one are seen by the other.
        player = LPTRTCPlayerImpl(sdkContext, tRTCCloudRoom, model, txDeviceManager)
        recorder = LPTRTCRecorderImpl(sdkContext, tRTCCloudRoom, model, txDeviceManager)
    }

    private fun joinTRTCRoom(userId: Int) {
        // 配置信息，类似用户id，房间id等信息
        val mTRTCParams = TRTCCloudDef.TRTCParams()
        // The config holds appId as text, so it is converted here; a non-numeric value makes toInt
        // throw.
        mTRTCParams.sdkAppId = sdkContext.enterRoomConfig.trtcConfig.appId.toInt()
        mTRTCParams.userId = sdkContext.currentUser.number
        mTRTCParams.userSig = sdkContext.enterRoomConfig.trtcConfig.token
        // Audience role enters the room to receive only; a role switch later reports back through
        // onSwitchRole.
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience
        mTRTCParams.strRoomId = sdkContext.roomId

        // Remote audio and video are received automatically, without subscribing to each user.
        tRTCCloudRoom.setDefaultStreamRecvMode(true, true)
        // Both listeners are installed before enterRoom so that onEnterRoom and the first frames
        // are not missed.
        setTRTCCloundListener()
        setPCMCallback()

        tRTCCloudRoom.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
    }

    override fun destroy() {
        // Base teardown runs first, then the room is left and the singleton is destroyed.
        super.destroy()

        //销毁房间资源
        destructTRTCRoom()
    }

    private fun destructTRTCRoom() {
        // Leaving before destroySharedInstance lets exitRoom act on a live instance.
        tRTCCloudRoom.exitRoom()
        TRTCCloud.destroySharedInstance()
    }

    //获取PCM
    private fun setPCMCallback() {
        tRTCCloudRoom.setAudioFrameListener(object : TRTCCloudListener.TRTCAudioFrameListener {
            override fun onCapturedRawAudioFrame(trtcAudioFrame: TRTCCloudDef.TRTCAudioFrame) {
                //使用PCM数据
                if (playerListener != null) {
                    // The buffer wraps the frame's own byte array, and its length is the whole
                    // array size. This runs on the thread that delivers the frame, not through
                    // runOnUiThread.
                    playerListener!!.onAudioRecordByteBuffer(ByteBuffer.wrap(trtcAudioFrame.data), trtcAudioFrame.data.size)
                }
            }

            override fun onLocalProcessedAudioFrame(trtcAudioFrame: TRTCCloudDef.TRTCAudioFrame) {

            }

            override fun onMixedAllAudioFrame(trtcAudioFrame: TRTCCloudDef.TRTCAudioFrame) {
            }

            override fun onMixedPlayAudioFrame(trtcAudioFrame: TRTCCloudDef.TRTCAudioFrame) {
            }

            override fun onRemoteUserAudioFrame(trtcAudioFrame: TRTCCloudDef.TRTCAudioFrame, userId: String) {
            }
        })
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////                      TRTC 回调                     ////////////////
    ////////////////////////////////////////////////////////////////////////////

    private fun setTRTCCloundListener() {
        tRTCCloudRoom.setListener(object : TRTCCloudListener() {

            /**
             * 已加入房间的回调
             *
             * result为具体错误码,0表示加入成功，其他表示加入失败
             */
            override fun onEnterRoom(result: Long) {
                // Logged at error level whether the join succeeded or failed.
                LPFileLog.e(TAG, "local joined, result = $result")
                // The recorder is told the local user joined only when result is not negative;
                // a negative result is a failure code.
                if (result < 0) return
                // Only the recorder is told of the join; the player learns about remote streams
                // through the availability callbacks.
                runOnUiThread(Runnable {
                    recorder?.let {
                        (recorder as LPTRTCRecorderImpl).onLocalUserJoined()
                    }
                })
            }

            /**
             * 离开房间的事件回调
             *
             * reason：离开房间原因, 0：主动调用 exitRoom 退房；1：被服务器踢出当前房间；2：当前房间整个被解散
             */
            override fun onExitRoom(reason: Int) {
                runOnUiThread(Runnable {
                    LPFileLog.d(TAG, "onExitRoom$reason")
                })
            }

            /**
             * 切换角色的事件回调
             * 调用 TRTCCloud 中的 switchRole 接口会触发此回调
             */
            override fun onSwitchRole(errCode: Int, errMsg: String) {
                runOnUiThread(Runnable {
                    LPFileLog.d(TAG, "onSwitchRole" + "errorCode = " + errCode + "errorMsg = " + errMsg)
                })
            }

            override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle?) {
            }

            override fun onWarning(warningCode: Int, warningMsg: String, extraInfo: Bundle?) {

            }


            /**
             * 用户音频的可用状态发生改变
             *
             * @param number 用户标识
             * @param available 此路音频是否有效
             */

            override fun onUserAudioAvailable(number: String?, available: Boolean) {
                runOnUiThread(Runnable {
                    LPFileLog.d(TAG, "onUserAudioAvailable" + "number = " + number + "available = " + available)
                })
            }


            /**
             * 有用户加入当前视频画面
             *
             * @param number    用户标识
             * @param available 画面是否开启
             */
            override fun onUserVideoAvailable(number: String, available: Boolean) {
                runOnUiThread(Runnable {
                    LPFileLog.d(TAG, "onUserVideoAvailable" + "number = " + number + "available = " + available)
                    // The availability flag is passed on as is, so the player is told about both
                    // the start and the stop of a user's camera stream.
                    player?.let { (player as LPTRTCPlayerImpl).onUserVideoAvailable(number, available) }
                })
            }

            /**
             * 有用户加入当前辅流画面
             *
             * @param number    用户标识
             * @param available 画面是否开启
             */
            override fun onUserSubStreamAvailable(number: String, available: Boolean) {
                runOnUiThread(Runnable {
                    LPFileLog.d(TAG, "onUserSubStreamAvailable" + "number = " + number + "available = " + available)
                    // Sub-stream availability goes to a separate player method, so the camera
                    // stream and the sub stream are tracked apart.
                    player?.let { (player as LPTRTCPlayerImpl).onUserSubStreamAvailable(number, available) }
                })
            }


            override fun onStartPublishing(err: Int, errMsg: String) {
            }

            override fun onStopPublishing(err: Int, errMsg: String) {
            }

            override fun onStartPublishCDNStream(err: Int, errMsg: String) {
            }

            override fun onStopPublishCDNStream(err: Int, errMsg: String) {
            }


            /**
             * 网络连接断开，且经过 SDK 内部的重连之后依然没有连接上
             */
            override fun onConnectionLost() {
            }

            /**
             * 网络重连的通知
             */
            override fun onTryToReconnect() {

            }

            /**
             * 网络断开后重连的通知
             */
            override fun onConnectionRecovery() {

            }

            override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {

            }

            /**
             * 用户首帧视频画面解码成功
             */
            override fun onFirstVideoFrame(number: String?, streamType: Int, width: Int, height: Int) {
                // Frames without a user id are dropped before anything is posted.
                number ?: return

                runOnUiThread(Runnable {
                    LPFileLog.d(TAG, "onFirstVideoFrame" + "number = " + number + "streamType = " + streamType + " width = "
                    + width + " height = " + height)

                    player?.let {
                        (it as LPTRTCPlayerImpl).onFirstVideoFrameReceived(number = number, streamType = streamType)
                    }
                    // After the player is told, the listener gets the numeric id that
                    // sdkContext.getUserId maps from the TRTC user string.
                    playerListener?.onRenderVideoFrame(sdkContext.getUserId(number).toInt())
                })
            }

            /**
             * 本地或者远端用户的视频数据统计
             */
            override fun onStatistics(statistics: TRTCStatistics) {
                runOnUiThread(Runnable {
                    // Statistics go only to the player; the recorder gets none of them.
                    player?.let {
                        (it as LPTRTCPlayerImpl).onStatistics(statistics = statistics)
                    }
                })
            }

            /**
             * 每个用户的音量大小, 取值范围为0 - 100
             */

            override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
                runOnUiThread(Runnable {
                    // Volumes are scaled from 0-100 to 0-6 by integer division. For example, 100
                    // gives 6, 50 gives 3 and 16 gives 0. Each return@Runnable ends the whole
                    // runnable, so when a check fails, the remaining entries in the list are
                    // skipped too.
                    userVolumes.forEachIndexed {index, item ->
                        if (sdkContext.currentUser == null) return@Runnable

                        // The local user is the entry whose userId equals the current user's
                        // number; every other entry counts as remote.
                        if (item.userId != null && item.userId.equals(sdkContext.currentUser.number)) {
                            recorder ?: return@Runnable

                            (recorder as LPTRTCRecorderImpl).updateVolume(item.volume * 6 / 100)
                        } else {
                            player ?: return@Runnable

                            // Remote volume goes to LPPlayerBase.notifyVolumeChange along with the
                            // TRTC user string, which may be null.
                            player?.let { it as LPPlayerBase }
                                    ?.notifyVolumeChange(item.userId, item.volume * 6 / 100)
                        }
                    }
                })
            }

            override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
            }
        })
    }

    internal fun runOnUiThread(runnable: Runnable) {
        // The loopers are compared by identity. On the main thread the runnable runs at once,
        // before this method returns; from any other thread it is queued and runs later.
        if (mainHandler.looper === Looper.myLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
