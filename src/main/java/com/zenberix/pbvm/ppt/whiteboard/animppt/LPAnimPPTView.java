/*
 * Hosts the animated PPT in a WebView and links it to Java through a JavaScript bridge. The page
 * calls send on the object exposed as "bridge", which hands non-empty strings to the presenter.
 * Java sends commands with callJS, which evaluates bridge.receive with a JSON action on the UI
 * thread. Each navigation method builds a small action object with a "name" field. The presenter
 * starts when a page finishes loading, and page-change callbacks are relayed to an optional router
 * listener.
 */
package com.zenberix.pbvm.ppt.whiteboard.animppt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.PBRoom;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAnimPPTView extends WebView implements LPAnimPPTContract.View, LPAnimPPTRouterListener {
    private LPAnimPPTContract.Presenter presenter;
    private LPAnimPPTRouterCallbackListener listener;

    /**
     * The presenter is created before init so it exists by the time onPageFinished can call it.
     */
    public LPAnimPPTView(Context context, PBRoom room) {
        super(context);
        this.presenter = new LPAnimPPTPresenter(this, room);
        this.init();
    }

    /**
     * Optional; page-change callbacks are dropped while it is null.
     */
    public void setRouterListener(LPAnimPPTRouterCallbackListener listener) {
        this.listener = listener;
    }

    public void init() {

        this.getSettings().setJavaScriptEnabled(true);

        // Exposes this view to page scripts as "bridge"; on API 17 and above only
        // @JavascriptInterface methods, here send, can be called.
        this.addJavascriptInterface(this, "bridge");

        this.setVerticalScrollBarEnabled(false);

        this.getSettings().setDomStorageEnabled(true);

        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB application cache limit.
        this.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        String appCachePath = this.getContext().getApplicationContext().getCacheDir().getAbsolutePath();

        this.getSettings().setAppCachePath(appCachePath);

        this.getSettings().setAllowFileAccess(true);

        this.getSettings().setAppCacheEnabled(true);

        // Page loads skip the HTTP cache even though the application cache is configured above.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The default progress handling runs between VdsAgent start and end hooks.
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        this.setWebChromeClient(webChromeClient);
        // The same client instance is also registered with VdsAgent.
        VdsAgent.setWebChromeClient(this, webChromeClient);

        // setWebContentsDebuggingEnabled exists only from KitKat, and it is turned on only when
        // the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs each time any page finishes loading, so a reload calls presenter.start
                // again.
                presenter.start();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

        });


    }

    /**
     * WebView calls bridge methods on a background thread, not the UI thread; null or empty
     * strings are ignored.
     */
    @JavascriptInterface
    public void send(String str) {
        if (!TextUtils.isEmpty(str)) {

            this.presenter.onJSCallBack(str);

        }
    }

    @Override
    public void callJS(final String json) {
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "javascript:bridge.receive(" + new JSONObject(json) + ")";
                    LPAnimPPTView.this.loadUrl(url);
                    // VdsAgent is told about the same URL after it is loaded.
                    VdsAgent.loadUrl((View) LPAnimPPTView.this, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Relays the page's page-change result unchanged.
     */
    @Override
    public void onPageChangeFinish(int page, int step, int totalstep, boolean isFirstPage, boolean isLastPage, boolean hasNext, boolean hasPre, boolean needFakeSlideEffect) {
        if (this.listener != null) {
            listener.onAnimPageChangeFinish(page, step, totalstep, isFirstPage, isLastPage, hasNext, hasPre, needFakeSlideEffect);
        }
    }

    @Override
    public void onPageChangeStart(boolean needFakeSlideEffect) {
        if (this.listener != null) {
            listener.onAnimPageChangeStart(needFakeSlideEffect);
        }
    }

    @Override
    public void gotoPage(int page) {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "goto_page");
            action.put("page", page);
            action.put("step", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callJS(action.toString());
    }

    @Override
    public void nextPage() {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "next_page");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callJS(action.toString());
    }

    @Override
    public void prevPage() {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "prev_page");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callJS(action.toString());
    }

    @Override
    public void nextStep() {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "next_step");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callJS(action.toString());
    }

    @Override
    public void prevStep() {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "prev_step");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callJS(action.toString());
    }

    /**
     * state is sent unchanged as "value", for example {"name":"fit_change","value":1}.
     */
    public void fitChange(int state) {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "fit_change");
            action.put("value", state);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.callJS(action.toString());
    }

    /**
     * Carries only the action name, so the page works out the new size itself.
     */
    public void sizeChange() {
        JSONObject action = new JSONObject();

        try {
            action.put("name", "size_change");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callJS(action.toString());
    }

    /**
     * Destroys the WebView, then the presenter; because presenter is set to null afterwards, a
     * second call would throw.
     */
    public void destroy() {
        super.destroy();

        this.presenter.destroy();
        this.presenter = null;
    }

}
