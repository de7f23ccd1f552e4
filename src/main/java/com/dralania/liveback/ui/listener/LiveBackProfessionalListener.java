package com.dralania.liveback.ui.listener;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * What the liveback screen lets the host's dialogs do.
 */
public interface LiveBackProfessionalListener {
    void exit();

    int getCurrentPosition();

    int getDuration();

    String getCurrentRoomNumber();

    void showDialogFragment(BaseDialogFragment dialogFragment);

    void videoPlayOrPause();
}
