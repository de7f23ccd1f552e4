// Stand-in for the Jockey JavaScript bridge library (com.baijiahulian.jockeyjs), not in the sources: reads jockey://
// page loads of a WebView, hands their JSON payload to the event's handler and calls the page back.
package com.baijiahulian.jockeyjs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JockeyImpl implements Jockey {
    private static final String TAG = "JockeyImpl";

    private final Map<String, JockeyHandler> mHandlers = new HashMap<>();
    private final Gson mGson = new Gson();
    private WebViewClient mClient;

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.setWebViewClient(new JockeyWebViewClient());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mClient = client;
    }

    @Override
    public void on(String event, JockeyHandler handler) {
        mHandlers.put(event, handler);
    }

    @Override
    public void off(String event) {
        mHandlers.remove(event);
    }

    /**
     * Runs the handler of a jockey:// URL and answers the page; false for any other URL.
     */
    boolean handleUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String event = uri.getHost();
        String id = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
        Map<Object, Object> payload = new HashMap<>();
        String query = uri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            try {
                Map<?, ?> json = mGson.fromJson(Uri.decode(query), Map.class);
                if (json != null) {
                    payload.putAll(json);
                }
            } catch (Exception e) {
                Log.e(TAG, "bad payload of " + event + ": " + e.getMessage());
            }
        }
        JockeyHandler handler = mHandlers.get(event);
        if (handler != null) {
            handler.doPerform(payload);
        }
        view.loadUrl("javascript:Jockey.triggerCallback(\"" + id + "\")");
        return true;
    }

    private class JockeyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (handleUrl(view, url)) {
                return true;
            }
            return mClient != null && mClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mClient != null) {
                mClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mClient != null) {
                mClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mClient != null) {
                mClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
