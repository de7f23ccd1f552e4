/*
 * Shows a bottom sheet of share entries built from a string list given as fragment arguments.
 * newInstance stores the list, and init makes one centered text row per entry. Tapping a row
 * reports that entry's position to the listener set with setListener, then closes the dialog. The
 * listener is a plain field and is not kept in the arguments, so on a recreated dialog it is null
 * until set again, and taps only dismiss.
 */
package com.baijiahulian.live.ui.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

import java.util.ArrayList;

/**
 * Lists the share entries the host offers; a tap hands the entry's index to the listener.
 */
public class LPShareDialog extends BaseDialogFragment {
    public static final String TAG = LPShareDialog.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the list and init reads it back.
     */
    private static final String ARG_SHARE_LIST = "share_list";

    private LPShareClickListener listener;

    public interface LPShareClickListener {
        /**
         * type is the zero-based position of the tapped entry in the list given to newInstance,
         * not a fixed kind of share.
         */
        void onShareClick(int type);
    }

    public static LPShareDialog newInstance(ArrayList<String> shareList) {
        LPShareDialog dialog = new LPShareDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SHARE_LIST, shareList);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(LPShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        title(getString(R.string.live_share));
        LinearLayout container = contentView.findViewById(R.id.dialog_share_container);
        // A missing bundle or list leaves the container empty, with only the title shown.
        ArrayList<String> shareList = arguments == null ? null : arguments.getStringArrayList(ARG_SHARE_LIST);
        if (shareList == null) {
            return;
        }
        for (int i = 0; i < shareList.size(); i++) {
            // Copied into a final local so each click lambda keeps its own index; with entries "A"
            // and "B", tapping B reports 1.
            final int type = i;
            TextView item = new TextView(getContext());
            item.setText(shareList.get(i));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShareClick(type);
                }
                // Dismisses whether or not a listener is set; allowing state loss avoids an
                // exception when the tap arrives after state has been saved.
                dismissAllowingStateLoss();
            });
            // Each entry gets zero width and weight 1, so in a horizontal container the entries
            // split the width equally.
            container.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        // Anchors the window to the bottom of the screen at full width, with its height following
        // the rows.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
