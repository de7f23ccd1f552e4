/*
 * Reacts to a login-conflict event by leaving the live room, then showing a dialog that cannot be
 * cancelled, whose OK button calls the view's exit listener when one is set.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.baijiahulian.live.ui.R
import com.baijiahulian.live.ui.newlive.widget.LoginConflictDialog
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.livecore.models.imodels.ILoginConflictModel
import io.reactivex.functions.Consumer

/**
 * 多设备登录回调
 */
internal class LoginConflictConsumer(private val view: AvatarLiveRoomView) : Consumer<ILoginConflictModel> {

    override fun accept(iLoginConflictModel: ILoginConflictModel) {
        // When no live room is set, the quit is skipped but the dialog still appears.
        view.liveRoom?.quitRoom()

        val loginConflictDialog = LoginConflictDialog(view.context)
        loginConflictDialog.setContent(view.context.getString(R.string.live_login_conflict_content))
                .setTitle(view.context.getString(R.string.live_login_conflict_title))
                .setOkClickListener { view.loginConflictExitListener?.invoke() }.setCancelable(false)
        loginConflictDialog.show()
        VdsAgent.showDialog(loginConflictDialog)
    }
}
