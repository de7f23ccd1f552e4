/*
 * A ScrollView that passes every size change, new and old width and height in pixels, to one
 * optional listener.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OnSizeChangeScrollView extends ScrollView {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public OnSizeChangeScrollView(Context context) {
        this(context, null);
    }

    public OnSizeChangeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnSizeChangeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees the new size already applied; with no
        // listener set the change is ignored.
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != onResizeListener) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }

}
