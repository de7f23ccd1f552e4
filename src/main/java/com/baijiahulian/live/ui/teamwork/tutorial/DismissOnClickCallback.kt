/*
 * Offers one shared, stateless MaterialDialog button callback that dismisses the dialog it fires
 * on, whichever button was pressed.
 */
package com.baijiahulian.live.ui.teamwork.tutorial

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissOnClickCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
