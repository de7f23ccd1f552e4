package com.zenberix.playback.ui.listener;

import android.content.Context;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * The host supplies the guide shown for the cast-screen icon of the given type.
 */
public interface OnProjectionScreenListener {
    BaseDialogFragment projectionScreenGuideIconClick(Context context, int position);
}
