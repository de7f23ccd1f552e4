/*
 * Opens the playback feedback dialog from a menu and keeps a reference to it so draft text can be
 * passed in later. showFeedback first removes any fragment under the dialog's tag. It then builds
 * a new PBFeedbackDialogFragment with the player status getter and attaches a FeedbackPresenter
 * routed through the router given at construction. Finally it puts the window width in the
 * arguments, shows the dialog and reports a click statistic. saveInput forwards to the most
 * recently created dialog, or does nothing if none has been shown yet.
 */
package com.zenberix.playback.flow.feedback

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.valravia.android.zenberix.common.menu.MenuFeedBackListener
import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter
import com.zenberix.livecore.context.LPConstants
import com.zenberix.playback.feedback.FeedbackContract
import com.zenberix.playback.feedback.FeedbackPresenter
import com.zenberix.playback.feedback.PBFeedbackDialogFragment
import com.zenberix.playback.ui.listener.PlayerStatusGetter
import com.zenberix.playback.util.PBActionStatistics
import com.zenberix.wzzbvideoplayer.event.BundlePool

class MenuFeedbackImp(var statusGetter: PlayerStatusGetter, var listener: BaseRouter) : MenuFeedBackListener {

    /**
     * Null until the first showFeedback call; each later call replaces it with a new dialog.
     */
    var feedbackDialogFragment: PBFeedbackDialogFragment? = null

    override fun showFeedback(context: Context) {
        val fragmentTag = PBFeedbackDialogFragment.TAG
        // Removing the old fragment under the same tag leaves at most one feedback dialog
        // registered under that tag.
        context.removeFragment(fragmentTag)

        feedbackDialogFragment = PBFeedbackDialogFragment(statusGetter)

        // The fragment was assigned on the line above, so the non-null assertion holds here.
        val presenter = FeedbackPresenter(feedbackDialogFragment!!, context)
        presenter.setRouter(listener)
        //传入参数 宽度
        val bundle = BundlePool.obtain()
        // The float window width is truncated to Int before it is stored under this key.
        bundle.putInt("profiled_screen_dialog_width", BaseMenuDialog.getWindowWidth(context).toInt())
        feedbackDialogFragment?.apply {
            arguments = bundle
            setPresenter(presenter)
            // The dialog is shown under the same tag that the next showFeedback call removes.
            context.showDialogFragment(this as DialogFragment, fragmentTag)
        }

        // The event id string is passed to the statistics reporter unchanged.
        PBActionStatistics.getInstance().onClickReport(context, "4817858090985472")
    }

    /*保存消息 草稿*/
    fun saveInput(msg: String, type: LPConstants.InputType) {
        // Goes through the nullable reference, so the draft is dropped if no dialog has been
        // created.
        feedbackDialogFragment?.saveInput(msg, type)
    }

}
