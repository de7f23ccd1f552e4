/*
 * Shows one picture, from a URL passed in the arguments bundle, in a full-width dialog over a
 * dimmed screen, and closes the dialog when the picture is tapped. The base class calls
 * getLayoutId for the layout, init to read the bundle and bind the views, and setWindowParams to
 * size and animate the window.
 */
package com.zenberix.playback.util;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.ui.R;

public class PicturePreviewDialogFragment extends BaseDialogFragment {

    public static final String PICTURE_IMAGE_URL = "picture_image_url";

    private TextView pictureLoadingTv;
    private ImageView pictureImageView;

    private String imageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.wzzb_picture_preview_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle bundle) {
        // Makes the dialog's own background transparent, so only the picture shows against the
        // dimmed screen.
        super.hideBackground().contentBackgroundColor(ContextCompat
                .getColor(getContext(), R.color.liveback_transparent));
        // With no arguments bundle, imageUrl stays null when the picture is loaded.
        if (bundle != null){
            imageUrl = bundle.getString(PICTURE_IMAGE_URL);
        }

        initViews();
    }

    private void initViews(){
        pictureLoadingTv = contentView.findViewById(R.id.liveback_dialog_big_picture_loading_label);
        pictureImageView = contentView.findViewById(R.id.liveback_dialog_big_picture_img);
        pictureImageView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(imageUrl).into(pictureImageView);

        pictureImageView.setOnClickListener(v -> {
            VdsAgent.onClick(this, v);
            // Dismissing while allowing state loss lets the tap close the dialog even after the
            // host has saved its state.
            dismissAllowingStateLoss();
        });
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams lp) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // On a scale of 0 to 1, 0.85 darkens what lies behind the dialog almost to black.
        lp.dimAmount = 0.85f;
        lp.windowAnimations = R.style.ViewBigPicAnim;
    }

    @Override
    protected void onDialogDismiss() {

    }
}
