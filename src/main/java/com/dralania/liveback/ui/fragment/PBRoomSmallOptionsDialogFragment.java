/*
 * A small dialog with three options: swap video and slides, cancel, or hide the small window. Each
 * tap is forwarded to the router listener set through setPBRoomRouterListener. Taps are ignored
 * while no listener is set.
 */
package com.dralania.liveback.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.activity.PBRoomRouterListener;

public class PBRoomSmallOptionsDialogFragment extends DialogFragment {

    private TextView pbSwitchTv;
    private TextView pbCancelTv;
    private TextView pbGoneTv;

    private PBRoomRouterListener pbRoomRouterListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_small_options_dialog, container, false);
        // The title bar is removed here, before the dialog is shown, because a window feature must
        // be requested before the window shows its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(v);
        return v;
    }

    /**
     * The view IDs must exist in the inflated layout, since the click listeners are set without
     * null checks.
     */
    private void initView(View v) {
        pbSwitchTv = (TextView) v.findViewById(R.id.fragment_small_control_switch_tv);
        pbCancelTv = (TextView) v.findViewById(R.id.fragment_small_control_cancel_tv);
        pbGoneTv = (TextView) v.findViewById(R.id.fragment_small_control_gone_tv);

        pbSwitchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pbRoomRouterListener != null){
                    pbRoomRouterListener.doSwitchVideoAndPPT();
                }
            }
        });

        pbCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pbRoomRouterListener != null){
                    pbRoomRouterListener.doCancelOptions();
                }
            }
        });

        pbGoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pbRoomRouterListener != null){
                    pbRoomRouterListener.doGoneSmallContainer();
                }
            }
        });

    }

    /**
     * Can be set before or after the view is created, because each click reads the field at tap
     * time.
     */
    public void setPBRoomRouterListener(PBRoomRouterListener routerListener){
        this.pbRoomRouterListener = routerListener;
    }


}
