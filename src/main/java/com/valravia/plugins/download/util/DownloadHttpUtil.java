/*
 * Finds the final download address behind HTTP redirects and offers a host lookup. fetch302Url
 * uses OkHttp with automatic redirects turned off, follows only 302 responses by recursion, and
 * keeps a set of visited URLs to stop loops. getRealUrl does the same with HttpURLConnection for
 * 301 and 302. All three methods block on the network.
 */
package com.valravia.plugins.download.util;

import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * describe：http请求
 */
public class DownloadHttpUtil {

    /**
     * 根据302返回的值跳转请求做请求操作
     *
     * @return 真实的下载地址
     */

    public static DownloadHttpModel fetch302Url(String url) {
        // Each top-level call starts with an empty visited set, so loop detection covers one
        // redirect chain only.
        return fetch302Url(url, new HashSet<String>());
    }

    private static DownloadHttpModel fetch302Url(String url, Set<String> visited) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadHttpModel downloadHttpModel = new DownloadHttpModel();
        downloadHttpModel.url = url;
        // A repeated URL ends the chain with that URL and no response code set. For example, A
        // redirects to B and B back to A, so the third call sees A again and returns A.
        if (!visited.add(url)) {
            return downloadHttpModel;
        }
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(
                15, TimeUnit.SECONDS
        );
        client.setWriteTimeout(
                10, TimeUnit.SECONDS
        );
        client.setReadTimeout(
                15, TimeUnit.SECONDS
        );
        // Turning off automatic redirects makes the 302 status and its Location header visible
        // here.
        client.setFollowRedirects(false);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            // Only the status and headers are used, so the body is closed at once to release the
            // connection.
            response.body().close();
            if (response.code() == 302) {
                // A 302 with no Location header recurses with null, and that call returns null to
                // the caller.
                return fetch302Url(response.header("Location"), visited);
            } else {
                // For any other status, a Location header still replaces the URL but is not
                // requested. For example, a 301 pointing to C returns url C with responseCode 301.
                String newUrl = response.header("Location");
                downloadHttpModel.responseCode = response.code();
                if (!TextUtils.isEmpty(newUrl)) {
                    downloadHttpModel.url = newUrl;
                }
            }
            return downloadHttpModel;
        } catch (IOException e) {
            e.printStackTrace();
            // On a network error the model keeps the URL being tried, and no response code is set.
            return downloadHttpModel;
        }
    }


    //java解析dns
    public static InetAddress resolveDNS(String url) {
        InetAddress inetAddress = null;
        try {
            // The argument is resolved as a host name or a literal address, and null is returned
            // when resolution fails.
            inetAddress = InetAddress.getByName(url);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }


    //取头部的location得到真实地址，需要在子线程中运行
    public static String getRealUrl(String oldUrl) {
        int statusCode = 200;
        HttpURLConnection huc = null;
        try {
            URL url = new URL(oldUrl);
            huc = (HttpURLConnection) url.openConnection();

            huc.setRequestMethod("GET");
            huc.setReadTimeout(5 * 1000);
            huc.setConnectTimeout(5 * 1000);
            // Calling getResponseCode sends the request. HttpURLConnection already follows
            // redirects within one protocol by itself, so 301 and 302 reach this code mostly when
            // a redirect crosses between http and https.
            statusCode = huc.getResponseCode();
            if (statusCode == 200) {
                return oldUrl;
            }
            if (statusCode == 301 || statusCode == 302) {
                oldUrl = huc.getHeaderField("Location");
                // Each hop's connection stays open until the deeper call returns, because
                // disconnect runs in this frame's finally block. There is no visited set and no
                // hop limit.
                return getRealUrl(oldUrl);
            }
        } catch (Exception e) {

        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
        // This is reached for other status codes (a 404 returns the URL that gave it) and after
        // any swallowed exception, such as a malformed or null URL.
        return oldUrl;
    }


}
