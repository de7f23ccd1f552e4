/*
 * A WebView subclass that adds no behavior. Its three constructors pass the context, attributes
 * and default style straight to WebView, so it can be built in code or inflated from layout XML.
 */
package com.valravia.weishi.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PopWebView extends WebView {
    public PopWebView(Context context) {
        super(context);
    }

    public PopWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
