package com.baijiahulian.live.ui.newlive

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.loading.LoadingFragment
import com.baijiahulian.live.ui.loading.LoadingPresenter
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.utils.LPFileLog
import com.zenberix.livecore.wrapper.LPPlayerType

class LiveRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLiveRoomView(context, attrs, defStyleAttr) {

    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null
    private lateinit var errorFl: FrameLayout
    private var isInMultiWindowMode = false
    private lateinit var newLogView: ConstraintLayout
    private lateinit var pptloading: ConstraintLayout
    lateinit var remoteFl: FrameLayout
    private var timeCountView: TimeCountDownView? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A portrait view, outside multi-window mode on N+, has its sides swapped so the layout is
        // always computed as landscape. For example, 1080x1920 becomes computeLayoutParams(1920,
        // 1080). The context must be an Activity or the cast throws.
        if (w < h && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !((context) as Activity).isInMultiWindowMode) {
            LPFileLog.d(LiveRoomView::class.java, "w < h w =" + w + " h = " + h);
            computeLayoutParams(h, w)
        } else {
            LPFileLog.d(LiveRoomView::class.java, "w >= h w =" + w + " h = " + h);
            computeLayoutParams(w, h)
        }
        // Posted so the player picks up the new params after this layout pass. Nothing happens
        // while liveRoom is null.
        post {
            liveRoom?.let { room ->
                room.player?.setLayoutParams(layoutParamsLeft, layoutParamsRight)
                room.player?.onSizeChanged(room.teacherUser?.userId)
            }
        }
    }

    /**
     * 设置播放器view
     * @param view 播放器view
     */
    override fun setRemoteView(view: View) {
        // Same swap as onSizeChanged, but from measured sizes. Before the first measure both are
        // 0, so (0, 0) is used.
        if (remoteFl.measuredWidth < remoteFl.measuredHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !(context as Activity).isInMultiWindowMode) {
            computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }
        // Keeps at most one player view in remoteFl.
        remoteFl.removeAllViews()
        when (liveRoom?.roomEngineType) {
            // These engines fill the frame and get the computed params themselves. AV and VOD
            // instead get them applied as margins on the view.
            LPPlayerType.XStream_SDK, LPPlayerType.TRTC_SDK -> {
                remoteFl.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                liveRoom!!.player.setLayoutParams(layoutParamsLeft, layoutParamsRight)
            }
            LPPlayerType.AV_SDK, LPPlayerType.VOD_SDK -> {
                val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                layoutParams.setMargins(layoutParamsLeft!!.leftMargin, layoutParamsLeft!!.topMargin, layoutParamsRight!!.rightMargin, layoutParamsLeft!!.bottomMargin)
                remoteFl.addView(view, layoutParams)
            }
            else -> {
            }
        }
    }

    /**
     * 开启加载页
     */
    override fun showLoading(roomId: Long, sign: String, partnerId: String?, enterUser: LiveSDKWithUI.LiveRoomUserModel) {
        val loadingFragment = LoadingFragment()
        val loadingPresenter = LoadingPresenter(loadingFragment, roomId, sign, partnerId, enterUser)
        loadingPresenter.setRouter(this)
        loadingFragment.setPresenter(loadingPresenter)
        addFragment(loadingFragment, R.id.live_view_loading_fl, LoadingFragment.TAG)
        // A skin package logo takes precedence over the flavor default.
        if (roomParam.skinPackage != null && roomParam.skinPackage!!["live_new_logo"] != null) {
            newLogView.findViewById<ImageView>(R.id.view_xs_logo).setImageResource(roomParam.skinPackage!!["live_new_logo"]!!)
        } else {
            newLogView.findViewById<ImageView>(R.id.view_xs_logo).setImageResource(ResFlavorManager.getLiveVideoLogo())
        }
    }

    /**
     * 关闭加载页
     */
    override fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel) {
        if (liveRoom!!.teacherUser == null) {
            pptloading.visibility = GONE
            VdsAgent.onSetViewVisibility(pptloading, View.GONE)
        } else {
            // With a RightTop first frame, pptloading stays visible.
            if (lpVideoSizeModel.firstFrameType != LPConstants.FirstFrameType.RightTop) {
                pptloading.visibility = GONE
                VdsAgent.onSetViewVisibility(pptloading, View.GONE)
            }
        }
        // Without the loading fragment, only pptloading is updated, so repeat calls skip the rest.
        findFragment(LoadingFragment.TAG) ?: return
        removeFragment(LoadingFragment.TAG)
        businessListeners?.onLoadingDismiss()
        errorFl.visibility = GONE
        VdsAgent.onSetViewVisibility(errorFl, View.GONE)
        if (liveRoom!!.teacherUser == null) {
            showMessage("老师不在教室")
        }
    }

    private var doubleTeacherStreamForXS = true

    /**
     * 老师进出教室回调
     */
    override fun teacherInOrOut(isIn: Boolean) {
        // Status 1 means in and 2 means out. It is only sent while the countdown is visible.
        // timeCountView must already be set.
        if (timeCountView!!.visibility == View.VISIBLE) {
            if (isIn) {
                timeCountView!!.setTeacherStatus(1)
            } else {
                timeCountView!!.setTeacherStatus(2)
            }
        }

        // A teacher leaving always leaves the flag true.
        if (!isIn) {
            if (!doubleTeacherStreamForXS) {
                doubleTeacherStreamForXS = true
            }
        }
    }

    override fun getEmojiMap(): Map<String, LiveSDKWithUI.Sticker>? {
        return emojiMap
    }
}
