/*
 * Opens the feedback dialog from the menu. It fetches the activity-scoped live room view model and
 * clears any fragment under the feedback tag. It then builds a new dialog wired to a flow
 * presenter whose router comes from the view model's bridge, passes the window width as an
 * argument and shows it. Last, it reports the click through the room's analytics manager, which is
 * skipped when no room exists.
 */
package com.baijiahulian.live.ui.flow.module.menu

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment
import com.baijiahulian.live.ui.feedback.FeedbackPresenter4Flow
import com.baijiahulian.live.ui.flow.business.LiveRoomViewModel
import com.baijiahulian.live.ui.flow.util.ext.removeFragment
import com.baijiahulian.live.ui.flow.util.ext.showDialogFragment
import com.valravia.android.zenberix.common.menu.MenuFeedBackListener
import com.valravia.android.zenberix_basesdk.fragment.BaseMenuDialog
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter

class MenuFeedbackImp : MenuFeedBackListener {
    override fun showFeedback(context: Context) {
        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        val classroomViewModel = ViewModelProviders.of(context as FragmentActivity).get(LiveRoomViewModel::class.java)
        context.removeFragment(FeedbackDialogFragment.TAG)
        val feedbackDialogFragment = FeedbackDialogFragment()
        val presenter = FeedbackPresenter4Flow(feedbackDialogFragment)
        // The bridge object must be a BaseRouter, otherwise this cast throws before the dialog is
        // shown.
        presenter.setRouter(classroomViewModel.geLiveRoomRouterBridge() as BaseRouter)
        val arguments = Bundle()
        var widthPixels = BaseMenuDialog.getWindowWidth(context)
        arguments.putInt("profiled_screen_dialog_width", widthPixels.toInt())
        feedbackDialogFragment.arguments = arguments
        feedbackDialogFragment.setPresenter(presenter)
        context.showDialogFragment(feedbackDialogFragment, FeedbackDialogFragment.TAG)
        classroomViewModel.liveRoom?.hubbleManager?.onClickReport("4817858090985472")
    }
}
