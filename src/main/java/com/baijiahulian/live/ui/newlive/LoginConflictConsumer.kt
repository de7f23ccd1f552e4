/*
 * Handles a login-conflict event by leaving the live room and then showing a dialog with the
 * conflict title and text. The dialog's OK button calls the view's exit listener through
 * LoginConflictOkCallback. The event model itself is never read.
 */
package com.baijiahulian.live.ui.newlive

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.models.imodels.ILoginConflictModel

import io.reactivex.functions.Consumer

internal class LoginConflictConsumer(val view: LiveRoomView) : Consumer<ILoginConflictModel> {
    override fun accept(t: ILoginConflictModel?) {
        // Skipped when the view has no liveRoom.
        view.liveRoom?.quitRoom()
        val dialog = LoginConflictDialog(view.context)
        dialog.setContent(view.context.getString(R.string.live_login_conflict_content))
                .setTitle(view.context.getString(R.string.live_login_conflict_title))
                .setOkClickListener(LoginConflictOkCallback(this))
                .setCancelable(false)
        dialog.show()
        // Also reports the shown dialog to VdsAgent.
        VdsAgent.showDialog(dialog)
    }
}
