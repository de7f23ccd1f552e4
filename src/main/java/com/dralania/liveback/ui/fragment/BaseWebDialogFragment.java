/*
 * Base dialog fragment that hosts an X5 web view and links page script with app code in both
 * directions. Subclasses supply the page url, a Referer value, the JS function name and error and
 * dismiss handling. init gets views, calls initData, configures the web view, then loads the page,
 * so subclass state must be ready before getUrl is read. Page script reaches the app through send,
 * exposed under the name "bridge", which forwards to jsCall. The app reaches the page through
 * callJs. The web client sets mForeignPage at each page start and send reads it, which stops calls
 * from pages of another origin.
 */
package com.dralania.liveback.ui.fragment;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baijiahulian.common.cropperv2.uikit.GFImageView;
import com.baijiahulian.common.utils.StringUtils;
import com.dralania.liveback.ui.R;
import com.dralania.liveback.ui.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenberix.livecore.utils.LPLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebDialogFragment extends BaseDialogFragment {

    public static final String WINDOW_PARAMS_X = "WINDOW_PARAMS_X";
    public static final String WINDOW_PARAMS_Y = "WINDOW_PARAMS_Y";
    public static final String WINDOW_PARAMS_GRAVITY = "WINDOW_PARAMS_GRAVITY";

    public static final String WINDOW_PARAMS_WIDTH = "WINDOW_PARAMS_WIDTH";
    public static final String WINDOW_PARAMS_HEIGHT = "WINDOW_PARAMS_HEIGHT";
    public static final String WINDOW_PARAMS_ANIMATIONS = "WINDOW_PARAMS_ANIMATIONS";
    protected String bridgeName;
    private X5WebView mWebView;
    private ProgressBar mProgressBar;
    private ProgressBar mWebProgressBar;
    private ImageView mClose;
    private ImageView mReset;
    private LinearLayout mControlLL;
    private RelativeLayout mLoadingLL;
    private GFImageView mGFImageView;
    private boolean isShowLoading;
    // Set while the main frame shows a page of another origin than getUrl(); the bridge then ignores its calls.
    private volatile boolean mForeignPage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract String getUrlHeader();

    protected abstract String getUrl();

    protected abstract String getBridgeName();

    protected abstract void initData(Bundle savedInstanceState, Bundle arguments);

    protected abstract void errorMessage(String error);

    protected abstract void dismissAll();

    /**
     * 调用方法
     *
     * @return
     */
    protected abstract String getJSMethod();

    /**
     * 显示退出按钮
     */
    protected abstract void showExit();

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        mWebView = (X5WebView) contentView.findViewById(R.id.pb_base_web_dialog_wv);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.pb_base_web_dialog_pb);
        mWebProgressBar = (ProgressBar) contentView.findViewById(R.id.pb_base_web_dialog_loading_pb);
        mReset = (ImageView) contentView.findViewById(R.id.pb_base_web_dialog_reset_iv);
        mClose = (ImageView) contentView.findViewById(R.id.pb_base_web_dialog_close_iv);
        mControlLL = (LinearLayout) contentView.findViewById(R.id.pb_base_web_dialog_control_ll);
        mGFImageView = (GFImageView) contentView.findViewById(R.id.pb_base_web_dialog_loading_giv);
        mLoadingLL = (RelativeLayout) contentView.findViewById(R.id.pb_base_web_dialog_loading_LL);
        // initData runs before getUrl and getUrlHeader, so those getters may depend on what it
        // sets up.
        initData(savedInstanceState, arguments);
        initWebView();
        String urlHeader = getUrlHeader();
        String url = getUrl();
        // An empty url goes to the single-argument loadUrl, which loads nothing and reports "url
        // null" through errorMessage.
        if (TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            loadUrl(url, urlHeader);
        }
        // Read after the page load starts; the script interface itself is registered under the
        // fixed name "bridge".
        bridgeName = getBridgeName();
        initListener();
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialog_base_web;
    }

    @Override
    public void onStart() {
        contentBackgroundColor(Color.TRANSPARENT);
        super.onStart();
    }

    protected abstract void jsCall(String value);

    protected void showControl() {
        mControlLL.setVisibility(View.VISIBLE);
    }

    protected void showLoading(boolean show) {
        mLoadingLL.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //WebView加载web资源
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods, here send, to page script as
        // window.bridge.
        mWebView.addJavascriptInterface(this, "bridge");
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Every load goes to the network instead of the HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebChromeClient(new BaseWebChromeClient());
        mWebView.setWebViewClient(new BaseWebViewClient());
    }

    /**
     * Call only once the dialog exists, since getDialog() is dereferenced directly.
     */
    protected void setDialogOutsideClickIsDisappear(boolean disappear) {
        getDialog().setCanceledOnTouchOutside(disappear);
    }

    protected void setDialogOnKeyDownNotDisappear() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog, using the state-loss variant so it also works after
                // state is saved. Returning true stops default handling; other keys pass through.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {// 监听按键
                    dismissAllowingStateLoss();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载网页
     *
     * @param _url
     */
    protected void loadUrl(String _url, String refer) {
        // Without a referer the page loads plainly; otherwise the value is sent as the Referer
        // request header.
        if (StringUtils.isEmpty(refer)) {
            mWebView.loadUrl(_url);
        } else {
            HashMap<String, String> extraHeader = new HashMap<String, String>();
            extraHeader.put("Referer", refer);
            mWebView.loadUrl(_url, extraHeader);
        }
    }


    /**
     * 加载网页
     *
     * @param _url
     */
    protected void loadUrl(String _url) {

        if (!TextUtils.isEmpty(_url)) {
            mWebView.loadUrl(_url);
        } else {
            errorMessage("url null");
        }
    }

    /**
     * 由App调用JS
     */
    public void callJs(final String json) {
        // Posted to the web view's own thread, so callJs may be called from any thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSON is parsed and reserialized as a call argument: method "onMsg" and
                    // json {"a":1} load "javascript:onMsg({"a":1})". Text that is not a JSON
                    // object throws JSONException, which is only printed, and nothing reaches the
                    // page.
                    loadUrl("javascript:" + getJSMethod() + "(" + new JSONObject(json) + ")");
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

    /**
     * Entry point for page script. Empty messages, and messages from a page of another origin, are
     * logged but never reach jsCall.
     */
    @JavascriptInterface
    public void send(String json) {
        LPLogger.d("h5 ->" + json);
        // Every message is logged first; only non-empty ones from a same-origin page reach jsCall.
        if (!TextUtils.isEmpty(json) && !mForeignPage) {
            jsCall(json);
        }
    }

    protected void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }


    private class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // Set before the page's scripts can run, so a navigation to another origin cuts off
            // the bridge at once and a return to the same origin restores it.
            mForeignPage = !originOf(s).equals(originOf(getUrl()));
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String view) {

            return super.shouldOverrideUrlLoading(webView, view);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Lets images load once the page is done, in case image loading was blocked earlier.
            mWebView.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(webView, s);
            // Hides all three loading indicators once any page finishes, including one that was
            // reloaded.
            mWebProgressBar.setVisibility(View.GONE);
            mLoadingLL.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // The error's string form is what subclasses get, with no separate code.
            errorMessage(webResourceError.toString());
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // Any certificate problem cancels the load instead of proceeding.
            sslErrorHandler.cancel();
        }
    }

    private class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // WebView progress runs 0–100, matching the bar's scale.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }
    }
    @Override
    public void onDestroy() {
        // Clears caches, form data and history and loads a blank page before destroy, because the
        // view cannot be used once destroyed.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        mWebView.clearDisappearingChildren();
        mWebView.clearHistory();
        mWebView.clearAnimation();
        loadUrl("about:blank");
        mWebView.removeAllViews();
        mWebView.freeMemory();
        mWebView.destroy();
        super.onDestroy();
    }

}
