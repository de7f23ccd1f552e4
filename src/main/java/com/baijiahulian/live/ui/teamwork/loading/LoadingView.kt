/*
 * Shows the live-room loading screen and reports launch progress through LPLaunchListener
 * callbacks. Each callback message is appended to a log text, and progress items in a container
 * become fully opaque as matching steps finish. Once the room is initialised, the view subscribes
 * to the room's launch-step stream; step "12" starts a one-shot timer. When that timer fires, it
 * reports a pull-stream failure if "firstFrame" has not executed, then shows a tip for switching
 * the downlink type. Tapping the tip flips the player between TCP and UDP and restarts the timer,
 * and release stops the animations and disposes both subscriptions.
 */
package com.baijiahulian.live.ui.teamwork.loading

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.teamwork.base.BaseView
import com.valravia.android.zenberix_basesdk.util.RxUtils
import com.valravia.android.zenberix_basesdk.util.SVGALoader
import com.opensource.svgaplayer.SVGAImageView
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.context.LPError
import com.zenberix.livecore.context.LiveRoom
import com.zenberix.livecore.launch.LPLaunchListener
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy
import com.zenberix.livecore.models.LPIpAddress
import com.zenberix.livecore.wrapper.model.LPAVMediaModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoadingView : BaseView, LPLaunchListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private lateinit var loadingLogTv: TextView
    private lateinit var loadingLogo: LinearLayout
    private lateinit var loadingGrassIV: SVGAImageView
    private lateinit var loadingBackIv: AppCompatImageView
    private lateinit var loadingProcessContainer: LinearLayout
    private lateinit var loadingSwitchTipTv: TextView

    /**
     * Holds every log line for the life of the view and is never cleared, so each new line
     * rewrites the whole history into loadingLogTv.
     */
    private val logBuilder = StringBuilder("")
    private lateinit var frameAnimatorIV: AppCompatImageView

    /**
     * Handle of the pending switch-tip countdown; startReConnectTimer replaces it and release
     * disposes it.
     */
    private var switchTimerDisposable: Disposable? = null
    private var launchStepDisposable: Disposable? = null
    /**
     * Delay in seconds before the switch tip appears, used both after launch step "12" and after
     * each manual switch.
     */
    private val SWITCH_PERIOD = 12L
    var backListener: (() -> Unit)? = null
    var errorListener: ((LPError) -> Unit)? = null
    var launchSuccessListener: (() -> Unit)? = null
    var switchDownLinkTypeListener: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.layout_avatar_live_room_loading
    override fun initViews() {
        loadingLogTv = findViewById<TextView>(R.id.avatar_live_room_loading_log)
        loadingLogo = findViewById(R.id.avatar_live_room_loading_logo)
        loadingGrassIV = findViewById(R.id.avatar_live_room_loading_grass)
        loadingBackIv = findViewById(R.id.avatar_live_room_loading_exit)
        loadingProcessContainer = findViewById(R.id.avatar_live_room_loading_process_container)
        loadingSwitchTipTv = findViewById(R.id.avatar_live_room_loading_switch_tip)
        frameAnimatorIV = findViewById(R.id.avatar_live_room_loading_tutu)
        frameAnimatorIV.setImageResource(R.drawable.animator_avatar_loading_tutu)
        // A long press on the animation makes the log text visible, and nothing in this class
        // hides it again.
        frameAnimatorIV.setOnLongClickListener {
            loadingLogTv.visibility = View.VISIBLE
            true
        }
        loadingSwitchTipTv.setOnClickListener {
            //UDP -> TCP, TCP -> UDP
            switchDownLinkType()
            loadingSwitchTipTv.visibility = View.GONE
        }
        (frameAnimatorIV.drawable as AnimationDrawable).start()

        loadingBackIv.setOnClickListener {
            backListener?.invoke()
        }

        SVGALoader.getInstance().loadSVGA(context, resources.getString(R.string.avatar_live_room_loading_grass), loadingGrassIV)
    }

    /**
     * The subscription waits until here because subscribe reads liveRoom, which may be null
     * earlier.
     */
    override fun onLiveRoomInit() {
        subscribe()
    }

    override fun release() {
        loadingGrassIV.stopAnimation()
        (frameAnimatorIV.drawable as AnimationDrawable).stop()
        RxUtils.unSubscribe(switchTimerDisposable)
        RxUtils.unSubscribe(launchStepDisposable)
        switchTimerDisposable = null
        launchStepDisposable = null
    }

    fun subscribe() {
        // Disposing the previous subscription first means repeated calls never stack observers; if
        // liveRoom or its stream is null, the handle becomes null and nothing is observed.
        RxUtils.unSubscribe(launchStepDisposable)
        launchStepDisposable = liveRoom?.observableOfLaunchSteps?.subscribe {
            when (it) {
                "12" -> startReConnectTimer(SWITCH_PERIOD)
                else -> {
                }
            }
        }
    }

    private fun startReConnectTimer(period: Long) {
        // Cancels any running countdown so at most one switch timer exists at a time.
        if (null != switchTimerDisposable && !switchTimerDisposable!!.isDisposed) {
            RxUtils.unSubscribe(switchTimerDisposable)
            switchTimerDisposable = null
        }
        // interval combined with take(1) emits exactly once, period seconds after subscription
        // (for example 12 s), and delivers on the main thread so the view can be touched.
        switchTimerDisposable = Observable.interval(period, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe {
                    // These defaults are what gets reported when the lookup below fails or finds
                    // no stream.
                    var streamId = ""
                    var userStream: LPAVMediaModel? = null
                    var linkType: LPConstants.LPLinkType? = null
                    try {
                        // If the teacher or room is null, this yields the string "null", toInt
                        // then throws, and the catch below handles it.
                        val teacherId = liveRoom?.teacherUser?.userId.toString()
                        userStream = liveRoom?.player?.chmUserStream?.get(teacherId.toInt())
                        if (null != userStream) {
                            linkType = userStream.userLinkType
                            streamId = LPIpAddress(userStream.userIpAddr, userStream.userPort).all
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Because this is in finally, the tip shows even when the lookup threw;
                        // the failure event is only sent while the "firstFrame" task has not
                        // executed.
                        if(!LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")) {
                            liveRoom?.hubbleManager?.pullStreamFailedEvent(streamId, linkType)
                        }
                        showSwitchDownLink()
                    }
                }
    }

    fun setTechSupportVisibility(shouldShow: Boolean) {
        if (shouldShow) {
            loadingLogo.visibility = View.VISIBLE
        } else {
            loadingLogo.visibility = View.GONE
        }
    }

    /**
     * Each entry is both a substring searched for in finish messages and a view tag in
     * loadingProcessContainer; the same tag with the suffix appended marks a second view to light
     * up.
     */
    private val tagList = arrayOf("检测网络", "获取课程信息", "正在连接老师音视频")

    private fun showLoadingLogTv(log: String?) {
        logBuilder.append(log).append("\n")
        loadingLogTv.text = logBuilder.toString()
    }

    /**
     * The message is logged with the failure suffix, and the error reaches errorListener only when
     * it is non-null.
     */
    override fun onLaunchError(error: LPError?, msg: String?) {
        msg?.let {
            showLoadingLogTv(it + this.context.getString(R.string.live_loading_log_failed))
        }
        error?.let { errorListener?.invoke(it) }
    }

    override fun onLaunchSuccess(liveRoom: LiveRoom?, msg: String?) {
        msg?.let {
            showLoadingLogTv(it + this.context.getString(R.string.live_loading_log_success))
        }
        showLoadingLogTv("正在连接老师音视频...")
        //将除了最后一个item以外的item透明度都置为100%
        for (j in 0..(loadingProcessContainer.childCount - 2)) {
            loadingProcessContainer.getChildAt(j).alpha = 1.0f
        }
        launchSuccessListener?.invoke()
    }

    private fun resetChildrenAlpha() {
        for (j in 0..(loadingProcessContainer.childCount - 1)) {
            loadingProcessContainer.getChildAt(j).alpha = 0.5f
        }
    }

    override fun onLaunchSteps(step: Int, totalStep: Int, msg: String?) {

    }

    override fun onItemStart(msg: String?) {
        showLoadingLogTv(msg)
    }

    /**
     * Progress alpha is updated only when the message is non-null; the matching is done against
     * the log line including its success suffix.
     */
    override fun onItemFinish(msg: String?) {
        msg?.let {
            val log = "$it${this.context.getString(R.string.live_loading_log_success)}"
            showLoadingLogTv(log)
            setProcessAlpha(log)
        }
    }

    override fun onReconnectTimes(msg: String?, reconnectTimes: Int) {
        msg?.let {
            showLoadingLogTv(it + this.context.getString(R.string.live_loading_log_reconnect))
        }
    }

    /**
     * The return exits setProcessAlpha from inside the inline forEach, so only the first tag found
     * in msg is applied; a message with no tag changes nothing.
     */
    private fun setProcessAlpha(msg: String) {
        tagList.forEach {
            if (msg.contains(it)) {
                loadingProcessContainer.findViewWithTag<View>(it)?.alpha = 1.0f
                loadingProcessContainer.findViewWithTag<View>("${it}下一步")?.alpha = 1.0f
                return

            }
        }
    }

    private fun showSwitchDownLink() {
        loadingSwitchTipTv.visibility = View.VISIBLE
        val content = resources.getString(R.string.live_loading_switch_tip)
        val spanContent = SpannableStringBuilder(content)
        // The red colour covers characters from index 9 to the end of the tip text.
        spanContent.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.live_red_text)),
                9,
                content.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        loadingSwitchTipTv.text = spanContent
    }

    private fun switchDownLinkType() {
        // If the type is UDP or null it becomes TCP; with a null player neither assignment
        // happens.
        if (liveRoom?.player?.linkType == LPConstants.LPLinkType.TCP) {
            liveRoom?.player?.linkType = LPConstants.LPLinkType.UDP
        } else {
            liveRoom?.player?.linkType = LPConstants.LPLinkType.TCP
        }
        // The listener fires only when a player exists.
        liveRoom?.player?.let { switchDownLinkTypeListener?.invoke() }
        // Restarting the countdown makes the tip return after another SWITCH_PERIOD seconds unless
        // release disposes the timer first.
        startReConnectTimer(SWITCH_PERIOD)
    }

    override fun setVisibility(visibility: Int) {
        // Only GONE dims all progress items back to 0.5; INVISIBLE keeps their current alpha.
        if (visibility == View.GONE) {
            resetChildrenAlpha()
        }
        super.setVisibility(visibility)
    }
}
