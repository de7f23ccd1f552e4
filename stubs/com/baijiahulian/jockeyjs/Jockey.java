// Stand-in for the Jockey JavaScript bridge library (com.baijiahulian.jockeyjs), not in the sources: a page's events
// reach native handlers and the page is called back.
package com.baijiahulian.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Bridge between a page's JavaScript and native handlers: the page sends an event by loading
 * {@code jockey://<event>/<id>?<JSON payload>}; the handler registered for the event gets the
 * payload and the page is told with {@code Jockey.triggerCallback(id)}.
 */
public interface Jockey {

    String SCHEME = "jockey";

    /**
     * Takes over the WebView's client; set the page's own client with setWebViewClient.
     */
    void configure(WebView webView);

    void setWebViewClient(WebViewClient client);

    void on(String event, JockeyHandler handler);

    void off(String event);
}
