/*
 * Hosts a web page inside a dialog fragment and links it to native code through a JavaScript
 * bridge. init binds the views, lets the subclass read its arguments, configures the WebView,
 * loads getUrl() and only then attaches the button listeners. Pages call send() on the object
 * registered as "bridge", and native code pushes JSON back with callJs(), which evaluates
 * getJSMethod() in the page. BaseWebViewClient maintains the shared flags: it records main-frame
 * errors, marks pages from another origin so the bridge ignores them, and decides whether the
 * load-failure view stays up. onDestroy tears the WebView down and drops any pending delayed
 * checks.
 */
package com.valravia.weishi.iframeOption;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.weishi.R;
import com.zenberix.player.utils.StringUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.utils.LPLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OriginalBaseWebDialogFragment extends BaseDialogFragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ProgressBar mWebProgressBar;
    private ImageView mReset;
    private ImageView mClose;
    private LinearLayout mControlLL;
    private ImageView mGFImageView;
    private ImageView mGFImageViewBg;
    private RelativeLayout mLoadFailViewLL;
    private ImageView mLoadFailRefreshIV;
    private final Handler mHandler = new Handler();
    protected String bridgeName;
    public static final String WINDOW_PARAMS_WIDTH = "WINDOW_PARAMS_WIDTH";
    public static final String WINDOW_PARAMS_HEIGHT = "WINDOW_PARAMS_HEIGHT";

    public static final String WEB_VIEW_WIDTH = "WEB_VIEW_WIDTH";
    public static final String WEB_VIEW_HEIGHT = "WEB_VIEW_HEIGHT";

    public static final String WINDOW_PARAMS_GRAVITY = "WINDOW_PARAMS_GRAVITY";
    public static final String WINDOW_PARAMS_ANIMATIONS = "WINDOW_PARAMS_ANIMATIONS";
    public static final String WINDOW_PARAMS_X = "WINDOW_PARAMS_X";
    public static final String WINDOW_PARAMS_Y = "WINDOW_PARAMS_Y";
    private boolean isShowLoading;
    /**
     * Remembers a hideClose() request made before init has found the close button; init applies
     * the request and clears the flag.
     */
    private boolean needHideClose;

    protected WebView getWebView() {
        return mWebView;
    }

    private boolean isClearCache = true;
    /**
     * Starts true and is overwritten from mMainFrameError each time a page finishes; the refresh
     * button's delayed check and the SSL error handler show the failure view only while it is
     * true.
     */
    private boolean isLoadFail = true;
    /**
     * Cleared when a page starts and set only by a main-frame load error, so subresource errors
     * never count as a failed load.
     */
    private boolean mMainFrameError;
    // Set while the main frame shows a page of another origin than getUrl(); the bridge then ignores its calls.
    private volatile boolean mForeignPage;

    protected abstract String getUrl();

    protected abstract String getJSMethod();

    protected abstract void jsCall(String message);

    protected abstract void errorMessage(String message);

    protected abstract void logReport(String code);

    protected abstract String getLayerType();

    protected abstract void showExit();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_original_dialog_base_web;
    }

    @Override
    protected void init(Bundle savedInstanceState, final Bundle bundle) {
        mWebView = contentView.findViewById(R.id.pb_base_web_dialog_wvssss);
        mProgressBar = contentView.findViewById(R.id.pb_base_web_dialog_pb);
        mWebProgressBar = contentView.findViewById(R.id.pb_base_web_dialog_loading_pb);
        mReset = contentView.findViewById(R.id.pb_base_web_dialog_reset_iv);
        mClose = contentView.findViewById(R.id.pb_base_web_dialog_close_iv);
        mControlLL = (LinearLayout) contentView.findViewById(R.id.pb_base_web_dialog_control_ll);
        mGFImageView = (ImageView) contentView.findViewById(R.id.pb_base_web_dialog_loading_giv);
        mGFImageViewBg = (ImageView) contentView.findViewById(R.id.pb_base_web_dialog_loading_bg_giv);
        mLoadFailViewLL = (RelativeLayout) contentView.findViewById(R.id.pb_base_web_dialog_refresh);
        mLoadFailRefreshIV = contentView.findViewById(R.id.load_fail_refresh_iv);
        showControl();
        if(needHideClose){
            mClose.setVisibility(View.GONE);
            needHideClose = false;
        }

        initData(savedInstanceState, bundle);
        initWebView();
        getUrlHeader();

        loadUrl(getUrl());
        bridgeName = getBridgeName();

        // Listeners are attached last, so the buttons only act on a WebView that is already
        // configured and loading.
        initListener();
    }

    protected abstract String getBridgeName();

    protected abstract void initData(Bundle savedInstanceState, Bundle bundle);

    protected abstract String getUrlHeader();

    public void hideClose() {
        if(mClose != null){
            mClose.setVisibility(View.GONE);
        }else {
            needHideClose = true;
        }
    }

    private void initListener() {
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAll();
            }
        });
        mLoadFailRefreshIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the load as failed in advance; onPageFinished overwrites this with the
                // main-frame error state, so a clean reload clears it before the check below runs.
                isLoadFail = true;
                if (mWebView != null) {
                    mWebView.reload();
                }
                mLoadFailViewLL.setVisibility(View.GONE);
                // After 8 seconds (8 * 1000 ms) the failure view comes back unless a page has
                // finished without a main-frame error in the meantime; onDestroy removes this
                // pending callback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadFail) {
                            mLoadFailViewLL.setVisibility(View.VISIBLE);
                        }
                    }
                }, 8 * 1000);
            }
        });
    }

    protected abstract void dismissAll();

    /**
     * 此处用于定制webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null); webView的layerType
     */
    private void initWebViewLayerType() {
        // Switches to software rendering for the "checkIn" and "iframe_operation_redEnvelope"
        // layer types. onPageFinished sets a hardware layer for every page, so this choice only
        // holds until the first page finishes.
        if (!TextUtils.isEmpty(getLayerType()) && mWebView != null) {
            switch (getLayerType()) {
                case "checkIn":
                case "iframe_operation_redEnvelope":
                    mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                    break;
                default:
            }
        }
    }

    /**
     * 此处用于定制开屏后设置webView.setLayerType(WebView.LAYER_TYPE_HARDWARE,null); webView的layerType
     */
    private void onFinishInitWebViewLayerType() {
        // Only "iframe_operation_interactiveQuiz" gets a hardware layer here; an empty or unknown
        // layer type leaves the current layer unchanged.
        if (!TextUtils.isEmpty(getLayerType()) && mWebView != null) {
            switch (getLayerType()) {
                case "iframe_operation_interactiveQuiz":
                    mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                    break;
                default:
                    break;
            }
        }
    }

    protected void showLoading(boolean isShowLoading) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        contentBackgroundColor(0);
        super.onStart();

    }

    protected void showControl() {
        mControlLL.setVisibility(View.VISIBLE);
    }

    public void initWebView() {
        initWebViewLayerType();
        WebSettings webSettings = mWebView.getSettings();
        // A zero colour combined with zero background alpha makes the WebView transparent, so
        // whatever lies beneath it shows through areas the page leaves unpainted.
        mWebView.setBackgroundColor(0);
        mWebView.getBackground().setAlpha(0);
        webSettings.setJavaScriptEnabled(true);
        // Exposes this fragment to page scripts as window.bridge; only methods annotated with
        // @JavascriptInterface, here send(), can be called from the page.
        mWebView.addJavascriptInterface(this, "bridge");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.getUserAgentString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  //允许加载Https中的Http scheme
        }
        // The last call wins, so this overrides the earlier setSupportZoom(true); text zoom 100
        // fixes page text at 100%.
        webSettings.setSupportZoom(false);
        webSettings.setTextZoom(100);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new BaseWebViewClient());
    }

    /**
     * Page lifecycle callbacks that update mMainFrameError, mForeignPage and isLoadFail and switch
     * the loading and failure views.
     */
    private class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each navigation starts with no main-frame error and recomputes mForeignPage. If the
            // new url shares scheme, host and port with getUrl(), the bridge stays open; a
            // redirect to another host closes it until a same-origin page starts.
            mMainFrameError = false;
            mForeignPage = !originOf(url).equals(originOf(getUrl()));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Takes over the error flag that onReceivedError set during this load, so isLoadFail
            // ends up false only for a main-frame load without errors.
            isLoadFail = mMainFrameError;
            super.onPageFinished(view, url);
            // A hardware layer is applied after every finished page, replacing any software layer
            // chosen by initWebViewLayerType.
            mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            mWebView.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);

            // All loading and failure views are hidden on every finish, even a failed one; a
            // pending refresh check can still show the failure view again.
            mWebProgressBar.setVisibility(View.GONE);
            mLoadFailViewLL.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);


            // about:blank is the page onDestroy loads, so the teardown load is not reported.
            if (!view.getUrl().equals("about:blank")) {
                logReport("321");
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload is only called on Android 6.0 (API 23) and later. Only main-frame
            // errors mark the load as failed, but every error, including subresource errors, goes
            // to errorMessage and is reported.
            if (request.isForMainFrame()) {
                mMainFrameError = true;
            }
            errorMessage(error.toString());
            logReport("333");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, so a certificate error stops
            // the page; the failure view then appears unless a clean page has already finished.
            super.onReceivedSslError(view, handler, error);
            if (isLoadFail) {
                mLoadFailViewLL.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void setDialogOutsideClickIsDisappear(boolean disappear) {
        getDialog().setCanceledOnTouchOutside(disappear);
    }

    protected void setDialogOnKeyDownNotDisappear() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and dismisses the dialog even after state has been saved; any
                // other key falls through to default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    dismissAllowingStateLoss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 默认加载url方式
     *
     * @param url
     * @param header 请求头
     */
    protected void loadUrl(String url, String header) {
        // A non-empty header is sent as the Referer request header. In both branches the same
        // arguments are also passed to VdsAgent.
        if (StringUtil.isEmpty(header)) {
            WebView webView = mWebView;
            String urlLoad = url;
            webView.loadUrl(urlLoad);
            VdsAgent.loadUrl(webView, urlLoad);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Referer", header);
            WebView webView = mWebView;
            String urlLoad = url;
            webView.loadUrl(urlLoad, headers);
            VdsAgent.loadUrl(webView, urlLoad, headers);
        }
    }

    /**
     * 默认加载url方式
     *
     * @param url
     */
    protected void loadUrl(String url) {
        // An empty or null url is not loaded; it is reported through errorMessage("url null")
        // instead.
        if (!TextUtils.isEmpty(url)) {
            WebView webView = mWebView;
            String urlLoad = url;
            webView.loadUrl(urlLoad);
            VdsAgent.loadUrl(webView, urlLoad);
        } else {
            errorMessage("url null");
        }

    }

    public void callJs(final String message) {
        // load javascript
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing through JSONObject re-serializes the message, and invalid JSON is
                    // only printed, so it never reaches the page. For example, method f with
                    // message {"value":{}} loads javascript:f({"value":{}}).
                    loadUrl("javascript:" + getJSMethod() + "(" + new JSONObject(message) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    @JavascriptInterface
    public void send(String message) {
        LPLogger.d("h5 ->" + message);
        if (!TextUtils.isEmpty(message) && !mForeignPage) {
            jsCall(message);
        }
    }

    protected void setIsClearCache(boolean needClear) {
        isClearCache = needClear;
    }

    protected void hideProgressBar(){
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // With cache clearing on (the default), page state is wiped and about:blank is loaded
        // before teardown; the bridge is removed and the WebView destroyed in either case.
        if (isClearCache) {
            mWebView.clearFormData();
            mWebView.clearMatches();
            mWebView.clearSslPreferences();
            mWebView.clearDisappearingChildren();
            mWebView.clearHistory();
            mWebView.clearAnimation();
            /** 清空缓存 */
            loadUrl("about:blank");
            mWebView.removeAllViews();
            mWebView.freeMemory();
        }
        mWebView.removeJavascriptInterface("bridge");
        mWebView.destroy();
        // Drops the pending 8-second failure check so it cannot touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
