/*
 * A base fragment for the quick-reply panel. It fills a container with quick-reply expressions
 * taken from the live room and sends a tapped one as an emoji chat message before clearing the
 * screen. setRouterListener and setQuickReplySpace must be called before init runs, because init
 * reads the router to send and load items, and subclasses read the stored margins in adjustWindow.
 * Subclasses supply the layout and override initOtherView and adjustWindow, which init calls in
 * that order after the list is set up.
 */
package com.baijiahulian.live.ui.teamwork.toolbox.quickreply

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.baijiahulian.live.ui.utils.QuickReplySendController
import com.baijiahulian.live.ui.utils.QuickSendItemTeamWork
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment
import com.zenberix.livecore.models.LPExpressionModel

/**
 * 快捷回复Fragment
 * */
open class QuickReplyBaseFragment : BaseFragment() {
    companion object instance {
        const val TAG = "QuickReplyFragment"
    }

    protected var quickReplyView: RelativeLayout? = null
    private var quick: QuickSendItemTeamWork? = null
    private var quickText: LinearLayout? = null

    /**
     * These hold the values from setQuickReplySpace and start at 0. Subclasses unwrap them with
     * !!.
     */
    protected var activityRightMargin: Int? = 0
    protected var chatWidth: Int? = 0
    protected var activityBottomMargin: Int? = 0

    private var roomRouterListener: LiveRoomRouterListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_teamwork_quick_reply
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        quickReplyView = view.findViewById(R.id.fragment_quick_reply_teamwork_ll)
        quickText =
            view.findViewById(R.id.fragment_quick_reply_teamwork_text)
        quick = QuickSendItemTeamWork(context!!, quickText!!)
        quick?.setIsRankImage(true)
        // The container is cleared before items are added, so only the live room's expressions
        // appear.
        quick?.removeAllChildViews()
        quick?.setOnItemClickListener(object : QuickReplySendController.OnItemClickListener {
            override fun onItemClick(model: LPExpressionModel) {
                // The expression text and its key wrapped in brackets are sent. Nothing is sent
                // when no router listener is set.
                roomRouterListener
                    ?.getLiveRoom()
                    ?.chatVM
                    ?.sendEmojiMessage(model.text, "[${model.key}]", " ")
                roomRouterListener?.clearScreen()
            }
        })
        // Subclass hooks run before the items are added, so they only position the views.
        initOtherView()
        adjustWindow()
        //设置快捷回复消息数据
        quick?.addView(
            roomRouterListener?.getLiveRoom()?.quickReplyExpression?.toList()
        )

    }

    protected open fun initOtherView() {}

    protected open fun adjustWindow() {}

    fun setRouterListener(listener: LiveRoomRouterListener) {
        roomRouterListener = listener
    }

    fun setQuickReplySpace(rightMargin: Int, width: Int, bottomMargin: Int) {
        activityRightMargin = rightMargin
        chatWidth = width
        activityBottomMargin = bottomMargin
    }
}
