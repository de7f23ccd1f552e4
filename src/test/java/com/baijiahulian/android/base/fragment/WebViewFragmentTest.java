package com.baijiahulian.android.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiahulian.android.base.R;
import com.baijiahulian.android.base.annotations.JockeyEvent;
import com.baijiahulian.android.base.jockeys.JockeyConfig;
import com.baijiahulian.android.base.jockeys.JockeyHandlerWrapper;
import com.baijiahulian.jockeyjs.Jockey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The web page talks to the app through the Jockey bridge; an event registered in
 * JockeyConfig reaches its @JockeyEvent handler with the page's payload and the page gets its
 * callback; other URLs go on to the page's own client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewFragmentTest {

    @JockeyEvent("share")
    public static class ShareHandler implements JockeyHandlerWrapper {
        static Map<Object, Object> lastParams;

        @Override
        public void doPerform(WebViewFragment fragment, Jockey jockey, WebView webView, Map<Object, Object> params) {
            lastParams = params;
        }
    }

    @Test
    public void registeredEventReachesItsHandler() throws Exception {
        JockeyConfig.registerJockeyEvents(new String[]{ShareHandler.class.getName()});
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1:1/course");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.requireView().findViewById(R.id.base_webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("?&sw="));
        // handlers are looked up on a worker and registered on the main thread
        for (int i = 0; i < 200 && fragment.mJockeyEvents.isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "jockey://share/3?" + Uri.encode("{\"title\":\"Algebra\"}")));
        assertNotNull(ShareHandler.lastParams);
        assertEquals("Algebra", ShareHandler.lastParams.get("title"));
        assertEquals("javascript:Jockey.triggerCallback(\"3\")", shadowOf(webView).getLastLoadedUrl());

        // a link the page follows is loaded with the screen width and network parameters
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/next"));
        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:1/next?&sw="));

        // a file picker left without a choice still answers the page, which may then ask again
        boolean[] answered = {false};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> answered[0] = uris == null, null);
        fragment.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }
}
