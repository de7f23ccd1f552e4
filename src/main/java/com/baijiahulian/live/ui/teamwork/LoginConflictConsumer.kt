/*
 * RxJava consumer for a login-conflict event. It closes the camera, quits the teamwork room, and
 * then shows a dialog that cannot be cancelled, whose OK button calls the view's exit listener.
 */
package com.baijiahulian.live.ui.teamwork

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.models.imodels.ILoginConflictModel
import io.reactivex.functions.Consumer

internal class LoginConflictConsumer(private val teamworkView: TeamworkView) : Consumer<ILoginConflictModel> {

    override fun accept(model: ILoginConflictModel) {
        teamworkView.teammatesView.closeCamera()
        // The quit is skipped when teamWorkLiveRoom is null.
        teamworkView.teamWorkLiveRoom?.quitRoom()
        val dialog = LoginConflictDialog(teamworkView.context)
        dialog.setContent(teamworkView.context.getString(R.string.live_login_conflict_content))
                .setTitle(teamworkView.context.getString(R.string.live_login_conflict_title))
                .setOkClickListener { teamworkView.loginConflictExitListener?.`invoke`() }
                .setCancelable(false)
        dialog.show()
        // Reports the dialog to the GrowingIO agent after show().
        VdsAgent.showDialog(dialog)
    }
}
