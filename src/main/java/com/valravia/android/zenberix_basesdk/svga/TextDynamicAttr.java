/*
 * Describes one text replacement for a named SVGA layer: content, color, size, weight and
 * typeface. The nested builder starts from defaults, and build copies its values into this holder,
 * which Loader reads field by field to create one paint per text.
 */
package com.valravia.android.zenberix_basesdk.svga;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TextDynamicAttr {

    /**
     * Zero leaves the paint at its default text size, because Loader applies only values above
     * zero.
     */
    int mSize;
    int mColor;
    Typeface mTypeface;
    String mLayerId;
    String mContent;
    boolean isBold;

    private TextDynamicAttr(Build build) {
        mLayerId = build.mLayerId;
        mContent = build.mContent;
        mTypeface = build.mTypeface;
        mColor = build.mColor;
        mSize = build.mSize;
        isBold = build.isBold;
    }

    public static class Build {
        private String mLayerId;
        private String mContent;
        private Typeface mTypeface;
        /**
         * White unless setColor is called.
         */
        private int mColor = Color.WHITE;
        private int mSize;
        private boolean isBold;

        public Build(String id) {
            mLayerId = id;
        }

        public Build setContent(String text) {
            this.mContent = text;
            return this;
        }

        public Build setColor(int color) {
            this.mColor = color;
            return this;
        }

        public Build setSize(int size) {
            this.mSize = size;
            return this;
        }

        public Build isBold(boolean isBold) {
            this.isBold = isBold;
            return this;
        }

        public Build setTypeface(Typeface typeface) {
            this.mTypeface = typeface;
            return this;
        }

        public TextDynamicAttr build() {
            // A null or empty layer id throws IllegalArgumentException, since the replacement
            // could not be matched to any layer.
            if (TextUtils.isEmpty(mLayerId)) {
                throw new IllegalArgumentException("please set invalid layerId");
            }
            // Null or empty content becomes an empty string, so the layer is drawn blank instead
            // of receiving null.
            if (TextUtils.isEmpty(mContent)) {
                mContent = "";
            }
            return new TextDynamicAttr(Build.this);
        }

    }

}
