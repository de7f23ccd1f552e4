/*
 * A quick-reply panel for the live layout that positions itself from the margins given to
 * setQuickReplySpace.
 */
package com.baijiahulian.live.ui.teamwork.toolbox.quickreply

import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiahulian.live.ui.R
import com.valravia.android.zenberix_basesdk.util.DisplayUtils

class QuickReplyLiveFragment : QuickReplyBaseFragment() {
    companion object instance {
        const val TAG = "QuickReplyLiveFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_teamwork_quick_reply
    }

    override fun adjustWindow() {
        // The cast requires the panel's parent to be a ConstraintLayout.
        val params =
            quickReplyView?.layoutParams as ConstraintLayout.LayoutParams
        // Example: right margin 20px plus chat width 400px minus 120dp (240px at density 2) gives
        // 180px. The bottom margin adds 33dp.
        params.rightMargin =
            (activityRightMargin!!).plus(chatWidth!!)
                .minus(DisplayUtils.dip2px(context, 120f))
        params.bottomMargin = activityBottomMargin!!
            .plus(DisplayUtils.dip2px(context, 33f))
        quickReplyView?.layoutParams = params
    }

}
