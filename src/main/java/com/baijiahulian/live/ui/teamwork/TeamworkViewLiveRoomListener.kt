/*
 * Adapts the live-room SDK's OnLiveRoomListener callbacks onto one TeamworkView. Config getters
 * read roomParam or session, events are forwarded to businessListeners or startTalkPresenter, and
 * errors become toasts, dialogs or a room re-entry. Both audio-buffer overloads share
 * teamworkView.collectTime as a 50 ms throttle before feeding the speaking presenter. Forwarding
 * to businessListeners and startTalkPresenter uses safe calls, so those events are dropped while
 * either is null.
 */
package com.baijiahulian.live.ui.teamwork

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.startalk.StartTalkFragment
import com.valravia.android.zenberix_basesdk.emoji.EmojiLoader
import com.valravia.android.zenberix_basesdk.util.UIToastUtil
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.OnLiveRoomListener
import com.zenberix.livecore.listener.OnDetectResultCallBack
import com.zenberix.livecore.manager.LPHubbleManager
import com.zenberix.livecore.models.LPExpressionModel

import java.nio.ByteBuffer

class TeamworkViewLiveRoomListener(private val teamworkView: TeamworkView) : OnLiveRoomListener {

    override fun onAVSwitchCallback(switchType: LPConstants.AVSwitchType) {
        // Timeout triggers a full room re-entry and Start only shows a toast; any other switch
        // type is ignored.
        if (switchType == LPConstants.AVSwitchType.Timeout) {
            teamworkView.doReEnterRoom()
        } else if (switchType == LPConstants.AVSwitchType.Start) {
            UIToastUtil.showToast(teamworkView.context, "视频线路切换中...")
        }
    }

    override fun FirstFrameCallBack() {//第一帧渲染回调
        teamworkView.businessListeners?.onFirstFrameCallBack(teamworkView.getRoomNumber(), teamworkView.getSubRoomNumber())
    }

    override fun getAppGroupId(): String? {
        return teamworkView.roomParam.appGroupId
    }

    override fun getLessonId(): String {//返回课Id
        // Falls back to an empty string when either the extra info or its lesson number is null,
        // so the result is never null.
        return teamworkView.roomParam.lPExtraInfo?.lessonNumber ?: ""
    }

    override fun iframeReport(iframeLinkReportInfo: String) {//iframe上报时回调
        teamworkView.iframeLinkReportCallBack(iframeLinkReportInfo)
    }

    override fun isUseTinyGroup(): Boolean { //是否是小群直播
        return teamworkView.roomParam.isTinyTeam
    }

    override fun isGsx(): Boolean {
        return false
    }

    override fun onHttpDnsLookUp(hostname: String?): Array<String>? { // httpDns
        return teamworkView.businessListeners?.onHttpDnsLookUp(hostname)
    }

    override fun getSession(): String? {
        return teamworkView.session
    }

    override fun getSendForbidTime(): Int {
        // A fixed value is returned on every call; it does not depend on room parameters.
        return 6
    }

    override fun onLiveTeacherStreamQuality(quality: LPConstants.PlayerNetworkQuality?) {
        // Only the Bad quality level produces a message; every other level, and null, falls
        // through to the empty branch.
        when (quality) {
            LPConstants.PlayerNetworkQuality.Bad -> {
                teamworkView.showMessage("当前网络信号弱")
            }
            else -> {}
        }
    }

    override fun getEmoji(): List<LPExpressionModel>? {
        // Copies each loader entry into a new SDK expression model field by field (key, name, url,
        // nameEn, text); a null list from the loader yields an empty list rather than null.
        val emojiModelList = EmojiLoader.getListEmoji(teamworkView.roomParam.emotionClientType)
        return if (emojiModelList != null) {
            val lpExpressModelList = arrayListOf<LPExpressionModel>()
            for (i in 0 until emojiModelList.size) {
                val lpExpressionModel = LPExpressionModel()
                lpExpressionModel.key = emojiModelList[i].key
                lpExpressionModel.name = emojiModelList[i].name
                lpExpressionModel.url = emojiModelList[i].url
                lpExpressionModel.nameEn = emojiModelList[i].nameEn
                lpExpressionModel.text = emojiModelList[i].text
                lpExpressModelList.add(lpExpressionModel)
            }
            lpExpressModelList
        } else {
            arrayListOf()
        }
    }


    override fun onPlayLag(times: Int) {
        if (teamworkView.startTalkPresenter == null)
            return
        teamworkView.startTalkPresenter?.onPlayLag(times)
    }

    override fun onRoomConnectStateChange(status: LPConstants.RoomConnectState) {//服务器连接状态切换回调
        teamworkView.businessListeners?.onRoomConnectStateChange(status, LPHubbleManager.isReEnterRoom)
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer, len: Int) {
        // Any exception while reading the buffer is printed and swallowed so it does not propagate
        // out of the audio callback.
        try {
            if (teamworkView.startTalkPresenter == null || !teamworkView.isPublishStream) {
                return
            }
            // The buffer is used only when more than 50 ms have passed since the last accepted one
            // in either overload; e.g. after one accepted at 0 ms, a buffer at 30 ms is dropped
            // and one at 60 ms is taken.
            if (System.currentTimeMillis() - teamworkView.collectTime > 50) {
                teamworkView.collectTime = System.currentTimeMillis()
                // Keeps only the odd-indexed bytes, halving the data: len 8 copies indices 1, 3, 5
                // and 7 into a 4-byte array, and an odd len such as 9 drops index 8. Absolute
                // get(i) leaves the buffer's position unchanged.
                val buffer = ByteArray(len / 2)
                for (i in 0 until len/2) {
                    buffer[i] = byteBuffer.get(i * 2 + 1)
                }
                teamworkView.startTalkPresenter?.inputByteBuffer(buffer)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer) {
        if (teamworkView.startTalkPresenter == null)
            return
        // Only heap-backed buffers are passed on, and the whole backing array is sent as is,
        // without regard to position or limit.
        if (byteBuffer.hasArray() && System.currentTimeMillis() - teamworkView.collectTime > 50) {
            teamworkView.collectTime = System.currentTimeMillis()
            teamworkView.startTalkPresenter?.inputByteBuffer(byteBuffer.array())
        }
    }

    override fun getDetectResult(originalUrl: String?, ip: String?, callBack: OnDetectResultCallBack?) {
        teamworkView.businessListeners?.getDetectResult(originalUrl, ip, callBack)
    }

    override fun onError(liveError: LPError) {
        // Each listed code picks its own reaction; unlisted codes fall to else, which shows the
        // message only when it is non-empty.
        when (liveError.code.toInt()) {
            -1 -> {
                // The presenter is cleared first, so both audio callbacks stop feeding it; the
                // fragment is then removed by tag and its reference cleared.
                teamworkView.startTalkPresenter = null
                if (teamworkView.startTalkFragment != null) {
                    teamworkView.removeFragment(StartTalkFragment.TAG)
                    teamworkView.startTalkFragment = null
                }
                teamworkView.showMessage(liveError.message)
            }
            -2 -> {//移动网络提醒
                // The flag is set before the focus check, so if the window lacks focus on the
                // first warning no dialog appears, and later warnings get only the shorter toast.
                if (!teamworkView.mobileNetworkDialogShown) {
                    teamworkView.mobileNetworkDialogShown = true
                    if (teamworkView.hasWindowFocus()) {
                        MaterialDialog.Builder(teamworkView.context)
                                .content(R.string.live_mobile_network_hint)
                                .positiveText(R.string.live_mobile_network_confirm)
                                .positiveColor(ContextCompat.getColor(teamworkView.context, R.color.live_blue))
                                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which -> dialog.dismiss() })
                                .canceledOnTouchOutside(true)
                                .build().show()
                    }
                } else {
                    teamworkView.showMessage(teamworkView.context.getString(R.string.live_mobile_network_hint_less))
                }
            }
            -8 -> {
                if (!TextUtils.isEmpty(liveError.message))
                    teamworkView.showMessage(liveError.message)
            }
            -9 -> {
                if (!TextUtils.isEmpty(liveError.message))
                    teamworkView.showMessage(liveError.message)
            }
            -11 -> {
                // Reports, shows the message, then re-enters the room, in that order; liveRoom
                // must be non-null here.
                teamworkView.liveRoom!!.commonReport("358")
                teamworkView.showMessage(liveError.message)
                teamworkView.doReEnterRoom()
            }
            -12 -> {
            }
            -24 -> {
                // showError is posted to the main looper, so it runs on the UI thread later even
                // if onError arrives on another thread; the other branches call the view directly.
                val h = Handler(Looper.getMainLooper())
                h.post {
                    teamworkView.showError(liveError)
                }

            }
            -23 -> {
                teamworkView.showMessage("歇一会再发言吧~")
                teamworkView.liveRoom!!.commonReport("349")
            }
            -21 -> {
                teamworkView.showError(liveError)
            }
            else -> if (!TextUtils.isEmpty(liveError.message)) {
                teamworkView.showMessage(liveError.message)
            }
        }
    }

    override fun showSwithRoomError() {
        // Builds a local error with code -7 and hands it to showNetError with an empty first
        // argument; it does not pass through onError above.
        teamworkView.showNetError("", LPError(-7, "切班失败,请重试"))
    }
}
