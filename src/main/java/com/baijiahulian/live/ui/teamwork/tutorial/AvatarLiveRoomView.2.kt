package com.baijiahulian.live.ui.teamwork.tutorial

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.baijiahulian.live.ui.LiveSDKWithUI
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingFragment
import com.baijiahulian.live.ui.teamwork.tutorial.loading.AvatarLoadingPresenter
import com.valravia.android.zenberix_basesdk.flavor.ResFlavorManager
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil

class AvatarLiveRoomView : AvatarBaseLiveRoomView, LifecycleObserver{

    internal lateinit var remoteFl: FrameLayout
    private lateinit var interactFl: FrameLayout
    private lateinit var errorFl: FrameLayout
    private lateinit var interactFLParams: ConstraintLayout.LayoutParams

    private var isInMultiWindowMode: Boolean = false

    private lateinit var pptloading: ConstraintLayout
    private var timeCountView: TimeCountDownView? = null

    private var leftWaitingView: TextView? = null
    private var rightWaitingView: ConstraintLayout? = null

    override lateinit var newLogView: ConstraintLayout

    private fun computeLayoutParams(w: Int, h: Int) {
        if (this.liveRoom?.roomEngineType == LPPlayerType.XStream_SDK) {
            val preLayoutParamsModel =
                    ComputeLayoutUtil.computeMultiStreamLayoutParams(w, h, this.getContext())
            layoutParamsLeft = preLayoutParamsModel.layoutParamsLeft
            layoutParamsRight = preLayoutParamsModel.layoutParamsRight
        } else {
            val preLayoutParamsModel =
                    ComputeLayoutUtil.computeLayoutParams(w, h, this.getContext())
            layoutParamsLeft = preLayoutParamsModel.layoutParamsLeft
            layoutParamsRight = preLayoutParamsModel.layoutParamsRight
        }
        // Both waiting views must already be set. Fresh LayoutParams objects are assigned so the
        // views take the new sizes. The right view copies only its width, and the left view copies
        // width and left/top margins.
        val oldRightParms = rightWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val newRightParms = ConstraintLayout.LayoutParams(oldRightParms)
        newRightParms.width = layoutParamsRight!!.width

        val oldLeftParms = leftWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val newLeftParms = ConstraintLayout.LayoutParams(oldLeftParms)
        newLeftParms.width = layoutParamsLeft!!.width
        newLeftParms.leftMargin = layoutParamsLeft!!.leftMargin
        newLeftParms.topMargin = layoutParamsLeft!!.topMargin
        leftWaitingView!!.layoutParams = newLeftParms
        rightWaitingView!!.layoutParams = newRightParms

        adjustInteract(w, h)

        timeCountView?.resetLayoutParams(layoutParamsLeft)
    }

    /**
     * Needs a non-null liveRoom and the layoutParamsLeft/Right just computed by
     * computeLayoutParams.
     */
    private fun adjustInteract(w: Int, h: Int) {
        interactFLParams = interactFl.layoutParams as ConstraintLayout.LayoutParams
        interactFLParams.width = layoutParamsRight!!.width
        if (liveRoom!!.roomEngineType == LPPlayerType.XStream_SDK) {
            // Interact area sits right under the right video. For example, h = 1080, right height
            // 300 and top margin 0 give height 780 and top margin 300.
            interactFLParams.height = h - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin,
                    layoutParamsRight!!.height + layoutParamsRight!!.topMargin,
                    layoutParamsRight!!.rightMargin,
                    0)
        } else {
            // Other engines end the interact area level with the left video's bottom. For example,
            // left height 1000 and right height 300 give height 700.
            interactFLParams.height = layoutParamsLeft!!.height - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin,
                    layoutParamsRight!!.height + layoutParamsRight!!.topMargin,
                    layoutParamsRight!!.rightMargin,
                    layoutParamsLeft!!.bottomMargin)
        }
        interactFl.layoutParams = interactFLParams
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (liveRoomIsInit()) {
            if (liveRoom != null) {
                // Portrait outside multi-window mode: lay out with swapped dimensions
                if (w >= h || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                        || (context as Activity).isInMultiWindowMode) {
                    computeLayoutParams(w, h)
                } else {
                    computeLayoutParams(h, w)
                }
            }
            // Posting hands the new layout params to the player after the current layout pass, and
            // reads liveRoom again when the post runs.
            this.post {
                liveRoom?.let {
                    it.player?.setLayoutParams(layoutParamsLeft, layoutParamsRight)
                    it.player?.onSizeChanged(it.getTeacherUser()?.userId)
                }
            }
        }
    }

    override fun setRemoteView(view: View) {
        val w = remoteFl.measuredWidth
        val h = remoteFl.measuredHeight
        // Same swap rule as onSizeChanged, here applied to the measured size of remoteFl.
        if (w < h && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !(context as Activity).isInMultiWindowMode) {
            computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
        } else {
            computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }
        // Clearing first keeps at most one remote view in remoteFl. An engine type other than
        // XStream_SDK or AV_SDK leaves it empty.
        remoteFl.removeAllViews()
        if (liveRoom!!.roomEngineType == LPPlayerType.XStream_SDK) {
            remoteFl.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            liveRoom!!.player.setLayoutParams(layoutParamsLeft, layoutParamsRight)
        } else if (liveRoom!!.roomEngineType === LPPlayerType.AV_SDK) {
            // AV_SDK view spans the left video's left, top and bottom margins and the right
            // video's right margin.
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layoutParams.setMargins(layoutParamsLeft!!.leftMargin, layoutParamsLeft!!.topMargin,
                    layoutParamsRight!!.rightMargin, layoutParamsLeft!!.bottomMargin)
            remoteFl.addView(view, layoutParams)
        }
    }

    override fun showLoading(roomId: Long, sign: String, partnerId: String?,
                             enterUser: LiveSDKWithUI.LiveRoomUserModel) {
        val loadingFragment = AvatarLoadingFragment()
        val presenter = AvatarLoadingPresenter(loadingFragment, roomId,
                sign, partnerId, enterUser)
        presenter.setRouter(this)
        loadingFragment.setPresenter(presenter)
        addFragment(loadingFragment, R.id.live_view_loading_fl, AvatarLoadingFragment.TAG)

        roomParam.skinPackage?.let{pakage->
            pakage.get("live_new_logo")?.let {
                val xsicon=newLogView.findViewById<View>(R.id.view_xs_logo) as ImageView
                xsicon.setImageResource(it)
                // This return leaves showLoading itself, not just the lambda, so a skin logo
                // replaces the default logo set below.
                return
            }
        }
        val xsicon=newLogView.findViewById<View>(R.id.view_xs_logo) as ImageView
        xsicon.setImageResource(ResFlavorManager.getLiveVideoLogo())
    }

    override fun dismissLoading(lpVideoSizeModel: LPVideoSizeModel) {
        if (liveRoom!!.teacherUser == null) {
            pptloading.visibility = View.GONE
        } else {
            // With a teacher present, the PPT loading stays visible only when the first frame is
            // RightTop.
            if (lpVideoSizeModel.firstFrameType === LPConstants.FirstFrameType.RightTop) {

            } else {
                pptloading.visibility = View.GONE

            }
        }
        // The PPT loading visibility above is updated on every call, but the rest runs only while
        // the loading fragment is attached. onLoadingDismiss therefore fires once per added
        // fragment.
        if (findFragment(AvatarLoadingFragment.TAG)==null) {
            return
        }
        removeFragment(AvatarLoadingFragment.TAG)
        businessListeners?.onLoadingDismiss()
        errorFl.visibility = View.GONE
        if (liveRoom!!.teacherUser == null) {
            showMessage("老师不在教室")
        }
    }

    /**
     * Status 1 means the teacher came in, 2 means the teacher left. It is sent only while the
     * countdown is visible, and timeCountView must be set.
     */
    override fun teacherInOrOut(isIn: Boolean) {
        var timeCountView=this.timeCountView!!
        if (timeCountView.visibility == View.VISIBLE) {
            if (isIn) {
                timeCountView.setTeacherStatus(1)
            } else {
                timeCountView.setTeacherStatus(2)
            }
        }
    }

    private var emojiMap: Map<String, LiveSDKWithUI.Sticker>? = null

    override fun getEmojiMap():  Map<String, LiveSDKWithUI.Sticker>? {
        return emojiMap
    }

}
