/*
 * Forwards the two bottom-menu actions, ranking-list choice and room re-entry, to the router given
 * in setRouter, and holds no other state.
 */
package com.baijiahulian.live.ui.newlive.bottomMenu

import com.baijiahulian.live.ui.activity.LiveRoomRouterListener
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter

class BottomMenuPresenter(bottomMenuView: BottomMenuContract.View): BottomMenuContract.Presenter {
    private val view =bottomMenuView

    private  var routerListener: LiveRoomRouterListener? =null

    /**
     * The cast is unchecked, so a router that is not a LiveRoomRouterListener throws
     * ClassCastException here.
     */
    override fun setRouter(router: BaseRouter) {
        routerListener = router as LiveRoomRouterListener
    }

    override fun chooseRankingList() {
        if(routerListener!=null)
            routerListener?.chooseRankingList()
    }

    override fun subscribe() = Unit

    override fun unSubscribe() = Unit

    /**
     * Once the router is nulled, both actions do nothing until setRouter runs again.
     */
    override fun destroy() {
        routerListener=null
    }

    override fun refreshRoom() {
        if(routerListener!=null)
            routerListener?.doReEnterRoom()
    }

}
