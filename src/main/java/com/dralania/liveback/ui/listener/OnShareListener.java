package com.dralania.liveback.ui.listener;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * The host supplies the share dialog.
 */
public interface OnShareListener {
    BaseDialogFragment onShare();
}
