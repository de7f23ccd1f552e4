/*
 * Shows a tappable link-mic control whose icon, waiting animation and two text lines follow the
 * current link state, and turns taps into requests on a shared view model. `onStartLinkMic` must
 * run first: it fetches the activity-scoped view model, and until then every `mLinkViewModel?.`
 * call does nothing. Each state change goes through `setLinkStatus`, which stores the state,
 * clears pending delayed steps on both main-thread handlers and redraws through `notifyView`.
 * Delayed steps (the wave animation, the reveal after a successful link) run only if
 * `checkSafeAction` still passes. Taps are debounced, then handled by state: raise hand, toggle
 * camera, cancel, or hand off to the control panel callback.
 */
package com.baijiahulian.live.ui.flow.module.linkmic

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.flow.business.view.FlowConstant
import com.baijiahulian.live.ui.flow.util.ext.toastCenter
import com.baijiahulian.live.ui.flow.utils.ext.getDp
import com.valravia.android.zenberix.common.support.tracker.LiveLog
import com.valravia.android.zenberix.common.support.tracker.Tracker4Flow
import com.valravia.android.zenberix_basesdk.svga.Svga
import com.bumptech.glide.Glide
import com.opensource.svgaplayer.SVGAImageView
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.wrapper.LPRecorder

import kotlin.math.abs

class FlowLinkMicHandleLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Log tag for every `LiveLog.record` entry written by this view.
         */
        const val TAG = "Link_Mic_Tag"
    }

    // 浮层点击
    private var mControlPanelCallback: (() -> Unit)? = null

    // 通知Camera开关
    private var mChangeCameraOnCallback: ((on: Boolean) -> Unit)? = null

    // 连麦ViewModel,包括获取当前开摄像头，更改状态时的提示
    private var mLinkViewModel: FlowLinkMicViewModel? = null

    // CDN模式下，上麦、下麦的toast提示观察者
    private val mCDNTipObserver: Observer<String> = Observer<String> { msg ->
        context.toastCenter(msg)
    }

    // 连麦相关控件
    private val mHandleIV: AppCompatImageView
    /**
     * Shows the SVGA waiting animation, only in WAIT_LINK; the other states hide it.
     */
    private val mHandleSvgIV: SVGAImageView
    private val mHandleMidTV: TextView
    private val mHandleBottomTV: TextView

    // 连麦状态
    private var mLinkStatus: LinkMicStatus? = null

    // 摄像头开关状态
    private var isFlowCameraOn: Boolean = true

    // 连麦UI动效用
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    // 挥手动效用
    private val mHandWareHandler: Handler = Handler(Looper.getMainLooper())

    // 防止快速点击
    private var mLastClickTime: Long = 0

    /**
     * Inflates the layout into this view, so the `findViewById` lookups below read children of
     * this layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_flow_link_mic_handle, this)
        gravity = Gravity.CENTER
        orientation = LinearLayout.VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mHandleIV = findViewById(R.id.handle_iv)
        mHandleSvgIV = findViewById(R.id.handle_svg_iv)
        mHandleMidTV = findViewById(R.id.handle_mid_tv)
        mHandleBottomTV = findViewById(R.id.handle_bottom_tv)

        // 状态点击事件
        this.setOnClickListener {
            val currentTime: Long = SystemClock.uptimeMillis()
            // Rejected taps also refresh the timestamp, so a stream of quick taps stays blocked.
            // With window D, taps at t, t+0.5D and t+D all count from the previous tap, so the
            // second and third are both dropped.
            if (abs(mLastClickTime - currentTime) < FlowConstant.FLOW_LINK_QUICK_CLICK_HANDLE_DURATION) {
                // 防快速双击
                mLastClickTime = currentTime
                return@setOnClickListener
            }
            mLastClickTime = currentTime

            when (mLinkStatus) {
                // 举手
                LinkMicStatus.WAIT_HAND -> {
                    // CDN线路下无法举手
                    if (mLinkViewModel?.isCDN() == true) {
                        context.toastCenter("线路繁忙，请退出教室后重进再试")
                        return@setOnClickListener
                    }

                    mLinkViewModel?.requestMicroll()
                    Tracker4Flow.reportHandWare(linkState = mLinkViewModel?.linkType?.type)
                    LiveLog.record(TAG, "requestMicroll")
                }
                // 连麦成功
                LinkMicStatus.LINK_SUCCESS -> {
                    // The camera icon appears only after the success delay in `notifyView`, so
                    // taps before that reveal, or on a voice link, do nothing.
                    if (mHandleIV.visibility != View.VISIBLE) {
                        return@setOnClickListener
                    } else if (mLinkViewModel?.linkType != LPConstants.MicrollType.Video) {
                        return@setOnClickListener
                    }
                    val recorder: LPRecorder? = mLinkViewModel?.recorder
                    if (recorder != null) {
                        // The new value is the opposite of whether the recorder has video
                        // attached, not a flip of the cached flag, so it follows the real
                        // recorder. Attaching or detaching the camera is left to the callback.
                        isFlowCameraOn = !recorder.isVideoAttached

                        changeCameraIcon()
                        mChangeCameraOnCallback?.invoke(isFlowCameraOn)
                    }
                    LiveLog.record(TAG, "changeCamera-$isFlowCameraOn")
                }
                // 取消
                LinkMicStatus.LINK_IN_HANDING -> {
                    // The state drops back to WAIT_HAND right away, without waiting for any
                    // confirmation of the cancel.
                    mLinkViewModel?.requestMicrollApplyCancel()
                    setLinkStatus(LinkMicStatus.WAIT_HAND)
                    Tracker4Flow.reportCancelHandWare(linkState = mLinkViewModel?.linkType?.type)
                    LiveLog.record(TAG, "requestMicrollApplyCancel")
                }
                else -> {
                    // Covers WAIT_LINK, any other state and a null state before `onStartLinkMic`.
                    mControlPanelCallback?.invoke()
                }
            }
        }
    }

    fun onStartLinkMic() {
        // The cast throws unless the host is a `FragmentActivity`. Because the view model is
        // scoped to the activity, other views in that activity get the same instance.
        mLinkViewModel = ViewModelProviders.of(context as FragmentActivity).get(FlowLinkMicViewModel::class.java)
        setLinkStatus(LinkMicStatus.WAIT_HAND)
    }

    fun setLinkStatus(status: LinkMicStatus) {
        mLinkStatus = status

        // 观察CDN模式下，上麦、下麦的toast提示
        mLinkViewModel?.mCDNTipLiveData?.observe(context as FragmentActivity, mCDNTipObserver)
        // Drops any pending wave or success reveal from the previous state, so a late callback
        // cannot overwrite the new UI.
        mHandler.removeCallbacksAndMessages(null)
        mHandWareHandler.removeCallbacksAndMessages(null)
        notifyView()
    }

    fun getLinkStatus(): LinkMicStatus? {
        return mLinkStatus
    }


    /**
     * 等待连麦ui展示
     */
    fun setCountInLine(count: Int) {
        // Queue counts are ignored once the link has succeeded.
        if (mLinkStatus == LinkMicStatus.WAIT_LINK
                || mLinkStatus == LinkMicStatus.WAIT_HAND
                || mLinkStatus == LinkMicStatus.LINK_IN_HANDING) {

            // INVISIBLE keeps the line's space, so the layout does not jump when the count reaches
            // 0.
            mHandleBottomTV.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
            // For example, 120 shows the fixed max string, while 5 is formatted into the wait
            // string.
            if (count > 99) {
                mHandleBottomTV.text = context.getString(R.string.flow_link_mic_wait_link_max)
            } else {
                val txt = context.getString(R.string.flow_link_mic_wait_link)
                mHandleBottomTV.text = String.format(txt, count)
            }
        }
    }

    /**
     * 改变tag的摄像头状态
     */
    fun setCameraStatus(cameraOn: Boolean) {
        // Outside a successful video link the cached flag is left alone, so `notifyView` sets it
        // fresh on success.
        if (mLinkStatus == LinkMicStatus.LINK_SUCCESS && mLinkViewModel?.linkType == LPConstants.MicrollType.Video) {
            isFlowCameraOn = cameraOn
            changeCameraIcon()
        }
    }

    private fun notifyView() {
        when (mLinkStatus) {
            LinkMicStatus.WAIT_HAND -> {
                // 举手
                mHandleSvgIV.visibility = View.GONE
                mHandleIV.visibility = View.VISIBLE

                // The delay flag is one-shot: when it is true, or null because there is no view
                // model, the wave starts 300 ms later and the flag is cleared.
                if (mLinkViewModel?.isHandWareDelay == false) {
                    playHandWare()
                } else {
                    // 重置延时标记
                    mLinkViewModel?.isHandWareDelay = false

                    // 延时300ms后播放挥手
                    mHandWareHandler.postDelayed({
                        // The state is checked again, because the view may have left WAIT_HAND
                        // while the delay was pending.
                        if (checkSafeAction() && mLinkStatus == LinkMicStatus.WAIT_HAND) {
                            playHandWare()
                        }
                    }, 300)
                }

                mHandleMidTV.text = getTypeName()
                mHandleMidTV.setTextColor(ContextCompat.getColor(context, R.color.base_white))

                mHandleBottomTV.visibility = View.VISIBLE
                mHandleBottomTV.text = ""
            }
            LinkMicStatus.WAIT_LINK -> {
                // 等待连麦
                mHandleSvgIV.visibility = View.VISIBLE
                mHandleIV.visibility = View.GONE
                // Loads the waiting animation from the app assets into the SVGA view.
                Svga.get(context)
                        .loadWithAssets("flow_link_waiting.svga")
                        .into(mHandleSvgIV)
                mHandleMidTV.text = getTypeName()
                mHandleMidTV.setTextColor(ContextCompat.getColor(context, R.color.base_white))

                mHandleBottomTV.visibility = View.VISIBLE
                mHandleBottomTV.text = ""
            }
            LinkMicStatus.LINK_IN_HANDING -> {
                // 等待处理
                mHandleSvgIV.visibility = View.GONE
                mHandleIV.visibility = View.VISIBLE

                // The cancel icon uses a 32 size with a 10 top margin, unlike the 42 size with no
                // margin used for the wave.
                changeViewSize(mHandleIV, getDp(32))
                changeHandlerTopMargin(getDp(10))
                mHandleIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.flow_link_mic_hand_cancel))

                mHandleMidTV.text = context.getString(R.string.flow_link_mic_hand_cancel)
                mHandleMidTV.setTextColor(ContextCompat.getColor(context, R.color.base_white))

                mHandleBottomTV.visibility = View.VISIBLE
                mHandleBottomTV.text = ""
            }
            LinkMicStatus.LINK_SUCCESS -> {
                mHandleSvgIV.visibility = View.GONE
                mHandleIV.visibility = View.GONE

                mHandleMidTV.text = context.getString(R.string.flow_link_mic_success)
                mHandleMidTV.setTextColor(ContextCompat.getColor(context, R.color.base_white))

                mHandleBottomTV.visibility = View.GONE

                // A video link starts with the camera treated as on; a voice link starts with it
                // off.
                isFlowCameraOn = mLinkViewModel?.linkType == LPConstants.MicrollType.Video
                // After the success animation time, a video link shows the camera icon at size 28
                // and a voice link swaps in the audio success text. The text is then dimmed in
                // both cases.
                mHandler.postDelayed({
                    if (checkSafeAction()) {
                        if (mLinkViewModel?.linkType == LPConstants.MicrollType.Video) {
                            mHandleIV.visibility = View.VISIBLE
                            changeViewSize(mHandleIV, getDp(28))
                            changeHandlerTopMargin(getDp(10))
                            changeCameraIcon()
                        } else {
                            mHandleMidTV.text = context.getString(R.string.flow_link_audio_success)
                        }
                        mHandleMidTV.setTextColor(ContextCompat.getColor(context, R.color.flow_white_19))
                    }
                }, FlowConstant.FLOW_LINK_SUCCESS_ANIM_DURATION)
            }
            else -> {
            }
        }
    }


    /**
     * 播放挥手
     */
    private fun playHandWare() {
        // The one-shot frame animation plays first. For example, three frames of 100 ms sum to 300
        // ms, after which the GIF wave is loaded into the same view.
        changeViewSize(mHandleIV, getDp(42))
        changeHandlerTopMargin(getDp(0))

        mHandleIV.setImageResource(R.drawable.anim_list_flow_hand_ware)
        val drawable: Drawable? = mHandleIV.drawable
        // If the resource is not an `AnimationDrawable`, nothing is started and no GIF is
        // scheduled.
        if (drawable is AnimationDrawable) {
            val frameDrawable: AnimationDrawable = drawable
            frameDrawable.start()

            var duration: Long = 0
            for (x: Int in 0 until frameDrawable.numberOfFrames) {
                duration += frameDrawable.getDuration(x)
            }
            mHandWareHandler.postDelayed({
                if (checkSafeAction()) {
                    Glide.with(context).asGif()
                            .load(R.drawable.flow_link_mic_hand_wave_2)
                            .into(mHandleIV)
                }
            }, duration)
        }
    }

    /**
     * The value is written to `topMargin` as given. Parents that do not use `LinearLayout` params
     * are skipped.
     */
    private fun changeHandlerTopMargin(topMarginDp: Int) {
        val params: ViewGroup.LayoutParams? = mHandleIV.layoutParams
        if (params is LinearLayout.LayoutParams) {
            params.topMargin = topMarginDp
            mHandleIV.layoutParams = params
        }
    }

    /**
     * Reassigning the params object makes the view apply the new size in the next layout pass.
     */
    private fun changeViewSize(targetView: View, width: Int, height: Int) {
        var params: ViewGroup.LayoutParams = targetView.layoutParams
        params.width = width
        params.height = height

        targetView.layoutParams = params
    }

    private fun changeViewSize(targetView: View, size: Int) {
        changeViewSize(targetView, size, size)
    }


    /**
     * Stops a running frame animation before clearing the image, so the last frame is not left on
     * screen.
     */
    fun clearHandWare() {
        var drawable = mHandleIV.drawable
        if (drawable is AnimationDrawable) {
            if (drawable.isRunning) {
                drawable.stop()
            }
        }
        mHandleIV.setImageDrawable(null)
    }

    /**
     * Pending wave steps are dropped along with the animation, so no GIF load runs after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearHandWare()
        mHandWareHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Reads only `isFlowCameraOn`, so callers set that flag before calling.
     */
    private fun changeCameraIcon() {
        // 根据摄像头开关切换图标和文案
        mHandleIV.setImageDrawable(ContextCompat.getDrawable(context, if (isFlowCameraOn) R.drawable.flow_link_mic_camera_on else R.drawable.flow_link_mic_camera_off))
        mHandleMidTV.text = context.getString(if (isFlowCameraOn) R.string.flow_link_camera_on else R.string.flow_link_camera_off)
    }

    fun setControlPanelCallback(callback: (() -> Unit)?) {
        mControlPanelCallback = callback
    }

    fun setChangeCameraOnCallback(callback: (Boolean) -> Unit) {
        mChangeCameraOnCallback = callback
    }

    /**
     * Returns an empty label for any other link type, or when the view model has not been fetched
     * yet.
     */
    private fun getTypeName(): String {
        return when (mLinkViewModel?.linkType) {
            LPConstants.MicrollType.Video -> {
                "视频连麦"
            }
            LPConstants.MicrollType.Voice -> {
                "语音连麦"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Returns false when the context is not an Activity, below API 17, or once the activity is
     * finishing or destroyed. In those cases every delayed UI step is skipped.
     */
    private fun checkSafeAction(): Boolean {
        if (context is Activity) {
            val activity: Activity = context as Activity
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && !activity.isFinishing
                    && !activity.isDestroyed
        } else {
            return false
        }
    }
}
