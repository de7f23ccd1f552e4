/*
 * Shows one of two agreements in a PopWebView on a BaseActivity screen. The intent's type extra
 * selects the page and the title. A bundled asset copy replaces the remote page when
 * validateNetWorkType() returns 0. initWebView configures the view before the single loadUrl call,
 * so the page starts with software rendering and network images blocked; the WebViewClient lifts
 * both once the page finishes. SSL errors cancel the load.
 */
package com.valravia;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valravia.weishi.R;
import com.valravia.weishi.base.BaseActivity;
import com.valravia.weishi.viewsupport.PopWebView;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class WSProtocol extends BaseActivity {

    /**
     * Intent extra key read in init; its value selects USER_SERVER_PROTOCOL or
     * USER_PRIVACY_PROTOCOL.
     */
    public final static String AGREEMENT_TYPE="type";
    /**
     * 微师用户服务协议
     * */
    public final static int USER_SERVER_PROTOCOL=1;
    /**
     * 微师隐私协议
     * */
    public final static int USER_PRIVACY_PROTOCOL=2;


    private PopWebView mWebView;

    @Override
    protected void init() {

        // A missing extra defaults to the user agreement, and any value other than
        // USER_PRIVACY_PROTOCOL also falls to it.
        int type=getIntent().getIntExtra(AGREEMENT_TYPE, USER_SERVER_PROTOCOL);
        String loadUrl;
        String title;
        if(type==USER_PRIVACY_PROTOCOL){
            loadUrl= "https://www.protocol.example/privacy/";
            title = "微师隐私政策";
        }else {
            loadUrl= "https://www.protocol.example/user_agreement/";
            title = "微师用户服务协议";
        }

        // Only the URL is swapped here; the title chosen from type stays the same for the asset
        // copy.
        if(validateNetWorkType() == 0) {
            if(type==USER_PRIVACY_PROTOCOL){
                loadUrl = "file:///android_asset/weishi_privacy.html";
            }else {
                loadUrl = "file:///android_asset/weishi_user_agreement.html";
            }
        }

        setTitle(title);
        mWebView = findViewById(R.id.activity_ws_protocol_popwebview);
        // Settings and clients must be in place before loadUrl so that they apply to the first
        // load.
        initWebView();
        PopWebView webView = mWebView;
        webView.loadUrl(loadUrl);
        // VdsAgent receives the same URL after the real load call.
        VdsAgent.loadUrl(webView, loadUrl);
    }

    @Override
    protected void backClick() {
        finish();
    }

    private void initWebView() {
        // Starts in software rendering; onPageFinished switches the view to a hardware layer.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//取消硬件加速
        mWebView.setBackgroundColor(0);
        // Background color 0 together with alpha 0 leaves the view transparent, so the activity
        // behind shows through the page.
        mWebView.getBackground().setAlpha(0);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Exposes this activity to page scripts under the name bridge.
        mWebView.addJavascriptInterface(this, "bridge");
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollContainer(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(true);//页面加载前，不显示图片

        // cache
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        // The cache path points at the app cache directory, but the LOAD_NO_CACHE mode set below
        // makes each load bypass the cache.
        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDir);

        // Compatibility mode lets a secure page load some insecure subresources on these versions.
        if(Build.VERSION.SDK_INT > 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app carries the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        //add UA
        String oldUA = mWebView.getSettings().getUserAgentString();
        // Appends a fixed suffix to the platform user agent for every request from this view.
        String newUA = oldUA + "; weishi-student";
        mWebView.getSettings().setUserAgentString(newUA);
        PopWebView webView = mWebView;
        BaseWebChromeClient baseWebChromeClient = new BaseWebChromeClient();
        webView.setWebChromeClient(baseWebChromeClient);
        // The chrome client is also registered with VdsAgent, cast to WebView for that call.
        VdsAgent.setWebChromeClient((WebView) webView, baseWebChromeClient);
        mWebView.setWebViewClient(new BaseWebViewClient());
    }

    private class BaseWebChromeClient extends WebChromeClient {
        /**
         * Wraps the default progress handling between VdsAgent start and end calls.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            VdsAgent.onProgressChangedStart(view, newProgress);
            super.onProgressChanged(view, newProgress);
            VdsAgent.onProgressChangedEnd(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class BaseWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //开启硬件加速
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Image loading resumes only after the page has finished. The layer switch above
            // restores hardware rendering at the same point.
            mWebView.getSettings().setBlockNetworkImage(false);//页面加载完成后，显示图片

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling on any certificate error means a page with a bad certificate does not
            // load.
            handler.cancel();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ws_protocol;
    }
}
