/*
 * Declares the single callback, doPerform, which a jockey handler uses to receive the fragment,
 * Jockey, WebView and event parameters.
 */
package com.baijiahulian.android.base.jockeys;

import android.webkit.WebView;

import com.baijiahulian.android.base.fragment.WebViewFragment;
import com.baijiahulian.jockeyjs.Jockey;

import java.util.Map;

/**
 * 定义handle方法接口拓展
 */
public interface JockeyHandlerWrapper {

    void doPerform(WebViewFragment fragment, Jockey jockey, WebView webView, Map<Object, Object> params);

}
