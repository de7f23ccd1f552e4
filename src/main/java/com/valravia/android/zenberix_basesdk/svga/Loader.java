/*
 * Collects the settings for one SVGA playback (an asset name, text and image replacements keyed by
 * layer id, and an optional listener), then decodes the asset and plays it in a given view.
 * Setters return this so calls chain, and into must come last because it reads every collected
 * value. On a successful parse the listener gets onPrepare, the replacements are folded into one
 * dynamic entity, and the animation starts; the Loader is also the view's playback callback and
 * relays finish, pause, repeat and step events.
 */
package com.valravia.android.zenberix_basesdk.svga;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.text.TextUtils;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class Loader implements SVGACallback {

    private Context mContext;
    private String mAssetsRes;

    private List<ImageDynamicAttr> mImages = new ArrayList<>();
    private List<TextDynamicAttr> mTexts = new ArrayList<>();
    /**
     * Optional; every notify path checks it for null, so playback works with no listener.
     */
    private SvgaPlayCallback mPlayCallback;

    Loader(Context context) {
        this.mContext = context;
    }

    public Loader loadWithAssets(String assets) {
        this.mAssetsRes = assets;
        return this;
    }


    public Loader addImage(ImageDynamicAttr image) {
        mImages.add(image);
        return this;
    }

    public Loader addText(TextDynamicAttr text) {
        mTexts.add(text);
        return this;
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public Loader addCallback(SvgaPlayCallback callback) {
        mPlayCallback = callback;
        return this;
    }

    /**
     * The view gets a drawable only inside onComplete; on a parse failure it is left as it was and
     * only onError reaches the listener.
     */
    public void into(SVGAImageView imageView) {
        SVGAParser parser = new SVGAParser(mContext);

        parser.decodeFromAssets(mAssetsRes, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                notifyPlayPrepare();
                SVGADynamicEntity dynamicEntity = getSvgaDynamicEntity();
                if (dynamicEntity == null) {
                    imageView.setImageDrawable(new SVGADrawable(videoItem));
                } else {
                    imageView.setImageDrawable(new SVGADrawable(videoItem, dynamicEntity));
                }
                imageView.startAnimation();
            }

            @Override
            public void onError() {
                notifyPlayError();
            }
        });

        // Registered on the view so its playback events come back through the SVGACallback methods
        // below.
        imageView.setCallback(this);
    }

    private void notifyPlayPrepare() {
        if (mPlayCallback != null) {
            mPlayCallback.onPrepare();
        }
    }

    private void notifyPlayError() {
        if (mPlayCallback != null) {
            mPlayCallback.onError();
        }
    }

    /**
     * Returns null when no text and no image was added, which makes into use the plain drawable
     * rather than one with replacements.
     */
    private SVGADynamicEntity getSvgaDynamicEntity() {
        if (mImages.size() <= 0 && mTexts.size() <= 0) {
            return null;
        }

        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        addDynamicText(dynamicEntity);
        addDynamicImage(dynamicEntity);
        return dynamicEntity;
    }

    private void addDynamicText(SVGADynamicEntity dynamicEntity) {
        // Each text gets its own paint: size 0 keeps the default text size, a null typeface keeps
        // the default face, and the color falls back to the builder's white.
        for (TextDynamicAttr text : mTexts) {

            TextPaint paint = new TextPaint();
            if (text.mSize > 0) {
                paint.setTextSize(text.mSize);
            }
            if (text.mTypeface != null) {
                paint.setTypeface(text.mTypeface);
            }
            paint.setFakeBoldText(text.isBold);
            paint.setColor(text.mColor); //填入颜色
            dynamicEntity.setDynamicText(text.mContent, paint, text.mLayerId);
        }
    }

    private void addDynamicImage(SVGADynamicEntity dynamicEntity) {
        for (ImageDynamicAttr image : mImages) {
            // A resource id above zero wins over a URL; an entry with neither is skipped, so its
            // layer keeps the image from the asset.
            if (image.mImgId > 0) {
                dynamicEntity.setDynamicImage(createBitmap(image.mImgId), image.mLayerId);
            } else if (!TextUtils.isEmpty(image.mImgUrl)) {
                dynamicEntity.setDynamicImage(image.mImgUrl, image.mLayerId);
            }
        }
    }

    private Bitmap createBitmap(int resId) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resId, option);

        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    @Override
    public void onFinished() {
        if (mPlayCallback != null) {
            mPlayCallback.onFinish();
        }
    }

    @Override
    public void onPause() {
        if (mPlayCallback != null) {
            mPlayCallback.onPause();
        }
    }

    @Override
    public void onRepeat() {
        if (mPlayCallback != null) {
            mPlayCallback.onRepeat();
        }
    }

    @Override
    public void onStep(int frame, double percentage) {
        if (mPlayCallback != null) {
            mPlayCallback.onProgress(frame, percentage);
        }
    }
}
