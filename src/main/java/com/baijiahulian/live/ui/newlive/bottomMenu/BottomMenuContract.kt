/*
 * Declares the bottom-menu MVP pair: a presenter that opens the ranking list or refreshes the
 * room, and the view it drives.
 */
package com.baijiahulian.live.ui.newlive.bottomMenu

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView

class BottomMenuContract {
    interface Presenter: BasePresenter {

        fun chooseRankingList()

        fun refreshRoom()
    }

    interface View: BaseView<Presenter>
}
