/*
 * Receives live-room SDK callbacks and turns them into effects on the AvatarLiveRoomView it wraps.
 * Error codes become messages, dialogs, reports or a room re-entry, and recorded audio is thinned
 * and passed to the start-talk presenter. Detection, DNS, connection-state and first-frame events
 * go to the view's businessListeners when it is set. Session, lesson number, group id and the
 * emoji list are read from the view and its roomParam on each call. No state is kept here:
 * collectTime, mobileNetworkDialogShown and startTalkPresenter live on the view and are shared
 * with the rest of it.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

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

internal class SetLiveRoomListener(internal val avatarView: AvatarLiveRoomView) : OnLiveRoomListener {
    /**
     * Dispatches on the error code. Codes without their own branch fall to the else case, which,
     * like -9 and -8, shows the message only when it is non-empty, and -12 is dropped without any
     * effect.
     */
    override fun onError(error: LPError) {
        // negative codes are the SDK's local error codes
        when (error.code.toInt()) {
            -24 -> {
                // Posts showError to the main looper, so the UI update runs on the main thread
                // after whatever that thread is already doing.
                val handler = Handler(Looper.getMainLooper())
                val runnable = Runnable { avatarView.showError(error) }
                handler.post(runnable)
            }
            -23 -> {
                avatarView.showMessage("歇一会再发言吧~")
                avatarView.liveRoom!!.commonReport("349")
            }
            -21 -> avatarView.showError(error)
            -12 -> {
            }
            -11 -> {
                avatarView.liveRoom!!.commonReport("358")
                avatarView.showMessage(error.message)
                avatarView.doReEnterRoom()
            }
            -9, -8 -> {
                if (!TextUtils.isEmpty(error.message)) avatarView.showMessage(error.message)
            }
            -2 -> if (!avatarView.mobileNetworkDialogShown) {
                avatarView.mobileNetworkDialogShown = true
                if (avatarView.hasWindowFocus()) {
                    MaterialDialog.Builder(avatarView.context)
                            .content(R.string.live_mobile_network_hint)
                            .positiveText(R.string.live_mobile_network_confirm)
                            .positiveColor(ContextCompat.getColor(avatarView.context, R.color.live_blue))
                            .onPositive { dialog, _ -> dialog.dismiss() }
                            .canceledOnTouchOutside(true)
                            .build()
                            .show()
                }
            } else {
                avatarView.showMessage(avatarView.context.getString(R.string.live_mobile_network_hint_less))
            }
            -1 -> {
                // Clears the presenter and, if a StartTalkFragment is held, removes it by tag and
                // drops the reference, so the audio and lag callbacks below stop forwarding.
                avatarView.startTalkPresenter = null
                if (avatarView.startTalkFragment != null) {
                    avatarView.removeFragment(StartTalkFragment.TAG)
                    avatarView.startTalkFragment = null
                }
                avatarView.showMessage(error.message)
            }
            else -> if (!TextUtils.isEmpty(error.message)) {
                avatarView.showMessage(error.message)
            }
        }
    }

    override fun isUseTinyGroup(): Boolean {
        return avatarView.roomParam.isTinyTeam
    }

    /**
     * Timeout re-enters the room and Start shows a toast; any other switch type does nothing.
     */
    override fun onAVSwitchCallback(avSwitchType: LPConstants.AVSwitchType) {
        if (avSwitchType == LPConstants.AVSwitchType.Timeout) {
            avatarView.doReEnterRoom()
        } else if (avSwitchType == LPConstants.AVSwitchType.Start) {
            UIToastUtil.showToast(avatarView.context, "视频线路切换中...")
        }
    }

    /**
     * Forwards only when businessListeners is set; otherwise the callback is never invoked from
     * here.
     */
    override fun getDetectResult(url: String?, ip: String?, mOnDetectResultCallBack: OnDetectResultCallBack?) {
        if (avatarView.businessListeners != null) {
            avatarView.businessListeners!!.getDetectResult(url, ip, mOnDetectResultCallBack)
        }
    }

    override fun showSwithRoomError() {
        avatarView.showNetError("", LPError(-7, "切班失败,请重试"))
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer) {
        // Lets at most one buffer through per 50 ms: with collectTime at 1000, a call at 1040 is
        // dropped and one at 1051 passes and resets it. Only array-backed buffers qualify, and
        // their whole backing array is handed on.
        if (avatarView.startTalkPresenter != null && byteBuffer.hasArray() && System.currentTimeMillis() - avatarView.collectTime > 50) {
            avatarView.collectTime = System.currentTimeMillis()
            avatarView.startTalkPresenter!!.inputByteBuffer(byteBuffer.array())
        }
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer, len: Int) {
        // Exceptions, such as reading past the buffer's limit, are printed and swallowed, so this
        // callback does not throw them back to the SDK.
        try {
            if (avatarView.startTalkPresenter != null && avatarView.isPublishStream) {
                // Passes at most one buffer every 50 ms, through the same gate on collectTime.
                if (System.currentTimeMillis() - avatarView.collectTime > 50) {
                    avatarView.collectTime = System.currentTimeMillis()
                    // convert raw PCM AudioData From 16bit(short) to 8bit(byte)
                    val rawData = ByteArray(len / 2)
                    // Keeps the odd-indexed byte of each two-byte sample with an absolute get,
                    // which leaves the buffer position untouched; len 4 yields two bytes, read
                    // from indexes 1 and 3.
                    for (i in 0 until len / 2) {
                        rawData[i] = byteBuffer[1 + i * 2]
                    }
                    avatarView.startTalkPresenter!!.inputByteBuffer(rawData)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onHttpDnsLookUp(hostName: String?): Array<String>? {
        // Returns null when no businessListeners is set.
        return if (avatarView.businessListeners != null) {
            avatarView.businessListeners!!.onHttpDnsLookUp(hostName)
        } else null
    }

    override fun onPlayLag(count: Int) {
        if (avatarView.startTalkPresenter != null) avatarView.startTalkPresenter!!.onPlayLag(count)
    }

    override fun onRoomConnectStateChange(roomConnectState: LPConstants.RoomConnectState) {
        if (avatarView.businessListeners != null) {
            // Sends LPHubbleManager.isReEnterRoom along with the new state.
            avatarView.businessListeners!!.onRoomConnectStateChange(roomConnectState, LPHubbleManager.isReEnterRoom)
        }
    }

    /**
     * Copies each loaded emoji into a fresh LPExpressionModel field by field. A null list yields
     * an empty list, while a null element throws from the !! checks.
     */
    override fun getEmoji(): List<LPExpressionModel> {
        val emoji = EmojiLoader.getListEmoji(avatarView.roomParam.emotionClientType)
        return if (emoji != null) {
            val expressionkey: MutableList<LPExpressionModel> = ArrayList()
            val len = emoji.size
            for (i in 0 until len) {
                val model = LPExpressionModel()
                model.key = emoji[i]!!.key
                model.name = emoji[i]!!.name
                model.url = emoji[i]!!.url
                model.nameEn = emoji[i]!!.nameEn
                model.text = emoji[i]!!.text
                expressionkey.add(model)
            }
            expressionkey
        } else {
            ArrayList()
        }
    }

    override fun getSession(): String? {
        return avatarView.session
    }

    override fun getLessonId(): String {
        // Falls back to an empty string when lPExtraInfo or its lessonNumber is null.
        return if (avatarView.roomParam.lPExtraInfo != null && avatarView.roomParam.lPExtraInfo.lessonNumber != null) avatarView.roomParam.lPExtraInfo.lessonNumber else ""
    }

    override fun getSendForbidTime(): Int {
        return 6
    }

    override fun getAppGroupId(): String? {
        return avatarView.roomParam.appGroupId
    }

    override fun FirstFrameCallBack() {
        if (avatarView.businessListeners != null) {
            // Sends both the room number and the sub-room number with the first-frame event.
            avatarView.businessListeners!!.onFirstFrameCallBack(avatarView.roomNumber, avatarView.subRoomNumber)
        }
    }

    override fun iframeReport(iframeLinkReportInfo: String) {
        avatarView.iframeLinkReportCallBack(iframeLinkReportInfo)
    }

    override fun onLiveTeacherStreamQuality(level: LPConstants.PlayerNetworkQuality?) {
        // Null levels are ignored, and only Bad shows a message.
        level?.let {
            when (level) {
                LPConstants.PlayerNetworkQuality.Bad ->{
                    avatarView.showMessage("当前网络信号弱")
                }
                else -> {
                }
            }
        }

    }

    override fun isGsx(): Boolean {
        return false
    }
}
