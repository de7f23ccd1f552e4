/*
 * Renders remote TRTC video for users in a room, keeping one LPTRTCStream entry per user number
 * that records whether the main (big) and auxiliary (sub) streams are received and which player
 * view they should draw into. Rendering needs both halves: playVideo supplies the view and the
 * availability callbacks supply the stream flags, and whichever arrives second creates a
 * TXCloudVideoView and calls startRemoteView. For the teacher, the sub stream goes on the left and
 * the big stream in the top-right with the new log view behind it, while other users' streams fill
 * the whole view. Layout parameters given through setLayoutParams override the computed defaults
 * and are reapplied on size changes; release tears down every entry and stops all remote views.
 */
package com.zenberix.livecore.wrapper.impl.trtc

import android.view.View
import android.widget.RelativeLayout
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPSDKContext
import com.zenberix.livecore.models.LPMediaModel
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.models.imodels.IUserModel
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.wrapper.impl.LPPlayerBase
import com.zenberix.livecore.wrapper.impl.LPPlayerView
import com.zenberix.livecore.wrapper.model.LPAVMediaModel
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus
import java.util.concurrent.ConcurrentHashMap

/**
 * Implements the LPPlayerBase contract on top of a TRTCCloud room; every start, stop and mute call
 * in this class goes to tRTCCloudRoom.
 */
class LPTRTCPlayerImpl(
        lpsdkContext: LPSDKContext,
        private val tRTCCloudRoom: TRTCCloud,
        private val model: LPMediaServerInfoModel,
        private val deviceManager: TXDeviceManager
) : LPPlayerBase(lpsdkContext) {

    private var userStreamMap = hashMapOf<String, LPTRTCStream>() // key:number
    /**
     * Used only as a background behind the teacher's top-right big-stream view, sized with
     * layoutParamsRight.
     */
    private var newLogView: View? = null
    /**
     * Both stay null until setLayoutParams is called; while null, the left and top-right regions
     * fall back to the 4:3 defaults computed from the player view.
     */
    private var layoutParamsLeft : RelativeLayout.LayoutParams? = null
    private var layoutParamsRight : RelativeLayout.LayoutParams? = null
    /**
     * Starts as an empty TRTCStatistics and is replaced wholesale by each onStatistics call, so
     * getStatistics returns whichever object was stored last.
     */
    private var statistics =  TRTCStatistics()
    /**
     * Audio is not handled per user here; only mute and unMute act on audio, and they affect all
     * remote users at once.
     */
    override fun playAudio(userId: String?) {

    }

    /**
     * 播放视频
     */
    override fun playVideo(userModel: IUserModel, view: LPPlayerView): Boolean {
        LPFileLog.d(LPTRTCPlayerImpl::class.java,"playVideo userId = ${userModel.userId} number = ${userModel.number}")
        // An existing entry means an availability callback came first, so every stream already
        // flagged as received is rendered now; otherwise a new entry only stores the view and
        // waits for onUserVideoAvailable or onUserSubStreamAvailable to start rendering.
        val lpTRTCStream = userStreamMap[userModel.number]
        if (lpTRTCStream != null) {
            lpTRTCStream.view = view

            // A new LPTRTCVideoViews holder is attached on every call, before any stream view is
            // added into it.
            lpTRTCStream.setHolderView(LPTRTCVideoViews(sdkContext.context),tRTCCloudRoom,userModel.number)

            if (lpTRTCStream.isBigStreamReceive) {
                // 大流接收
                val tXCloudVideoView = TXCloudVideoView(sdkContext.context)
                if (userModel.number == sdkContext?.teacherUser?.number) {
                    // view was assigned the non-null argument just above, so the !! cannot throw
                    // here.
                    tXCloudVideoView.layoutParams = getRighttopLayoutParams(lpTRTCStream.view!!)
                    // 当前老师则右上角
                    lpTRTCStream.addRightTopView(tXCloudVideoView)
                    newLogView?.layoutParams = layoutParamsRight
                    lpTRTCStream.addBackgroundView(newLogView)
                } else {
                    lpTRTCStream.addFullView(tXCloudVideoView)
                }
                LPFileLog.d(LPTRTCPlayerImpl::class.java,"playVideo startRemoteView bigStream  userId = ${userModel.userId} number = ${userModel.number}")
                // The user number is passed as the TRTC user id, matching the keys used in
                // userStreamMap.
                tRTCCloudRoom.startRemoteView(userModel.number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,tXCloudVideoView)
            }
            if (lpTRTCStream.isSubStreamReceive) {
                // 有辅流
                val tXCloudVideoView = TXCloudVideoView(sdkContext.context)
                // 播放辅流
                if (userModel.number == sdkContext?.teacherUser?.number) {
                    // 老师
                    tXCloudVideoView.layoutParams = getLeftLayoutParams(lpTRTCStream.view!!)
                    lpTRTCStream.addLeftView(tXCloudVideoView)
                } else {
                    lpTRTCStream.addFullView(tXCloudVideoView)
                }
                LPFileLog.d(LPTRTCPlayerImpl::class.java,"playVideo startRemoteView subStream  userId = ${userModel.userId} number = ${userModel.number}")
                tRTCCloudRoom.startRemoteView(userModel.number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB,tXCloudVideoView)
            }
        } else {
            userStreamMap[userModel.number] = LPTRTCStream()
            userStreamMap[userModel.number]?.view = view
            userStreamMap[userModel.number]?.setHolderView(LPTRTCVideoViews(sdkContext.context),tRTCCloudRoom,userModel.number)
        }
        return true
    }

    override fun playAVClose(userId: String?) {
        // A user without an entry makes this method do nothing.
        val number = sdkContext.getUserNumber(userId)

        userStreamMap[number]?.release()

        val lpStream = userStreamMap[number]

        // Only the flagged stream types are stopped, and the entry and its flags stay in the map,
        // so a later playVideo for the same user renders both streams again without waiting for
        // new callbacks.
        lpStream?.apply {
            release()
            if (isBigStreamReceive) {
                tRTCCloudRoom.stopRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
            }
            if (isSubStreamReceive) {
                tRTCCloudRoom.stopRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)
            }
        }
    }

    override fun isVideoPlaying(userId: String?): Boolean {
        val number = sdkContext.getUserNumber(userId)
        // Users without an entry report false.
        return userStreamMap[number]?.isPlaying() ?: false
    }

    override fun mute() {
        // 静音
        tRTCCloudRoom.muteAllRemoteAudio(true)
    }

    override fun unMute() {
        tRTCCloudRoom.muteAllRemoteAudio(false)
    }

    override fun changeZOrderMediaOverlayByUserId(userId: String?, isMediaOverlay: Boolean) {
        // no-op
    }

    /**
     * A new empty map is returned on each call, so nothing written into it is kept.
     */
    override fun getChmUserStream(): ConcurrentHashMap<Int, LPAVMediaModel> {
        return ConcurrentHashMap()
    }

    override fun getChmUserMediaModel(): ConcurrentHashMap<Int, LPMediaModel> {
        return ConcurrentHashMap()
    }

    override fun release() {
        super.release()
        // Mirrors the placement used when rendering: teacher entries may hold left, top-right and
        // log views, while other entries hold only a full view.
        userStreamMap.forEach { (key, value) ->
            if (key == sdkContext?.teacherUser?.number) {
                value.removeLeftView()
                value.removeRightTopView()
               value.removeNewLogView()
            } else {
              value.removeFullView()
            }
            value.view = null
        }

        userStreamMap.clear()

        // Once this returns, the map is empty, so rendering resumes only when playVideo and the
        // availability callbacks pair up again.
        tRTCCloudRoom.stopAllRemoteView()
    }

    override fun getReportInfo(): LPXStreamReportInfo {
        return LPXStreamReportInfo()
    }
    /**
     * Returns the statistics stored by the most recent onStatistics call.
     */
    fun getStatistics() = statistics

    override fun getStreamStatus(): LPXStreamStreamStatus {
        return LPXStreamStreamStatus()
    }

    override fun setNewLogView(newLogView: View?) {
        this.newLogView = newLogView
    }

    override fun onSizeChanged(userId: String?) {
        val number = sdkContext.getUserNumber(userId)
        // Reapplies the stored left and right params to the holder's left, top-right and log
        // views, so callers update them through setLayoutParams first; the casts rely on the
        // holder being the LPTRTCVideoViews attached in playVideo.
        userStreamMap[number]?.apply {
            view?.holderView?.apply {
                val holderView = this as LPTRTCVideoViews
                holderView.leftView?.layoutParams = layoutParamsLeft
            }

            view?.holderView?.apply {
                val holderView = this as LPTRTCVideoViews
                holderView.rightTopView?.layoutParams = layoutParamsRight
            }
            view?.holderView?.apply {
                val holderView = this as LPTRTCVideoViews
                holderView.newLogView?.layoutParams = layoutParamsRight
            }
        }
    }

    override fun setLayoutParams(layoutParamsLeft: RelativeLayout.LayoutParams?, layoutParamsRight: RelativeLayout.LayoutParams?) {
        this.layoutParamsLeft = layoutParamsLeft
        this.layoutParamsRight = layoutParamsRight
    }

    /**
     * The default width is height / 3 * 4 with integer division first, so a 1280x720 view gives a
     * left region 960 pixels wide that spans the full height.
     */
    private fun getLeftLayoutParams(playerView: LPPlayerView): RelativeLayout.LayoutParams {

        // A caller-supplied value takes precedence over the computed default.
        layoutParamsLeft?.apply{
            return this
        }

        // 默认4比3比例
        return RelativeLayout.LayoutParams(playerView.height / 3 * 4, RelativeLayout.LayoutParams.MATCH_PARENT)
    }

    private fun getRighttopLayoutParams(playerView: LPPlayerView): RelativeLayout.LayoutParams {

        layoutParamsRight?.apply{
            return this
        }

        // The top-right region takes the width left beside the 4:3 left region and is three
        // quarters as tall as it is wide: for 1280x720 that is 1280 - 960 = 320 wide and 320 / 4 *
        // 3 = 240 tall.
        val params = RelativeLayout.LayoutParams(playerView.width - playerView.height / 3 * 4, (playerView.width - playerView.height / 3 * 4) / 4 * 3)
        // The left margin equals the left region's width, which places this box against that
        // region's right edge at the top.
        params.setMargins(playerView.height / 3 * 4, 0, 0, 0)
        return params
    }

    // 大流开启
    fun onUserVideoAvailable(number:String,available:Boolean) {
        LPFileLog.d(LPTRTCPlayerImpl::class.java,"onUserVideoAvailable number = $number available = $available")
        // When the stream becomes unavailable, the flag is cleared and every view the big stream
        // can occupy is removed, for teacher and non-teacher alike, before the remote view is
        // stopped.
        if (!available) {
            userStreamMap[number]?.apply {
                isBigStreamReceive = false
                removeRightTopView()
                removeNewLogView()
                removeFullView()
            }
            tRTCCloudRoom.stopRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
        } else {
            val lpTRTCStream = userStreamMap[number]
            // With an entry and a view, rendering starts at once; with no view yet only the flag
            // is set, and with no entry a flag-only entry is created for playVideo to pick up.
            if (lpTRTCStream != null) {
                userStreamMap[number]?.isBigStreamReceive = true
                if (lpTRTCStream.view == null) {

                } else {
                    // 大流接收
                    val tXCloudVideoView = TXCloudVideoView(sdkContext.context)


                    if (number == sdkContext?.teacherUser?.number) {
                        tXCloudVideoView.layoutParams = getRighttopLayoutParams(lpTRTCStream.view!!)
                        // 当前老师则右上角
                        lpTRTCStream.addRightTopView(tXCloudVideoView)
                        newLogView?.layoutParams = layoutParamsRight
                        lpTRTCStream.addBackgroundView(newLogView)
                    } else {
                        lpTRTCStream.addFullView(tXCloudVideoView)
                    }

                    LPFileLog.d(LPTRTCPlayerImpl::class.java,"onUserVideoAvailable startRemoteView bigStream number = $number available = $available")
                    tRTCCloudRoom.startRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,tXCloudVideoView)

                }
            } else {
                userStreamMap[number] = LPTRTCStream()
                userStreamMap[number]?.isBigStreamReceive = true
            }
        }
    }

    // 辅流开启
    fun onUserSubStreamAvailable(number:String,available:Boolean) {
        LPFileLog.d(LPTRTCPlayerImpl::class.java,"onUserSubStreamAvailable number = $number available = $available")
        // Removing the full view here also clears a non-teacher's big stream display, since both
        // streams use the full view, so a still-received big stream is given a new full view.
        if (!available) {
            userStreamMap[number]?.apply {
                isSubStreamReceive = false
                removeLeftView()
                removeFullView()
            }
            tRTCCloudRoom.stopRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)
            val lpStream = userStreamMap[number]
            // The teacher's big stream sits in the top-right view, which is not removed above, so
            // only a non-teacher's big stream has to be restored.
            if (lpStream != null && lpStream.isBigStreamReceive && lpStream.view != null && number != sdkContext?.teacherUser?.number) {
                val tXCloudVideoView = TXCloudVideoView(sdkContext.context)
                lpStream.addFullView(tXCloudVideoView)
                tRTCCloudRoom.startRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,tXCloudVideoView)
            }
        } else {
            // Uses the same three cases as the big stream: render now, set the flag only, or
            // create a flag-only entry.
            val lpTRTCStream = userStreamMap[number]
            if (lpTRTCStream != null) {
                userStreamMap[number]?.isSubStreamReceive = true
                if (lpTRTCStream.view == null) {

                } else {
                    // 辅流接收
                    val tXCloudVideoView = TXCloudVideoView(sdkContext.context)
                    // 播放辅流
                    if (number == sdkContext?.teacherUser?.number) {
                        // 老师
                        tXCloudVideoView.layoutParams = getLeftLayoutParams(lpTRTCStream.view!!)
                        lpTRTCStream.addLeftView(tXCloudVideoView)
                    } else {
                        lpTRTCStream.addFullView(tXCloudVideoView)
                    }
                    LPFileLog.d(LPTRTCPlayerImpl::class.java,"onUserSubStreamAvailable startRemoteView subStream number = $number available = $available")
                    tRTCCloudRoom.startRemoteView(number,TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB,tXCloudVideoView)
                }
            } else {
                userStreamMap[number] = LPTRTCStream()
                userStreamMap[number]?.isSubStreamReceive = true
            }
        }
    }

    // 首帧回调
    fun onFirstVideoFrameReceived(number:String,streamType: Int){
        // Maps the number back to a user id for the published model.
        val userId = sdkContext.getUserId(number)

        LPFileLog.d(LPTRTCPlayerImpl::class.java,"onFirstVideoFrameReceived number = $number userId = $userId streamType = $streamType")

        var firstFrameType = LPConstants.FirstFrameType.Null
        // Big maps to RightTop and sub maps to Left whether or not the user is the teacher; any
        // other stream type publishes Null.
        when (streamType) {
            TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG -> firstFrameType = LPConstants.FirstFrameType.RightTop
            TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB -> firstFrameType = LPConstants.FirstFrameType.Left
        }
        // Width and height are sent as 0, so only the user id and the frame type carry
        // information.
        publishFirstFrame(LPVideoSizeModel(userId,0,0,firstFrameType))

        LPFileLog.e(LPTRTCPlayerImpl::class.java,"first frame:$streamType")
    }


    fun onStatistics(statistics: TRTCStatistics) {
        // Called with each statistics update so that getStatistics can return the latest snapshot.
        this.statistics = statistics
    }
}
