/*
 * Static helpers that start a Glide load into an ImageView, each variant adding one set of
 * RequestOptions: a fixed decode size, placeholder and error drawables, a 10% thumbnail, center
 * cropping, or decoding as a GIF or as a still bitmap. Every method first checks its Context or
 * Activity and does nothing when the check fails. Only the Activity overload of loadImage logs
 * when this happens. No state is kept between calls, so each load is independent, and Glide ties
 * each request to the lifecycle of the context passed in.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * Log tag taken from the class's simple name, used only when a load is skipped for a destroyed
     * activity.
     */
    private static final String Tag = ImageLoader.class.getSimpleName();

    public static void loadImage(Context mContext, String urlToLoad, ImageView imageView) {
        if (mContext != null) {
            Glide.with(mContext).load(urlToLoad).into(imageView);
        }
    }

    /**
     * Taking an Object lets the caller pass any model Glide's load(Object) accepts, such as a URL
     * string, a resource id or a file, not only a string URL.
     */
    public static void loadImage(Activity mActivity, Object urlToLoad, ImageView imageView) {
        // Glide refuses to start a load for a destroyed activity and throws, so this guard turns
        // that case into a log line instead of a crash.
        if (mActivity != null && !mActivity.isDestroyed()) {
            Glide.with(mActivity).load(urlToLoad).into(imageView);
        } else {
            Log.e(Tag, "activity is destroy");
        }
    }

    /**
     * 根据指定大小加载图片
     *
     * @param urlToLoad
     * @param imageWidth
     * @param imageHeight
     * @param imageView
     */
    public static void loadImageWithSize(Context mContext,String urlToLoad, int imageWidth, int imageHeight, ImageView imageView) {
        if (mContext != null) {
            // override makes Glide decode at exactly this many pixels instead of the view's
            // measured size. For example, 200 and 100 give a 200x100 bitmap whatever the
            // ImageView's size.
            RequestOptions requestOptions = new RequestOptions().override(imageWidth, imageHeight);
            Glide.with(mContext).load(urlToLoad).apply(requestOptions).into(imageView);
        }
    }

    /**
     * 带loading加载图片
     *
     * @param urlToLoad
     * @param imageView
     * @param errorDrawableId
     * @param placeholderDrawableId
     */
    public static void loadImageWithLoading(Context mContext,String urlToLoad, ImageView imageView, int errorDrawableId, int placeholderDrawableId) {
        if (mContext != null) {
            RequestOptions imageOptions = new RequestOptions();
            // RequestOptions builder calls return the options object, so each result is assigned
            // back before the options are applied.
            imageOptions = imageOptions.placeholder(placeholderDrawableId);
            imageOptions = imageOptions.error(errorDrawableId);
            Glide.with(mContext).load(urlToLoad).apply(imageOptions).into(imageView);
        }
    }

    /**
     * 根据指定大小加载图片显示loading
     *
     * @param urlToLoad
     * @param imageWidth
     * @param imageHeight
     * @param imageView
     * @param errorDrawableId
     * @param placeholderDrawableId
     */
    public static void loadImageViewWithSize(Context mContext,String urlToLoad, int imageWidth, int imageHeight, ImageView imageView, int errorDrawableId, int placeholderDrawableId) {
        if (mContext != null) {
            // Same as loadImageWithSize, plus the placeholder and error drawable ids passed to
            // placeholder() and error().
            RequestOptions imageOptions = new RequestOptions().override(imageWidth, imageHeight);
            imageOptions = imageOptions.placeholder(placeholderDrawableId);
            imageOptions = imageOptions.error(errorDrawableId);
            Glide.with(mContext).load(urlToLoad).apply(imageOptions).into(imageView);
        }
    }

    /**
     * 缩略图的方式显示 缩略图的大小是原图的10%
     *
     * @param urlToLoad
     * @param imageView
     */
    public static void loadImageViewThumbnail(Context mContext,String urlToLoad, ImageView imageView) {
        if (mContext != null) {
            // thumbnail(0.1f) runs a second request at 10% of the target size and shows it until
            // the full image arrives. For a 400x400 target the thumbnail is decoded at about
            // 40x40.
            Glide.with(mContext).load(urlToLoad).thumbnail(0.1f).into(imageView);
        }
    }

    /**
     * 按比例裁减显示，去掉上下或者两边
     * glide默认按照伸缩来显示
     *
     * @param mContext
     * @param urlToLoad
     * @param imageView
     */

    public static void loadImageCrop(Context mContext,String urlToLoad, ImageView imageView) {
        if (mContext != null) {
            // centerCrop scales the image until it fills the view in both directions and cuts off
            // what overflows, on the top and bottom or on the sides.
            RequestOptions options = new RequestOptions().centerCrop();
            Glide.with(mContext).load(urlToLoad).apply(options).into(imageView);
        }
    }

    /**
     * 加载动图，显示gif动画
     *
     * @param urlToLoad
     * @param imageView
     */
    public static void loadImageAsGif(Context mContext,String urlToLoad, ImageView imageView) {
        if (mContext != null) {
            // asGif decodes the source as an animated GIF, so a source that is not a GIF ends the
            // load with an error.
            Glide.with(mContext).asGif().load(urlToLoad).into(imageView);
        }
    }
    /**
     * 加载动图，可指定宽高
     *
     * @param urlToLoad
     * @param imageView
     */
    public static void loadImageAsGif(Context mContext,String urlToLoad, int imageWidth, int imageHeight, ImageView imageView) {
        if (mContext != null) {
            // DiskCacheStrategy.DATA stores the original downloaded bytes on disk rather than the
            // resized result, so the same GIF can be decoded again at other sizes without
            // refetching.
            RequestOptions imageOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).override(imageWidth, imageHeight);
            Glide.with(mContext).asGif().load(urlToLoad).apply(imageOptions).into(imageView);
        }
    }

    public static void loadImageViewAsStaticGif(Context mContext,String urlToLoad, ImageView imageView) {
        if (mContext != null) {
            // asBitmap decodes only a still frame, so a GIF URL shows without animation.
            Glide.with(mContext).asBitmap().load(urlToLoad).into(imageView);
        }
    }

    /**
     * An Integer argument selects this overload over the String one, so a drawable resource id is
     * loaded as a GIF.
     */
    public static void loadImageAsGif(Context mContext, Integer drawableId, ImageView imageView) {
        if (mContext != null) {
            Glide.with(mContext).asGif().load(drawableId).into(imageView);
        }
    }

    public static void loadImageAsGif(Activity mActivity, Integer drawableId, ImageView imageView) {
        // Checks go in order: a null activity returns at once. From API 17, isDestroyed is asked,
        // since that method exists only from that level. On older devices isFinishing is the only
        // available check.
        if (mActivity == null) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mActivity.isDestroyed()) {
                return;
            }
        } else if (mActivity.isFinishing()) {
            return;
        }
        Glide.with(mActivity).asGif().load(drawableId).into(imageView);
    }

}
