/*
 * Defines the quick reply contract: the presenter supplies reply strings, sends a picked message
 * and hides the panel, while the view binds a presenter.
 */
package com.baijiahulian.live.ui.chat.quickReply

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter
import com.valravia.android.zenberix_basesdk.mvp.BaseView

interface QuickReplyContract {
    interface View: BaseView<Presenter>
    interface Presenter: BasePresenter {
        fun getShortReplyString(): Array<String>
        fun sendMsg(msg: String)
        fun hideQuickReplyFragment()
    }
}
