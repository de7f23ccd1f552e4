/*
 * Reacts to an eye-care toggle by telling other components the new state, showing or hiding the
 * tinted overlay, and reporting a click event whose "status" is "on" or "off". The new state is
 * then written to shared preferences under the IS_EYE_CARE key, on every change in either
 * direction.
 */
package com.zenberix.playback.eyecare;

import android.content.Context;
import android.view.View;

import com.valravia.android.zenberix_basesdk.util.BlueFilterUtil;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.component.eyecare.EyeCareComponent;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.HashMap;

public class PBEyeCareComponent extends EyeCareComponent {
    public PBEyeCareComponent(Context context) {
        super(context);
    }

    @Override
    protected void onEyeCareStateChange(boolean isOpen, boolean needToast) {
        // The state is broadcast first, before the overlay and the report, so listeners learn of
        // it even if a later step fails.
        notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_EYE_CARE_STATUS_CHANGE, BundlePool.obtain(isOpen));

        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", "50460574");
        if (isOpen) {
            params.put("status", "on");
            pbFlEyeCare.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(pbFlEyeCare, View.VISIBLE);
            // The tint comes from BlueFilterUtil.getColor(30) and is applied only when turning on;
            // turning off just hides the layer.
            pbFlEyeCare.setBackgroundColor(BlueFilterUtil.getColor(30));
        } else {
            params.put("status", "off");
            pbFlEyeCare.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(pbFlEyeCare, View.GONE);
        }

        PBActionStatistics.getInstance().onClickReportParams(getContext(), params, "50460574");

        SharedPreferencesUtil.getInstance().putData(getContext(), PBConstants.SPKey.IS_EYE_CARE.getSpKey(), isOpen);
    }
}
