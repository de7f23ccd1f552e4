// Stand-in for Tencent X5 (com.tencent.smtt, not served by the registry): progress and title of an
// X5 WebView's page. WebView hands the system WebView's callbacks on to these.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
