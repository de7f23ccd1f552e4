package com.dralania.liveback.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The small movable box that holds the video or the PPT, whichever is not shown large.
 */
public class VideoContainerLayout extends FrameLayout {
    public VideoContainerLayout(Context context) {
        super(context);
    }

    public VideoContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
