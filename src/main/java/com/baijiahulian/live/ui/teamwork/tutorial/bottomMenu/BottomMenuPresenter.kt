/*
 * Forwards the bottom menu's ranking-list and re-enter-room actions to the live-room router. Both
 * actions are silently dropped before setRouter runs or after destroy clears the router.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.bottomMenu

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter

class BottomMenuPresenter(private val view: BottomMenuContract.View) : BottomMenuContract.Presenter {

    private var routerListener : LiveRoomRouterListener? = null

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }

    override fun setRouter(router: BaseRouter) {
        // Fails with ClassCastException if the router is not a LiveRoomRouterListener.
        this.routerListener = router as LiveRoomRouterListener
    }

    override fun chooseRankingList() {
        routerListener?.chooseRankingList()
    }

    override fun refreshRoom() {
        routerListener?.doReEnterRoom()
    }

    override fun destroy() {
        routerListener = null
    }
}
