/*
 * Shows a dialog at the bottom of the screen for choosing a share platform. The platform grid is a
 * ShareFragment that must already be found in the activity's fragment manager under
 * R.id.fragment_share when show runs. show hands that fragment the message and a listener. The
 * listener closes the dialog on any tap and passes each share result on to the caller. The dialog
 * spans the screen width and has its own cancel button; when it closes, the fragment is removed
 * from the activity.
 */
package com.baijiahulian.android.base.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baijiahulian.android.base.R;

public class ShareDialog {

    public static void show(final FragmentActivity activity, ShareMessage message, @NonNull final ShareListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.Share_DialogStyle);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_base, null);

        final ShareFragment fragment = (ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_share);
        fragment.setShareMessage(message);
        fragment.setShareListener(new ShareFragment.ShareFragmentLisener() {
            @Override
            public void onClick(SharePlatform platform) {
                // The share keeps running after the dialog closes; its result still reaches the
                // caller through onShare below.
                dialog.dismiss();
            }

            @Override
            public void onShare(SharePlatform platform, ErrorModel error) {
                listener.onShareResult(platform, error);
            }
        });

        Button cancel = (Button) view.findViewById(R.id.tx_popu_share_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width; the height is left to the layout.
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Share_DialogAnim);
        dialog.show();

        // Both the cancel path and the dismiss path remove the share fragment from the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        });

    }
}
