/*
 * Entry point for SVGA playback: get returns a fresh Loader on each call, so replacements and
 * listeners never carry over between animations.
 */
package com.valravia.android.zenberix_basesdk.svga;

import android.content.Context;

public class Svga {

    private Svga() {
    }

    Svga getInstance() {
        return Holder.INSTANCE;
    }

    public static Loader get(Context context) {
        return new Loader(context);
    }

    private static class Holder {
        private static final Svga INSTANCE = new Svga();
    }
}
