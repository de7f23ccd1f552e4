// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by the registry: loads an animation
// file (from assets or a stream) off the main thread and reports the result on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        try {
            parse(context.getAssets().open(name), name, callback);
        } catch (IOException | RuntimeException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }

    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        parse(inputStream, cacheKey, callback, true);
    }

    /**
     * closeInputStream false leaves the stream open after it is read.
     */
    public void parse(final InputStream inputStream, final String cacheKey, final ParseCompletion callback,
                      final boolean closeInputStream) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    if (closeInputStream) {
                        inputStream.close();
                    }
                    // Any non-empty stream counts as success here, even one that is no SVGA file,
                    // and cacheKey is ignored. SVGAPlayer reports onError for a file it cannot
                    // decode and caches decoded files under cacheKey.
                    if (out.size() > 0) {
                        entity = new SVGAVideoEntity(out.toByteArray());
                    }
                } catch (IOException | RuntimeException ignored) {
                }
                final SVGAVideoEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "SVGAParser").start();
    }
}
