/*
 * Shows a small, centred loading dialog whose message comes from the "load_msg" argument. init
 * looks up the message view and fills it from getArguments(), so an arguments Bundle must be set
 * before the dialog is shown; without one the lookup hits null.
 */
package com.valravia.weishi.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.weishi.R;

/**
 * Description: 加载中的MSG dialog
 */

public class LoadingDialogFragment extends BaseDialogFragment {


    private TextView dialogMsgTv;

    public LoadingDialogFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_base_loading_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle deliverData) {
        hideTitleBar();
        dialogMsgTv = (TextView) contentView.findViewById(R.id.loading_dialog_msg);
        initData();
    }

    private void initData() {
        Bundle arg=getArguments();
        dialogMsgTv.setText(arg.getString("load_msg"));
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowLayoutParams) {
        super.setWindowParams(windowLayoutParams);
        // Sets a fixed 400x400 pixel window with no dimming behind it; these are assigned after
        // super, so they are the values that remain.
        windowLayoutParams.height = 400;
        windowLayoutParams.width = 400;
        windowLayoutParams.windowAnimations = R.style.BaseProgressLoading;
        windowLayoutParams.gravity = Gravity.CENTER;
        windowLayoutParams.dimAmount= 0.0f;
    }

    @Override
    public void onStart() {
        contentBackgroundColor(Color.WHITE);
        // Touching outside does not dismiss the dialog; both settings are applied before
        // super.onStart runs.
        getDialog().setCanceledOnTouchOutside(false);
        super.onStart();
    }
}
