package com.callaria.superclass.gtpicker.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UIUtils {

    /**
     * Decodes the image file at a power-of-two sample size so that it is not much larger than
     * maxWidth x maxHeight; null when the file can't be decoded.
     */
    public static Bitmap zoomImage(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
