/*
 * Connects the quick reply fragment to the live room through the router. The router is cast to
 * LiveRoomRouterListener and cleared on destroy, so each call after that does nothing.
 */
package com.baijiahulian.live.ui.chat.quickReply

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter

class QuickReplyPresenter(private val view: QuickReplyContract.View): QuickReplyContract.Presenter {

    var routerListener: LiveRoomRouterListener? = null

    override fun setRouter(router: BaseRouter) {
        // The cast fails if the router is of any other type.
        this.routerListener = router as LiveRoomRouterListener
    }

    override fun subscribe() {

    }

    override fun unSubscribe() {
    }

    override fun destroy() {
        routerListener = null
    }

    override fun getShortReplyString(): Array<String> = routerListener?.shortcutReply as Array<String>

    override fun sendMsg(msg: String) {
        routerListener?.liveRoom?.chatVM?.sendMessage(msg)
        // Reports each sent message to analytics, together with a fixed event id.
        routerListener?.liveRoom?.hubbleManager?.onSendMessageClickReport("6510640924092416", msg)
    }

    override fun hideQuickReplyFragment() {
        // Passing false asks the router to close the panel.
        routerListener?.quickReplyOption(false)
    }
}
