/*
 * Hosts an HTML5 animated slide page in a WebView and passes messages both ways through a
 * JavaScript object named bridge. The page calls send, which hands non-empty JSON to the
 * presenter. The presenter and the navigation methods here call callJS, which runs bridge.receive
 * on the page from the UI thread. The presenter is started when a page load finishes. Page-change
 * callbacks received through LPAnimPPTRouterListener are forwarded to an optional router listener,
 * and destroy tears down the WebView before releasing the presenter.
 */
package com.zenberix.livecore.ppt.whiteboard.animppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTContract;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTRouterCallbackListener;
import com.zenberix.pbvm.ppt.whiteboard.animppt.LPAnimPPTRouterListener;
import com.zenberix.player.playback.PBRoom;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAnimPPTView extends WebView implements LPAnimPPTRouterListener, LPAnimPPTContract.View {

    /**
     * May be null; each forwarding callback checks it first.
     */
    private LPAnimPPTRouterCallbackListener routerListener;

    private LPAnimPPTContract.Presenter controller;

    /**
     * The presenter is built before init, so the WebViewClient registered there has one to start
     * when the page finishes loading; no URL is loaded here.
     */
    public LPAnimPPTView(Context context, PBRoom liveRoom) {
        super(context);
        this.controller = new AnimPPTControllerImpl(this, liveRoom);
        init();
    }

    public void setRouterListener(LPAnimPPTRouterCallbackListener listener) {
        this.routerListener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        //允许js执行
        getSettings().setJavaScriptEnabled(true);
        // Exposes this view to page script as bridge; on API 17 and later only methods annotated
        // with JavascriptInterface, here send, are callable from the page.
        addJavascriptInterface(this, "bridge");
        //不显示滚动条
        this.setVerticalScrollBarEnabled(false);
        //开启 DOM storage
        this.getSettings().setDomStorageEnabled(true);
        //设置H5应用缓存大小
        this.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        //设置缓存路径
        this.getSettings().setAppCachePath(appCachePath);
        //设置可以启用或禁止网页访问文件数据
        this.getSettings().setAllowFileAccess(true);
        //缓存
        getSettings().setAppCacheEnabled(true);
        //不使用缓存，只从网络获取
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // Remote debugging is switched on only on API 19 and later, and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // 开启 Chrome DevTool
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
                // onPageFinished can fire on every load, so a reload starts the presenter again.
                controller.start();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }
        });
    }

    /**
     * H5页面 向 WebClient 发送消息
     */
    @JavascriptInterface
    public void send(String json) {
        LPLogger.d("h5 ->" + json);
        // Runs on the WebView's bridge thread, not the UI thread; null or empty messages are
        // logged but never reach the presenter.
        if (!TextUtils.isEmpty(json)) {
            controller.onJSCallBack(json);
        }
    }

    /**
     * WebClient 推送消息 给 H5页面
     *
     * @param json 消息json格式
     */
    @Override
    public void callJS(final String json) {
        LPLogger.d("h5 <-" + json);
        // loadUrl must run on the UI thread, so the call is posted to this view; callJS can
        // therefore be called from any thread, including the bridge thread.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-parsing checks that the text is a JSON object and inlines it as a script
                    // object literal, so {"name":"next_page"} becomes
                    // javascript:bridge.receive({"name":"next_page"}); text that fails to parse is
                    // only printed and nothing is sent.
                    LPAnimPPTView.this.loadUrl("javascript:bridge.receive(" + new JSONObject(json) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPageChangeFinish(int page, int step, int totalStep, boolean isFirstPage, boolean isLastPage, boolean isFirstStep, boolean isLastStep, boolean isAnimation) {
        // Forwarding is skipped while no router listener is set.
        if (routerListener != null) {
            routerListener.onAnimPageChangeFinish(page, step, totalStep, isFirstPage, isLastPage, isFirstStep, isLastStep, isAnimation);
        }
    }

    @Override
    public void onPageChangeStart(boolean isAnimation) {
        if (routerListener != null) {
            routerListener.onAnimPageChangeStart(isAnimation);
        }
    }

    /**
     * Jumps to a page at its first step: gotoPage(2) sends name goto_page, page 2 and step 0.
     */
    @Override
    public void gotoPage(int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "goto_page");
            jsonObject.put("page", page);
            jsonObject.put("step", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    /**
     * Like the other page and step commands, sends an object holding only its name.
     */
    @Override
    public void nextPage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "next_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(jsonObject.toString());
    }

    @Override
    public void prevPage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "prev_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    @Override
    public void nextStep() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "next_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    @Override
    public void prevStep() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "prev_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    /**
     * value is passed through to the page unchanged.
     */
    public void fitChange(int value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "fit_change");
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    public void sizeChange() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "size_change");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(jsonObject.toString());
    }

    @Override
    public void destroy() {
        // Both the WebView and its presenter are released, and the presenter reference is cleared
        // so it can be collected.
        super.destroy();
        controller.destroy();
        controller = null;
    }
}
