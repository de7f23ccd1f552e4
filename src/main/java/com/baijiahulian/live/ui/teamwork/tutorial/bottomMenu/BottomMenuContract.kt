/*
 * Pairs the bottom menu's view with a presenter that offers two actions: opening the ranking list
 * and refreshing the room.
 */
package com.baijiahulian.live.ui.teamwork.tutorial.bottomMenu

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView

class BottomMenuContract {

    interface View : BaseView<Presenter> {

    }

    interface Presenter : BasePresenter {
        fun chooseRankingList();
        fun refreshRoom()
    }
}
