/*
 * A TextView subclass that only delegates: its constructors and onMeasure call TextView unchanged,
 * so it measures and draws exactly as a TextView does.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SelfAdaptionParentTextView extends TextView {

    public SelfAdaptionParentTextView(Context context) {
        super(context);
    }

    public SelfAdaptionParentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfAdaptionParentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
