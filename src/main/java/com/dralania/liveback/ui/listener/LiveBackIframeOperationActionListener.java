package com.dralania.liveback.ui.listener;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.google.gson.JsonObject;

/**
 * The host supplies the dialog of an iframe operation it handles itself.
 */
public interface LiveBackIframeOperationActionListener {
    BaseDialogFragment action(JsonObject operation, LiveBackProfessionalListener professionalListener);
}
