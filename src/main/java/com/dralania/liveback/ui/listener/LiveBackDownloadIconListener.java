package com.dralania.liveback.ui.listener;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * The host supplies the dialog of the download icon.
 */
public interface LiveBackDownloadIconListener {
    BaseDialogFragment onClick();
}
