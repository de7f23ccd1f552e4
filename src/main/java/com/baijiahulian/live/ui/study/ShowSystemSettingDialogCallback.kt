/*
 * Stateless single-button MaterialDialog callback that only dismisses the dialog, shared as one
 * object instance.
 */
package com.baijiahulian.live.ui.study

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object ShowSystemSettingDialogCallback : MaterialDialog.SingleButtonCallback {

    override fun onClick(materialDialog: MaterialDialog, dialogAction: DialogAction) {
        materialDialog.dismiss()
    }
}
