/*
 * A single shared, stateless MaterialDialog button handler that closes whichever dialog was
 * clicked, whatever button fired it.
 */
package com.baijiahulian.live.ui.newlive

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object DismissOnClickCallback : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }
}
