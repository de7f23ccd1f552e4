// Stand-in for libdanmaku (com.ixtavan.libdanmaku), the barrage library, not in the sources: an item's extra look.
package com.ixtavan.libdanmaku.custom.model;

/**
 * Extra look of one barrage item (tag 257 of the item), read by GTCustomTextStuffer.
 */
public class CustomStufferModel {
    private BgStyle bgStyle;

    public void setBgStyle(BgStyle bgStyle) {
        this.bgStyle = bgStyle;
    }

    public BgStyle getBgStyle() {
        return bgStyle;
    }

    /**
     * A rounded background behind the text.
     */
    public static class BgStyle {
        private int bgColor;
        private float marginVertical;

        public BgStyle setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public BgStyle setMarginVertical(float marginVertical) {
            this.marginVertical = marginVertical;
            return this;
        }

        public int getBgColor() {
            return bgColor;
        }

        public float getMarginVertical() {
            return marginVertical;
        }
    }
}
