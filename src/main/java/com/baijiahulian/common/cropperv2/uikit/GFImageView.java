package com.baijiahulian.common.cropperv2.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picker kit's image view; the web dialog uses it for its loading picture.
 */
public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GFImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
