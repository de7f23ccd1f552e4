/*
 * Shows one image full width in a dialog. The URL comes from the arguments under
 * PICTURE_IMAGE_URL, init reads it and then builds the views, Picasso loads the image while a
 * label reports progress, and a tap on the image closes the dialog. setWindowParams sets the
 * window's width, dim and animation.
 */
package com.dralania.liveback.ui.picturepreview;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.liveback.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PicturePreviewDialogFragment extends BaseDialogFragment {
    private TextView pictureLoadingTv;
    private ImageView pictureImageView;
    private String imageUrl;
    /**
     * Key callers must use when putting the image URL into the bundle passed to this dialog.
     */
    public static final String PICTURE_IMAGE_URL = "picture_image_url";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picture_preview_layout;
    }

    @Override
    protected void init(Bundle saveState, Bundle arg) {
        // Hides the base dialog's own background and makes the content transparent, so only the
        // dimmed window and the picture show.
        super.hideBackground()
                .contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.liveback_transparent));
        if (arg != null) {
            imageUrl = arg.getString(PICTURE_IMAGE_URL);
        }
        initViews();
    }

    private void initViews() {
        pictureLoadingTv = (TextView) contentView.findViewById(R.id.liveback_dialog_big_picture_loading_label);
        pictureImageView = (ImageView) contentView.findViewById(R.id.liveback_dialog_big_picture_img);
        // Both memory policies are set, so the image is neither read from nor written to Picasso's
        // memory cache, and each opening downloads it again.
        Picasso.with(getContext()).load(imageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(pictureImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        pictureLoadingTv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        // On failure the label stays visible and its text switches to the failure
                        // message instead of being hidden.
                        pictureLoadingTv.setText(R.string.liveback_image_loading_fail);
                    }
                });
        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the tap close the dialog even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Dims whatever lies behind the dialog by 85 percent.
        windowParams.dimAmount = 0.85F;
        windowParams.windowAnimations = R.style.ViewBigPicAnim;
    }
}
