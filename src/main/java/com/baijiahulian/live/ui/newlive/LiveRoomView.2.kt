package com.baijiahulian.live.ui.newlive

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.centerrightmenu.CenterRightMenuFragment
import com.baijiahulian.live.ui.centerrightmenu.CenterRightPresenter
import com.baijiahulian.live.ui.chat.ChatPresenter
import com.baijiahulian.live.ui.chat.ChatZFragment
import com.baijiahulian.live.ui.network.ILiveWebServer
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuPresenter
import com.baijiahulian.live.ui.newlive.bottomMenu.BottomMenuView
import com.baijiahulian.live.ui.newlive.updownbell.UpDownBellView
import com.baijiahulian.live.ui.newlive.widget.TimeCountDownView
import com.baijiahulian.live.ui.topbar.TopBarPresenter
import com.baijiahulian.live.ui.topbar.TopBarZFragment
import com.zenberix.livecore.LiveSDK
import com.zenberix.livecore.context.LPConstants
import com.zenberix.livecore.models.LPVideoSizeModel
import com.zenberix.livecore.wrapper.LPPlayerType
import com.zenberix.livecore.wrapper.util.ComputeLayoutUtil

class LiveRoomView(
    context: Context
) : BaseLiveRoomView(context) {

    private lateinit var chatPresenter: ChatPresenter

    lateinit var remoteFl: FrameLayout
    lateinit var chatZFragment: ChatZFragment
    private lateinit var newLogView: ConstraintLayout
    private lateinit var bottomFl: FrameLayout
    private lateinit var interactFl: FrameLayout
    private lateinit var upDownBellFl: FrameLayout
    private lateinit var interactFLParams: ConstraintLayout.LayoutParams
    lateinit var upDownBellView: UpDownBellView

    private var rightWaitingView: ConstraintLayout? = null
    private var leftWaitingView: View? = null
    private var topBarZFragment: TopBarZFragment? = null
    private var centerRightMenuFragment: CenterRightMenuFragment? = null
    private var bottomMenuView: BottomMenuView? = null
    private var timeCountView: TimeCountDownView? = null

    private fun initOtherViews() {
        // 消息模块
        chatZFragment = ChatZFragment()
        chatPresenter = ChatPresenter(chatZFragment)
        chatPresenter.setRouter(this)
        chatZFragment.setPresenter(chatPresenter)
        this.addFragment(chatZFragment, R.id.live_view_interact_fl, ChatZFragment.TAG)
        // INVISIBLE rather than GONE keeps the chat container's space in the layout, and the chat
        // fragment is still attached.
        if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.FLOW) {
            // FLOW 模板下隐藏聊天区域
            findViewById<View>(R.id.live_view_interact_fl).visibility = View.INVISIBLE
        }

        // 顶部菜单栏
        topBarZFragment = TopBarZFragment()
        val topBarPresenter = TopBarPresenter(topBarZFragment!!)
        topBarPresenter.setRouter(this)
        topBarZFragment!!.setPresenter(topBarPresenter)
        this.addFragment(topBarZFragment!!, R.id.new_activity_live_room_top, TopBarZFragment.TAG)

        // 底部按钮栏
        bottomMenuView = BottomMenuView(context)
        bottomMenuView?.updateGoldAndRank(roomParam.isSupportRank, roomParam.isSupportGold)
        val bottomMenuPresenter = BottomMenuPresenter(bottomMenuView)
        bottomMenuPresenter.setRouter(this)
        bottomMenuView!!.setPresenter(bottomMenuPresenter)
        bottomMenuView!!.setLiveRoom(liveRoom)
        bottomFl.addView(bottomMenuView)

        // 侧边栏
        centerRightMenuFragment = CenterRightMenuFragment()
        val centerRightMenuPresenter = CenterRightPresenter(centerRightMenuFragment!!)
        centerRightMenuPresenter.setRouter(this)
        centerRightMenuFragment!!.setPresenter(centerRightMenuPresenter)
        this.addFragment(
            centerRightMenuFragment as CenterRightMenuFragment,
            R.id.live_view_center_right,
            CenterRightMenuFragment.TAG
        )

        // 升降旗view
        upDownBellView = UpDownBellView(context)
        upDownBellView.setLiveRoom(liveRoom)
        upDownBellView.setRouter(this)
        upDownBellFl.addView(upDownBellView)
    }

    override fun getNewLogView(): ConstraintLayout {
        return newLogView
    }
    override fun getILiveWebServer(): ILiveWebServer {
        return getLiveWebServer()
    }

    /**
     * Starts true, so the first non-double size model on XStream triggers a relayout.
     */
    private var doubleTeacherStreamForXS = true
    override fun resizeFullScreenWaterMark(lpVideoSizeModel: LPVideoSizeModel) {
        super.resizeFullScreenWaterMark(lpVideoSizeModel)
        // Only the XStream engine goes on to switch layouts here; other engines keep the one
        // computed elsewhere.
        if (liveRoom?.roomEngineType != LPPlayerType.XStream_SDK) {
            return
        }
        // A first frame of RightTop or Left counts as two teacher streams.
        val isDoubleStream =
            lpVideoSizeModel.firstFrameType == LPConstants.FirstFrameType.RightTop || lpVideoSizeModel.firstFrameType == LPConstants.FirstFrameType.Left
        // Relayout happens only when the double-stream state flips, so repeated size models with
        // the same frame type leave the current layout alone.
        if (isDoubleStream != this.doubleTeacherStreamForXS) {
            this.doubleTeacherStreamForXS = isDoubleStream
            // For a portrait container outside multi-window mode, width and height are passed
            // swapped, so the layout is computed as if landscape. The SDK check is needed because
            // isInMultiWindowMode exists only from API 24 (N).
            if (remoteFl.measuredWidth < remoteFl.measuredHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!(context as Activity).isInMultiWindowMode) {
                    this.computeLayoutParams(remoteFl.measuredHeight, remoteFl.measuredWidth)
                    return
                }
            }
            this.computeLayoutParams(remoteFl.measuredWidth, remoteFl.measuredHeight)
        }
    }

    /**
     * 计算layoutParams
     *
     * @param containerWidth 容器view宽度
     * @param containerHeight 容器view高度
     */
    private fun computeLayoutParams(containerWidth: Int, containerHeight: Int) {
        // This condition must stay identical to the one in adjustInteract, or the interact area
        // will be sized for the other layout mode.
        if ((liveRoom?.roomEngineType == LPPlayerType.XStream_SDK && doubleTeacherStreamForXS) || liveRoom?.roomEngineType == LPPlayerType.TRTC_SDK) {
            val params = ComputeLayoutUtil.computeMultiStreamLayoutParams(containerWidth, containerHeight, context)
            setLayoutParamsLeft(params.layoutParamsLeft)
            setLayoutParamsRight(params.layoutParamsRight)
        } else {
            val params = ComputeLayoutUtil.computeLayoutParams(containerWidth, containerHeight, context)
            setLayoutParamsLeft(params.layoutParamsLeft)
            setLayoutParamsRight(params.layoutParamsRight)
        }

        // Copies of the existing params keep the views' constraints; only the size and margin
        // fields are overridden. The right waiting view takes only the width.
        var params: ConstraintLayout.LayoutParams = rightWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val rightParams = ConstraintLayout.LayoutParams(params)
        rightParams.width = layoutParamsRight!!.width
        params = leftWaitingView!!.layoutParams as ConstraintLayout.LayoutParams
        val leftParams = ConstraintLayout.LayoutParams(params)
        leftParams.leftMargin = layoutParamsLeft!!.leftMargin
        leftParams.topMargin = layoutParamsLeft!!.topMargin
        leftParams.width = layoutParamsLeft!!.width
        leftParams.height = layoutParamsLeft!!.height
        leftWaitingView!!.layoutParams = leftParams
        rightWaitingView!!.layoutParams = rightParams

        // Must run after setLayoutParamsRight, because adjustInteract reads layoutParamsRight.
        adjustInteract(containerWidth, containerHeight)
        if (timeCountView != null) {
            timeCountView!!.resetLayoutParams(layoutParamsLeft)
        }
    }


    private fun adjustInteract(containerWidth: Int, containerHeight: Int) {
        interactFLParams = interactFl.layoutParams as ConstraintLayout.LayoutParams
        interactFLParams.width = layoutParamsRight!!.width
        if ((liveRoom?.roomEngineType == LPPlayerType.XStream_SDK && doubleTeacherStreamForXS) || liveRoom?.roomEngineType == LPPlayerType.TRTC_SDK) {
            // The interact area fills the column below the right video. For example, a container
            // 720 high with a right video 200 high gives a height of 520, with the top margin set
            // to the video height plus its top margin.
            interactFLParams.height = containerHeight - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin, layoutParamsRight!!.height+layoutParamsRight!!.topMargin, layoutParamsRight!!.rightMargin, 0)
        } else {
            // The interact area ends level with the left video. For example, a left video 600 high
            // and a right video 200 high give a height of 400, using the left bottom margin.
            interactFLParams.height = layoutParamsLeft!!.height - layoutParamsRight!!.height
            interactFLParams.setMargins(layoutParamsRight!!.leftMargin, layoutParamsRight!!.height+layoutParamsRight!!.topMargin, layoutParamsRight!!.rightMargin,layoutParamsLeft!!.bottomMargin)
        }
        interactFl.layoutParams = interactFLParams
    }

}
