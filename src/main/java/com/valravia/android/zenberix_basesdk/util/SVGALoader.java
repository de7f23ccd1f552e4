/*
 * Parses SVGA animation files into an SVGAImageView and starts playback once parsing completes.
 * loadIS reads the file through SkinManager's asset stream, and loadSVGA reads it straight from
 * the app's AssetManager. Both pass the same fixed cache key and ignore parse errors. The shared
 * instance keeps only the parser most recently created by loadIS.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.Context;

import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.InputStream;

public class SVGALoader {

    /**
     * The same key is passed to the parser for every file.
     */
    private final static String cacheKey = "svga";

    private static SVGALoader loader;
    private SVGAParser parser;

    public static SVGALoader getInstance() {
        if (loader == null) {
            synchronized (SVGALoader.class) {
                if (loader == null) {
                    loader = new SVGALoader();
                }
            }
        }
        return loader;
    }

    public void loadIS(Context context, String assetPath, final SVGAImageView view) {
        // A new parser is made on each call and replaces the one in the field.
        parser = new SVGAParser(context);
        final InputStream inputStream = SkinManager.getInstance().getAssetsInputStream(assetPath);
        // With no stream the view is left untouched and no callback is registered.
        if(inputStream == null){
            return;
        }
        parser.parse(inputStream, cacheKey, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                view.setImageDrawable(drawable);
                view.startAnimation();
            }

            @Override
            public void onError() {

            }
        }, true);
    }

    public void loadSVGA(Context context, String assetPath, final SVGAImageView view) {
        SVGAParser parser = new SVGAParser(context);
        try {
            // A missing asset throws IOException here, which the catch below prints.
            InputStream inputStream = context.getResources().getAssets().open(assetPath);
            if (inputStream != null) {
                parser.parse(inputStream, cacheKey, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        view.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                        view.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                }, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
