/*
 * Hosts a web page inside the progress layout and bridges it to native code. onCreateCompleted
 * finds the views and configures the WebView and the Jockey bridge. It starts loading Jockey
 * handler classes in the background, then loads the "url" argument. Every http(s) address it loads
 * or rewrites passes through checkWebUrlScreenWidth, which appends display and network query
 * parameters. File-chooser requests from the page launch a picker and are answered in
 * onActivityResult through whichever callback is pending. mJockey and mJockeyEvents are shared by
 * the background loader, the main-thread registration and onDestroyView, which unregisters events
 * before dropping mJockey.
 */
package com.baijiahulian.android.base.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.activity.BaseNavigatorActivity;
import com.baijiahulian.android.base.annotations.JockeyEvent;
import com.baijiahulian.android.base.jockeys.JockeyConfig;
import com.baijiahulian.android.base.jockeys.JockeyHandlerWrapper;
import com.baijiahulian.android.base.utils.DeployManager;
import com.baijiahulian.android.base.utils.DispatchAsync;
import com.baijiahulian.android.base.utils.TipUtil;
import com.baijiahulian.android.base.view.materialrefresh.MaterialRefreshLayout;
import com.baijiahulian.android.base.view.materialrefresh.MaterialRefreshListener;
import com.baijiahulian.common.tools.url.BJUrl;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.jockeyjs.Jockey;
import com.baijiahulian.jockeyjs.JockeyHandler;
import com.baijiahulian.jockeyjs.JockeyImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewFragment extends BaseProgressFragment implements MaterialRefreshListener {

  /**
   * Request code shared by all file-chooser launches and checked in onActivityResult.
   */
  private static final int REQUEST_FILE_CHOOSER = 1002;
  protected MaterialRefreshLayout mRefreshLayout;
  protected ProgressBar mProgressBar;
  protected WebView mWebView;
  protected Jockey mJockey;
  /**
   * Maps event name to handler instance. It is written on a background thread and read on the main
   * thread, hence the concurrent map.
   */
  protected ConcurrentHashMap<String, JockeyHandlerWrapper> mJockeyEvents = new ConcurrentHashMap<>();

  @Override
  protected int getLayoutResource() {
    return R.layout.fragment_base_webview;
  }

  @Override
  protected void onCreateCompleted(View contentView, Bundle savedInstanceState) {
    mRefreshLayout = (MaterialRefreshLayout) contentView.findViewById(R.id.base_refresh_layout);
    mProgressBar = (ProgressBar) contentView.findViewById(R.id.base_webview_progress);
    mWebView = (WebView) contentView.findViewById(R.id.base_webview);
    mRefreshLayout.setMaterialRefreshListener(this);
    // Pull-to-refresh is turned off, so onRefresh only runs if a subclass enables it again.
    mRefreshLayout.setRefreshEnable(false);

    mJockey = JockeyImpl.getDefault();
    mJockey.configure(mWebView);

    initWebView();
    setJockeyEvents();

    Bundle bundle = getArguments();
    // The fragment must be created with an arguments Bundle; getArguments() returning null would
    // fail here. "refer" may be absent.
    String url = bundle.getString("url");
    String refer = bundle.getString("refer");
    loadUrl(url, refer);
  }

  protected void loadUrl(String url, String refer) {
    String _url = checkWebUrlScreenWidth(url);
    // A Referer header is sent only when refer is non-empty. Otherwise the plain loadUrl overload
    // is used.
    if (StringUtils.isEmpty(refer)) {
      mWebView.loadUrl(_url);
    } else {
      HashMap<String, String> extraHeader = new HashMap<String, String>();
      extraHeader.put("Referer", refer);
      mWebView.loadUrl(_url, extraHeader);
    }
  }

  @Override
  protected void onReload() {
    mWebView.reload();
  }

  @Override
  public void onDestroyView() {
    // Must run before mJockey is set to null, because unsetJockeyEvents calls mJockey.off for each
    // event.
    unsetJockeyEvents();
    if (mWebView != null) {
      // The WebView is detached from its parent before destroy().
      mRefreshLayout.removeView(mWebView);
      mWebView.removeAllViews();
      mWebView.destroy();
    }
    mJockey = null;
    super.onDestroyView();
  }

  @SuppressLint("AddJavascriptInterface")
  public void initWebView() {
    // If any step in this block throws, the rest of the settings and the chrome client are
    // skipped. The WebViewClient and download listener below are still installed.
    try {
      WebSettings webSettings = mWebView.getSettings();
      // Appends a fixed suffix and the app version name to the default user agent.
      webSettings.setUserAgentString(webSettings.getUserAgentString() + "-IxtavanCloud-liveapp-" + DeployManager.getInstance().getVersionName());
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
      webSettings.setUseWideViewPort(true);
      webSettings.setJavaScriptEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      if (Build.VERSION.SDK_INT >= 16) {
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
      }

      // Remote debugging of page contents is enabled on API 19+ for any deploy mode other than
      // Release.
      if (Build.VERSION.SDK_INT >= 19
          && DeployManager.getInstance().getDeployMode() != DeployManager.DeployMode.Release) {
        WebView.setWebContentsDebuggingEnabled(true);
      }

      mWebView.addJavascriptInterface(new JsInterface(), "jsFunc");

      mWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
          // Returning true marks console messages as handled, so the default console logging is
          // suppressed.
          return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
          super.onReceivedTitle(view, title);
          // The hosting activity must be a BaseNavigatorActivity, otherwise this cast throws. The
          // page title becomes the toolbar title.
          Toolbar toolbar = ((BaseNavigatorActivity) getActivity()).getToolbar();
          toolbar.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          super.onProgressChanged(view, newProgress);
        }

        //The undocumented magic method override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
          // The callback is kept until onActivityResult delivers the picked Uri.
          mUploadMessage = uploadMsg;
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("image/*");
          startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
          mUploadMessage = uploadMsg;
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("*/*");
          startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
          mUploadMessage = uploadMsg;
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("image/*");
          startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_CHOOSER);
        }

        //For Android 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
          Log.d("WebViewFragment", "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
          // Returning true below tells the WebView the app will call this callback, which
          // onActivityResultAboveL does.
          mUploadCallbackAboveL = filePathCallback;
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("image/*");
          startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_CHOOSER);
          return true;
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    mJockey.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // For an http(s) link, the rewritten address always gains at least the pw parameter. So
        // the two strings differ, and the link is reloaded with the extra parameters. Other
        // schemes come back unchanged and get default handling.
        String _url = checkWebUrlScreenWidth(url);
        if (!_url.equals(url)) {
          view.loadUrl(_url);
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The bar is reset at every page start. Nothing updates it afterwards, and onPageFinished
        // hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mProgressBar.setVisibility(View.GONE);
        // escape the url so it stays inside the single-quoted JS string literal
        String jsUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
        // Injected script that scans the page's meta tags for gsx-page and gsx-sku. It passes both
        // values and the escaped page URL to window.jsi.javaTest. A missing tag leaves its
        // variable undefined.
        view.loadUrl("javascript:(function() { " +
            "var metaArray = document.getElementsByTagName('meta');" +
            "var length = metaArray.length;" +
            "var sku, pageType;" +
            "for (var i = 0; i < length; i++) {" +
            "   var name = metaArray[i].getAttribute('name');" +
            "   var content = metaArray[i].getAttribute('content');" +
            "   if (name == 'gsx-page') {" +
            "       pageType = content;" +
            "   }" +
            "    if (name == 'gsx-sku') {" +
            "       sku = content;" +
            "    } " +
            "}" +
            "window.jsi.javaTest(sku, pageType,'" + jsUrl + "'); " +
            "})()");
      }
    });

    // Hand downloads off to an external app
    mWebView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype,
                                  long contentLength) {
        // The download URL is opened with ACTION_VIEW. If no app can handle it, or the start
        // fails, an error tip is shown instead.
        try {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          startActivity(i);
        } catch (Exception e) {
          Log.e("WebViewFragment", "download url error, e:" + e.getLocalizedMessage());
          TipUtil.showError(getString(R.string.error_download_url_parse));
        }
      }
    });
  }

  public String checkWebUrlScreenWidth(String url) {
    if (url.startsWith("http")) {
      float sw = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
      float pw = getResources().getDisplayMetrics().widthPixels;
      String net = "wifi";
      try {
        BJUrl __url = BJUrl.parse(url);
        // A null parse result or a parse exception is treated like an address with no query, so
        // "?&sw=" is appended.
        if (__url == null) {
          url = url + "?&sw=" + sw;
        } else {
          if (__url.getParameters() == null || __url.getParameters().isEmpty()) {
            url = url + "?&sw=" + sw;
          } else if (!__url.getParameters().containsKey("sw")) {
            url = url + "&sw=" + sw;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        url = url + "?&sw=" + sw;
      }

      url = url + "&pw=" + pw;
      url = url + "&d=s";
      if (net != null) {
        url = url + "&net=" + net;
      }
    }
    return url;
  }

  @Override
  public void onFinish() {

  }

  /**
   * Lets the host activity route Back through web history first. Returns false when there is
   * nothing to go back to, so the activity can handle Back itself.
   */
  public boolean onBackPressed() {
    if (mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
      return true;
    }
    return false;
  }

  /**
   * Object exposed to page scripts as "jsFunc"; it declares no methods.
   */
  @SuppressLint("JavascriptInterface")
  public class JsInterface {
  }

  /*==================================================================================================================
      WebChromeClient Callback
   =================================================================================================================*/
  // For Android 5.0+
  private ValueCallback<Uri[]> mUploadCallbackAboveL;
  // the undocumented magic method
  private ValueCallback<Uri> mUploadMessage;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A result that is not OK is only ignored for other request codes. For the file chooser, a
    // cancelled pick still answers the pending callback with null.
    if (resultCode != Activity.RESULT_OK && requestCode != REQUEST_FILE_CHOOSER) {
      return;
    }

    switch (requestCode) {
      case REQUEST_FILE_CHOOSER:
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
          break;
        }
        // Null unless the pick succeeded with data. The API 21+ callback takes precedence over the
        // older single-Uri callback.
        Uri result = (data != null && resultCode == Activity.RESULT_OK) ? data.getData() : null;
        if (mUploadCallbackAboveL != null) {
          onActivityResultAboveL(requestCode, resultCode, data);
        } else if (mUploadMessage != null) {
          mUploadMessage.onReceiveValue(result);
          // The callback is cleared after use, so a later result cannot answer it twice.
          mUploadMessage = null;
        }
        break;
      default:
        break;
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_FILE_CHOOSER || mUploadCallbackAboveL == null) {
      return;
    }

    // Results stay null unless the result is OK with data. Multiple picks fill one Uri per clip
    // item; for example, three clip items and no data string give three Uris. A non-null data
    // string replaces that array with a single parsed Uri.
    Uri[] results = null;
    if (resultCode == Activity.RESULT_OK) {
      if (data != null) {
        String dataString = data.getDataString();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        if (dataString != null) {
          results = new Uri[]{Uri.parse(dataString)};
        }
      }
    }
    mUploadCallbackAboveL.onReceiveValue(results);
    // The callback is cleared so the next chooser request starts fresh.
    mUploadCallbackAboveL = null;
  }

  @Override
  public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
    mWebView.reload();
    // The refresh indicator is stopped right away, without waiting for the page to finish loading.
    mRefreshLayout.finishRefresh();
  }

  @Override
  public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

  }

  private void setJockeyEvents() {
    // Handler classes are loaded by reflection off the main thread, and the events are bound to
    // Jockey on the main thread.
    DispatchAsync.dispatchAsync(new DispatchAsync.DispatchRunnable() {
      @Override
      public void runInBackground() {
        String[] JOCKEY_EVENTS = JockeyConfig.getJockeyEvents();

        for (String jockeyEvent : JOCKEY_EVENTS) {
          try {
            // A null mJockey means the view was destroyed, so loading stops at once.
            if (null != mJockey) {
              Class<?> clazz = Class.forName(jockeyEvent);
              if (clazz != null) {
                // Only classes that extend JockeyHandlerWrapper and carry a non-empty JockeyEvent
                // value are instantiated. A later class with the same value replaces the earlier
                // handler. Classes that fail to load or instantiate are logged and skipped.
                if (JockeyHandlerWrapper.class.isAssignableFrom(clazz)) {
                  JockeyEvent annotation = clazz.getAnnotation(JockeyEvent.class);
                  if (annotation != null && !TextUtils.isEmpty(annotation.value())) {
                    JockeyHandlerWrapper handler = (JockeyHandlerWrapper) clazz.newInstance();
                    mJockeyEvents.put(annotation.value(), handler);
                  }
                }
              }
            } else {
              return;
            }
          } catch (InstantiationException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void runInMain() {
        if (null != mJockey) {
          // Each event name gets a handler that looks up the wrapper by name at call time, through
          // callJockeyAction.
          for (final String event : mJockeyEvents.keySet()) {
            mJockey.on(event, new JockeyHandler() {
              @Override
              protected void doPerform(Map<Object, Object> payload) {
                callJockeyAction(event, payload);
              }
            });
          }
        }
      }
    });
  }

  private void unsetJockeyEvents() {
    for (String event : mJockeyEvents.keySet()) {
      mJockey.off(event);
    }
    // The map is cleared so that callJockeyAction ignores any late calls.
    mJockeyEvents.clear();
  }

  public void callJockeyAction(final String event, final Map<Object, Object> payload) {
    // Events with no registered wrapper are ignored. The wrapper receives this fragment, the
    // bridge, the WebView and the page's payload.
    JockeyHandlerWrapper handler = mJockeyEvents.get(event);
    if (handler != null) {
      handler.doPerform(this, mJockey, mWebView, payload);
    }
  }

}
