/*
 * Shows an image in a cropping view, lets the user rotate it a quarter turn at a time, and on
 * confirm saves the cropped bitmap to a file whose path is returned to the caller. onCreate reads
 * the image path, original Uri, source type, tip text and crop options from the launching intent,
 * applies the options to the view and loads the bitmap. The rotate buttons act only once a bitmap
 * has loaded. Confirm runs cropPhoto, which sets an OK result carrying the saved path and the
 * original Uri only for the photos or camera source types, then finishes.
 */
package com.callaria.superclass.gtpicker.internal.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.callaria.superclass.gtpicker.R;
import com.callaria.superclass.gtpicker.internal.utils.PathUtils;
import com.callaria.superclass.gtpicker.internal.utils.Platform;
import com.callaria.superclass.gtpicker.internal.utils.UIUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values accepted for EXTRA_FROM_TYPE; cropPhoto sets a result only when the source type
     * equals one of these two.
     */
    public static final String FROM_TYPE_PHOTOS = "photos";
    public static final String FROM_TYPE_CAMERA = "camera";
    /**
     * Keys read from the launching intent; EXTRA_IMAGE_URI and EXTRA_IMAGE_PATH are also the
     * result keys, where the path then names the saved crop instead of the source.
     */
    public static final String EXTRA_FROM_TYPE = "fromType";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_IMAGE_URI = "imageUri";
    public static final String EXTRA_CROP_OPTIONS = "cropOptions";
    public static final String EXTRA_CROP_TIP = "cropTip";

    /**
     * Returned unchanged in the result, beside the path of the saved crop.
     */
    private Uri imageOriginUri;
    private CropImageView cropImageView;
    private ImageView leftRotate;
    private ImageView rightRotate;
    private View iv_back;
    private TextView tv_confirm;
    private LinearLayout cropLayout;
    private TextView mCropTip;
    /**
     * Stays null when no path was given or loading returned nothing; rotation clicks are ignored
     * while it is null.
     */
    private Bitmap bitmap;

    private String fromType;
    private String cropTip;

    /**
     * Requested output size; it stays 0 when no options were passed, so the crop keeps its natural
     * size.
     */
    private int outWidth;
    private int outHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_crop_image);
        iv_back = findViewById(R.id.iv_back);
        tv_confirm = findViewById(R.id.tv_confirm);
        cropLayout = findViewById(R.id.crop_layout);
        cropImageView = findViewById(R.id.CropImageView);
        leftRotate = findViewById(R.id.left_rotate);
        rightRotate = findViewById(R.id.right_rotate);
        mCropTip = (TextView) findViewById(R.id.crop_tip);
        leftRotate.setOnClickListener(this);
        rightRotate.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        imageOriginUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
        fromType = intent.getStringExtra(EXTRA_FROM_TYPE);
        cropTip = intent.getStringExtra(EXTRA_CROP_TIP);
        CropImageOptions options = intent.getParcelableExtra(EXTRA_CROP_OPTIONS);
        applyOptions(options);
        if (TextUtils.isEmpty(cropTip)) {
            mCropTip.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mCropTip, View.GONE);
        } else {
            mCropTip.setText(cropTip);
            mCropTip.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mCropTip, View.VISIBLE);
        }
        // With an empty path no bitmap is loaded and the view stays empty.
        if (!TextUtils.isEmpty(path)) {
            bitmap = UIUtils.zoomImage(path, getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight());
            if (bitmap != null) {
                // An OutOfMemoryError while showing or rotating the image is swallowed, so the
                // activity stays open.
                try {
                    cropImageView.setImageBitmap(bitmap);
                    if (options != null) {
                        // Only positive initial rotations are applied; zero or negative values
                        // leave the image as loaded.
                        if (options.initialRotation > 0) {
                            cropImageView.rotateImage(options.initialRotation);
                        }
                    }
                } catch (OutOfMemoryError ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.left_rotate) {
            if (bitmap != null) {
                // Each click turns the image a quarter turn, left by -90 or right by 90.
                cropImageView.rotateImage(-90);
            }
        } else if (id == R.id.right_rotate) {
            if (bitmap != null) {
                cropImageView.rotateImage(90);
            }
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_confirm) {
            cropPhoto();
        }
    }

    /**
     * Apply the given {@link CropImageOptions} to the cropping window.
     */
    private void applyOptions(CropImageOptions options) {
        // Without options the view keeps its layout defaults and outWidth and outHeight remain 0.
        if (options == null) {
            return;
        }
        outWidth = options.outputRequestWidth;
        outHeight = options.outputRequestHeight;
        cropImageView.setAspectRatio(options.aspectRatioX, options.aspectRatioY);

        cropImageView.setFixedAspectRatio(options.fixAspectRatio);
        cropImageView.setMaxCropResultSize(options.maxCropResultWidth, options.maxCropResultHeight);
        cropImageView.setMinCropResultSize(options.minCropResultWidth, options.minCropResultHeight);

        cropImageView.setCropShape(options.cropShape);
        cropImageView.setSnapRadius(options.snapRadius);
        cropImageView.setFlippedHorizontally(options.flipHorizontally);
        cropImageView.setFlippedVertically(options.flipVertically);

        cropImageView.setGuidelines(options.guidelines);
        cropImageView.setScaleType(options.scaleType);
        cropImageView.setAutoZoomEnabled(options.autoZoomEnabled);
        cropImageView.setMaxZoom(options.maxZoom);
        cropImageView.setMultiTouchEnabled(options.multiTouchEnabled);
    }

    private void cropPhoto() {
        Bitmap crop = null;
        try {
            // Resizing needs both dimensions; for example, a request of 800 by 0 falls back to the
            // unscaled crop.
            if (outWidth > 0 && outHeight > 0) {
                crop = cropImageView.getCroppedImage(outWidth, outHeight);
            } else {
                crop = cropImageView.getCroppedImage();
            }
        } catch (NullPointerException e) {
        }
        if (crop != null) {
            // With write-storage permission the crop goes to the shared image cache path,
            // otherwise to a picker folder inside the app's private cache directory.
            String imagePath = Platform.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? PathUtils.getImageCachePath(this) :
                    getCacheDir().getAbsolutePath() + "/picker";
            // The value returned by savePhoto replaces the directory and is the path sent back.
            imagePath = PathUtils.savePhoto(crop, imagePath);
            // A missing or unknown source type gets no result set, so the caller sees the default
            // cancelled result.
            if (FROM_TYPE_PHOTOS.equals(fromType)) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IMAGE_URI, imageOriginUri);
                intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
                setResult(RESULT_OK, intent);
            } else if (FROM_TYPE_CAMERA.equals(fromType)) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IMAGE_URI, imageOriginUri);
                intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
                setResult(RESULT_OK, intent);
            }
            // The bitmap is recycled once saved, because only the file path is handed back.
            crop.recycle();
        }
        // Reached whether or not cropping succeeded.
        finish();
    }
}
