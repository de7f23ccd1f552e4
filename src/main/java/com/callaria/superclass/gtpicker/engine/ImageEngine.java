/*
 * Abstracts picture loading for the picker so any image loader can back it. Thumbnails take one
 * square edge size and a placeholder, while full images take separate width and height.
 * supportAnimatedGif reports whether animated gifs are supported.
 */
package com.callaria.superclass.gtpicker.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the picker's pictures: grid thumbnails (square, resize pixels) and full images.
 */
public interface ImageEngine {

    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    boolean supportAnimatedGif();
}
