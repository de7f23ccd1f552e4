package com.zenberix.pbvm.ppt.views;

import android.content.Context;
import android.graphics.Canvas;

/**
 * What the whiteboard draws on a page that has no picture yet.
 */
public abstract class PlaceHolderView {
    protected Context mContext;

    public PlaceHolderView(Context context) {
        this.mContext = context;
    }

    public abstract void onLayout(int width, int height);

    public abstract void onDraw(Canvas canvas, float x, float y);
}
