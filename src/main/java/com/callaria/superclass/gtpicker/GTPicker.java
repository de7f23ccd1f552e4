/*
 * Static entry points that open either a single-image picker or a crop screen, from a Fragment or
 * from an Activity. Every method builds the same CropImageOptions: a 1:1 aspect ratio that is
 * locked only when enableCrop is true, plus the requested output width and height. The picker
 * methods give those options to the Matisse builder and return the result under the caller's
 * request code. The cropper methods put the image uri, its resolved file path, a source marker,
 * the tip style and the options into an Intent for CropImageActivity, and always use request code
 * 1004.
 */
package com.callaria.superclass.gtpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.callaria.superclass.gtpicker.engine.impl.GlideEngine;
import com.callaria.superclass.gtpicker.internal.ui.CropImageActivity;
import com.callaria.superclass.gtpicker.internal.utils.PathUtils;
import com.callaria.superclass.gtpicker.utils.Matisse;
import com.callaria.superclass.gtpicker.utils.MimeType;
import com.theartofdev.edmodo.cropper.CropImageOptions;

/**
 * Final, with only static methods. Each Fragment overload matches its Activity overload, except
 * for which object supplies resources, context and the result callback.
 */
public final class GTPicker {

    // 打开图片选择器 单选图片
    public static void openGTPickerSingle(final Fragment fragment, int targetRequestCode, boolean enableCrop,
        int requestOutputWidth, int requestOutputHeight) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        // fixAspectRatio follows enableCrop, so the square 1:1 ratio set below is enforced only
        // when enableCrop is true.
        cropImageOptions.fixAspectRatio = enableCrop;
        cropImageOptions.aspectRatioX = 1;
        cropImageOptions.aspectRatioY = 1;
        cropImageOptions.outputRequestWidth = requestOutputWidth;
        cropImageOptions.outputRequestHeight = requestOutputHeight;
        // Sets the picker up for exactly one image, with no preview, edit or original toggle. It
        // shows a three-column grid of thumbnails at 0.8 scale, loaded through GlideEngine.
        Matisse.from(fragment)
            .choose(MimeType.ofImage(true), true)
            .showSingleMediaType(true)
            .title(fragment.getResources().getString(R.string.picker_title))
            .countable(false)
            .maxSelectable(1)
            .showPreview(false)
            .enableEdit(false)
            .cropOptions(cropImageOptions)
            .spanCount(3)
            .thumbnailScale(0.8f)
            .imageEngine(new GlideEngine())
            .originalEnable(false)
            .autoHideToolbarOnSingleTap(true)
            .forResult(targetRequestCode);
    }

    // 打开图片选择器 单选图片
    public static void openGTPickerSingle(final Activity activity, int targetRequestCode, boolean enableCrop,
        int requestOutputWidth, int requestOutputHeight) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.fixAspectRatio = enableCrop;
        cropImageOptions.aspectRatioX = 1;
        cropImageOptions.aspectRatioY = 1;
        cropImageOptions.outputRequestWidth = requestOutputWidth;
        cropImageOptions.outputRequestHeight = requestOutputHeight;
        Matisse.from(activity)
            .choose(MimeType.ofImage(true), true)
            .showSingleMediaType(true)
            .title(activity.getResources().getString(R.string.picker_title))
            .countable(false)
            .maxSelectable(1)
            .showPreview(false)
            .enableEdit(false)
            .cropOptions(cropImageOptions)
            .spanCount(3)
            .thumbnailScale(0.8f)
            .imageEngine(new GlideEngine())
            .originalEnable(false)
            .autoHideToolbarOnSingleTap(true)
            .forResult(targetRequestCode);
    }

    // 打开裁剪界面 单选
    public static void openGTCropper(Fragment fragment, Uri imageUri, String cropTipsStyle, boolean enableCrop,
        int requestOutputWidth, int requestOutputHeight) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.fixAspectRatio = enableCrop;
        cropImageOptions.aspectRatioX = 1;
        cropImageOptions.aspectRatioY = 1;
        cropImageOptions.outputRequestWidth = requestOutputWidth;
        cropImageOptions.outputRequestHeight = requestOutputHeight;
        Intent intentCrop = new Intent(fragment.getContext(), CropImageActivity.class);
        intentCrop.putExtra("imageUri", imageUri);
        // The file path is resolved from the uri using the fragment's context and is sent along
        // with the uri itself.
        intentCrop.putExtra("imagePath",
            PathUtils.getPath(fragment.getContext(), imageUri));
        intentCrop.putExtra("fromType", "photos");
        intentCrop.putExtra("cropTip", cropTipsStyle);
        intentCrop.putExtra("cropOptions", cropImageOptions);
        // The result returns to the fragment under the fixed code 1004, not a code the caller
        // chooses, so result handling must check for that value.
        fragment.startActivityForResult(intentCrop, 1004);
    }

    // 打开裁剪界面 单选
    public static void openGTCropper(Activity activity, Uri imageUri, String cropTipsStyle, boolean enableCrop,
        int requestOutputWidth, int requestOutputHeight) {
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.fixAspectRatio = enableCrop;
        cropImageOptions.aspectRatioX = 1;
        cropImageOptions.aspectRatioY = 1;
        cropImageOptions.outputRequestWidth = requestOutputWidth;
        cropImageOptions.outputRequestHeight = requestOutputHeight;
        Intent intentCrop = new Intent(activity, CropImageActivity.class);
        intentCrop.putExtra("imageUri", imageUri);
        intentCrop.putExtra("imagePath",
            PathUtils.getPath(activity, imageUri));
        intentCrop.putExtra("fromType", "photos");
        intentCrop.putExtra("cropTip", cropTipsStyle);
        intentCrop.putExtra("cropOptions", cropImageOptions);
        // Uses the same fixed request code 1004 as the fragment overload, and the result is
        // delivered to the activity.
        activity.startActivityForResult(intentCrop, 1004);
    }

}
