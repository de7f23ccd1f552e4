/*
 * The share types given to newInstance are stored in the fragment arguments, so they survive
 * recreation of the dialog. onCreateDialog turns each type into a row label. The listener is a
 * plain field, so a recreated dialog has none until setListener is called again, and until then
 * taps are ignored.
 */
package com.zenberix.playback.util;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenberix.playback.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the share targets the host names (R.array.pb_share_targets indexed by share type) and hands
 * the one tapped to the listener.
 */
public class PBShareDialog extends DialogFragment {

    public interface OnShareClickListener {
        void onShare(int shareType);
    }

    private static final String KEY_SHARE_LIST = "share_list";
    private OnShareClickListener listener;

    public static PBShareDialog newInstance(List<Integer> shareList) {
        PBShareDialog dialog = new PBShareDialog();
        Bundle args = new Bundle();
        // Null becomes an empty list, and the caller's list is copied, so the caller's later
        // changes do not reach the dialog.
        args.putIntegerArrayList(KEY_SHARE_LIST, shareList == null ? new ArrayList<>() : new ArrayList<>(shareList));
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Integer> shareList = requireArguments().getIntegerArrayList(KEY_SHARE_LIST);
        String[] targets = getResources().getStringArray(R.array.pb_share_targets);
        String[] items = new String[shareList.size()];
        for (int i = 0; i < items.length; i++) {
            int type = shareList.get(i);
            // A type outside the array is shown as its number. For example, with three targets,
            // type 1 shows targets[1] and type 7 shows "7".
            items[i] = type >= 0 && type < targets.length ? targets[type] : String.valueOf(type);
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(items, (d, which) -> {
                    if (listener != null) {
                        // which is the row index, and the list maps it back to the share type:
                        // with the list [2, 0], tapping row 0 sends 2.
                        listener.onShare(shareList.get(which));
                    }
                })
                .create();
    }
}
