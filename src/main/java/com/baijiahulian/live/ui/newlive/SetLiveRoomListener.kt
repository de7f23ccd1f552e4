/*
 * Implements the live core's OnLiveRoomListener by routing each callback to the LiveRoomView it
 * was built with. Errors are dispatched on their numeric code to messages, reports, fragment
 * cleanup, room re-entry or runnables posted to the main thread. Both audio callbacks share the
 * view's collectTime stamp and forward to startTalkPresenter only while it exists. Several methods
 * delegate to the nullable businessListeners, doing nothing or returning null when it is absent.
 */
package com.baijiahulian.live.ui.newlive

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

class SetLiveRoomListener(private val liveRoomView: LiveRoomView) : OnLiveRoomListener {

    /**
     * Read-only access to the wrapped view; the error runnables are given this listener instance.
     */
    val view: LiveRoomView
        get() = liveRoomView


    /**
     * A branch that returns skips the generic message at the end; the -21 and -12 branches fall
     * out of the when with nothing further done.
     */
    override fun onError(error: LPError) {
        when {
            error.code.toInt() == -23 -> {
                liveRoomView.showMessage("歇一会再发言吧~")
                liveRoomView.liveRoom!!.commonReport("349")
                return
            }
            error.code.toInt() == -21 -> {
                liveRoomView.showError(error);
            }
            error.code.toInt() == -11 -> {
                liveRoomView.liveRoom!!.commonReport("358")
                liveRoomView.showMessage(error.message)
                liveRoomView.doReEnterRoom()
                return
            }
            error.code.toInt() == -1 -> {
                // Clears the presenter first so the audio and lag callbacks stop forwarding to it,
                // then removes the fragment only if one is set.
                liveRoomView.startTalkPresenter = null
                if (liveRoomView.startTalkFragment != null) {
                    liveRoomView.removeFragment(StartTalkFragment.TAG)
                    liveRoomView.startTalkFragment = null
                }
                liveRoomView.showMessage(error.message)
                return
            }
            error.code.toInt() == -2 -> {   // mobile network hint
                // The flag is set on the first occurrence even if the window lacks focus and no
                // dialog appears; every later -2 shows only the shorter hint message.
                if (!liveRoomView.mobileNetworkDialogShown) {
                    liveRoomView.mobileNetworkDialogShown = true
                    if (liveRoomView.hasWindowFocus()) {
                        MaterialDialog.Builder(liveRoomView.context).content(R.string.live_mobile_network_hint).positiveText(R.string.live_mobile_network_confirm).positiveColor(ContextCompat.getColor(liveRoomView.context, R.color.live_blue)).onPositive(DismissOnClickCallback).canceledOnTouchOutside(true).build().show()
                    }
                } else {
                    liveRoomView.showMessage(liveRoomView.context.getString(R.string.live_mobile_network_hint_less))
                }
                return
            }
            // intentionally ignored
            error.code.toInt() == -12 -> {
            }
            error.code.toInt() == -8 -> {
                if (!TextUtils.isEmpty(error.message)) {

                    liveRoomView.showMessage(error.message)
                }
                return
            }
            error.code.toInt() == -9 -> {
                if (!TextUtils.isEmpty(error.message)) {
                    liveRoomView.showMessage(error.message)
                }
                return
            }
            error.code.toInt() == -24 -> {
                // Posting to a main-looper Handler runs the runnable on the UI thread later,
                // whatever thread onError came from.
                val handler = Handler(Looper.getMainLooper())
                handler.post(ShowErrorFirstRunnable(this,error))
                return
            }
            // The range is inclusive, so codes 1000 and 2000 both take this branch.
            error.code.toInt() in 1000..2000 -> {
                val handler = Handler(Looper.getMainLooper())
                handler.post(ShowErrorSecondRunnable(this,error))
                return
            }
            else -> if (!TextUtils.isEmpty(error.message)) {
                liveRoomView.showMessage(error.message)
            }
        }
        return
    }

    override fun isUseTinyGroup(): Boolean {
        return liveRoomView.roomParam.isTinyTeam
    }

    /**
     * Timeout re-enters the room and Start shows a toast; every other switch type is ignored.
     */
    override fun onAVSwitchCallback(type: LPConstants.AVSwitchType) {
        when (type) {
            LPConstants.AVSwitchType.Timeout -> liveRoomView.doReEnterRoom()
            LPConstants.AVSwitchType.Start -> UIToastUtil.showToast(liveRoomView.context, "视频线路切换中...")
            else -> {
            }
        }
    }


    override fun getDetectResult(url: String?, ip: String?, onDetectResultCallBack: OnDetectResultCallBack?) {
        // With no businessListeners nothing is called, so the callback is never invoked.
        liveRoomView.businessListeners?.getDetectResult(url, ip, onDetectResultCallBack)
    }

    override fun showSwithRoomError() {
        liveRoomView.showNetError("", LPError(-7, "切班失败,请重试"))
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer) {
        if (liveRoomView.startTalkPresenter == null) {
            return
        }
        // Example: a buffer 30 ms after the last accepted one is dropped, one at 60 ms is
        // forwarded and resets the stamp; buffers without a backing array are always dropped.
        if (byteBuffer.hasArray() && System.currentTimeMillis() - liveRoomView.collectTime > 50) {
            liveRoomView.collectTime = System.currentTimeMillis()
            // array() hands over the whole backing array, regardless of the buffer's position and
            // limit.
            liveRoomView.startTalkPresenter!!.inputByteBuffer(byteBuffer.array())
        }
    }

    override fun onAudioRecordByteBuffer(byteBuffer: ByteBuffer, nRet: Int) {
        try {
            if (liveRoomView.startTalkPresenter == null) {
                return
            }
            // Unlike the other overload, this one also requires the view to be publishing a
            // stream.
            if (!liveRoomView.isPublishStream) {
                return
            }

            if (System.currentTimeMillis() - liveRoomView.collectTime > 50) {
                liveRoomView.collectTime = System.currentTimeMillis()
                // Copies the byte at each odd index: nRet = 8 yields 4 bytes from indices 1, 3, 5
                // and 7; nRet = 7 yields 3, leaving index 6 unused.
                val src = ByteArray(nRet / 2)
                var i = 0
                while (i < nRet / 2) {
                    src[i] = byteBuffer.get(2 * i + 1)
                    i++
                }
                liveRoomView.startTalkPresenter!!.inputByteBuffer(src)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onHttpDnsLookUp(hostName: String?): Array<String>? {
        return liveRoomView.businessListeners?.onHttpDnsLookUp(hostName)
    }


    override fun onPlayLag(times: Int) {
        if (liveRoomView.startTalkPresenter == null) {
            return
        }
        liveRoomView.startTalkPresenter!!.onPlayLag(times)
    }

    override fun getEmoji(): MutableList<LPExpressionModel> {
        // Converts each loader model field by field into an LPExpressionModel; a null loader
        // result yields a new empty list, never null.
        val loaderEmojis = EmojiLoader.getListEmoji(liveRoomView.roomParam.emotionClientType)
        if (loaderEmojis != null) {
            val list = ArrayList<LPExpressionModel>()
            loaderEmojis.indices.forEach {
                val e = LPExpressionModel()
                val model = loaderEmojis[it]
                e.key = model.key
                e.name = model.name
                e.url = model.url
                e.nameEn = model.nameEn
                e.text = model.text
                list.add(e)
            }
            return list
        }
        return ArrayList()
    }

    override fun getSession(): String? {
        return liveRoomView.session
    }

    override fun onRoomConnectStateChange(state: LPConstants.RoomConnectState) {
        liveRoomView.businessListeners?.onRoomConnectStateChange(state, LPHubbleManager.isReEnterRoom)
    }


    override fun FirstFrameCallBack() {
        liveRoomView.businessListeners?.onFirstFrameCallBack(liveRoomView.roomNumber, liveRoomView.subRoomNumber)
    }

    override fun getLessonId(): String {
        // Returns an empty string when the extra info or its lessonNumber is null.
        return if (liveRoomView.roomParam.lPExtraInfo == null || liveRoomView.roomParam.lPExtraInfo.lessonNumber == null) {
            ""
        } else {
            liveRoomView.roomParam.lPExtraInfo.lessonNumber
        }
    }

    override fun iframeReport(iframeLinkReportInfo: String) {
        liveRoomView.iframeLinkReportCallBack(iframeLinkReportInfo)
    }

    override fun getAppGroupId(): String? {
        return liveRoomView.roomParam.appGroupId
    }

    override fun onLiveTeacherStreamQuality(liveTeacherStreamQuality: LPConstants.PlayerNetworkQuality?) {
        // Only Bad quality shows a message; other values, including null, are ignored.
        when (liveTeacherStreamQuality) {
            LPConstants.PlayerNetworkQuality.Bad -> liveRoomView.showMessage("当前网络信号弱")
            else -> {
            }
        }
    }

    override fun getSendForbidTime(): Int = 6

    override fun isGsx(): Boolean = false

}
