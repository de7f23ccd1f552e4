package com.dralania.liveback.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The chat area of a pure (video-only) playback, beside the video.
 */
public class PureChatLayout extends RelativeLayout {
    public PureChatLayout(Context context) {
        super(context);
    }

    public PureChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
