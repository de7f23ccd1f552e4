/*
 * Loads an image from a string source into an ImageView through Glide, cropped to a circle, with a
 * default avatar drawable shown until it loads; a null context or view makes it return without
 * loading.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.baijiahulian.live.ui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static void loadImage(Context context, String data, ImageView img) {
        if (context == null || img == null) return;
        Glide.with(context)
                .asDrawable()
                .load(data)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())
                        .placeholder(R.drawable.live_ic_video_speak_default_avatar))
                .into(img);
    }
}
