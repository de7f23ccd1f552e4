/*
 * Shows and hides a buffering view, inflated from a layout, when the base buffering component
 * calls startBuffering and stopBuffering. Each visibility change is also reported to VdsAgent.
 */
package com.zenberix.playback.buffering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.buffering.BaseBufferingComponent;

public class PBBufferingComponent extends BaseBufferingComponent {

    public PBBufferingComponent(Context context){
        super(context);
    }

    @Override
    protected void onInitView() {
    }

    @Override
    protected void stopBuffering() {
        View v = getView();
        v.setVisibility(View.GONE);
        // Reports the same visibility change to VdsAgent right after it is set on the view.
        VdsAgent.onSetViewVisibility(v,View.GONE);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated without a parent, so no parent layout parameters are applied at this point.
        return LayoutInflater.from(context).inflate(R.layout.wzzb_gt_component_buffering, null);
    }

    @Override
    protected void startBuffering() {
        View v = getView();
        v.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(v,View.VISIBLE);
    }
}
