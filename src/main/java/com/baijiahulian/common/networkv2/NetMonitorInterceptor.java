/*
 * Times each HTTP call that passes through OkHttp and reports the result to the
 * NetworkHubbleManager as a string map. intercept first lets hosts matched by filterHosts through
 * untouched. For the rest it records the host plus encoded path, the elapsed milliseconds, the
 * HTTP code, and a business code and message parsed from the JSON body through NetMonitorModel.
 * Transport failures are reported with -1 codes and rethrown. Failures while reading or parsing
 * the body are reported the same way but swallowed, so the caller still gets the response.
 */
package com.baijiahulian.common.networkv2;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 网络请求监控interceptor
 */
public class NetMonitorInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * May be null; every report is guarded by a null check, so a null manager only turns reporting
     * off.
     */
    private NetworkHubbleManager mHubble;

    public NetMonitorInterceptor(NetworkHubbleManager manager) {
        mHubble = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        long startTime = System.currentTimeMillis();
        Request request = chain.request();
        String domainName = request.url().host();
        if (filterHosts(domainName)) {
            return chain.proceed(request);
        }
        // The query string is left out, so calls that differ only in their parameters share one
        // interface_name.
        String url = request.url().host() + request.url().encodedPath();
        map.put("interface_name", url);
        Response response;
        try {
            response = chain.proceed(request);
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            //获取耗时时间
            map.put("response_time", String.valueOf(duration));
        } catch (Exception e) {
            //连接错误
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            map.put("result_httpcode", "-1");
            map.put("result_code", "-1");
            map.put("response_time", String.valueOf(duration));
            map.put("result_error_msg", e.getMessage());
            if (mHubble != null)
                mHubble.onEvent(map);
            throw e;
        }
        //数据处理
        Response rn = response.newBuilder().build();
        ResponseBody body = rn.body();
        if (body == null) {
            return chain.proceed(request);
        }
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        // Reading a clone of the buffer leaves the bytes unconsumed, so the caller can still read
        // the full body from the returned response.
        Buffer buffer = source.buffer();
        try {
            //获取response body数据
            String responseBody = buffer.clone().readString(UTF8);
            // An empty body returns before anything is reported, so such calls send no event.
            if (TextUtils.isEmpty(responseBody)) {
                return response;
            }
            NetMonitorModel baseSubItem = new Gson().fromJson(responseBody, NetMonitorModel.class);
            //获取httpcode
            map.put("result_httpcode", String.valueOf(rn.code()));
            //网络错误 errorCode和errorMsg默认结果
            if (rn.isSuccessful()) {
                // On a 2xx response the business code from the JSON decides the message: code 0
                // reports an empty message, and any other code reports the body's message.
                map.put("result_code", String.valueOf(baseSubItem.code));
                map.put("result_error_msg", baseSubItem.code != 0 ? baseSubItem.message : "");
            } else {
                map.put("result_code", "-1");
                map.put("result_error_msg", rn.message());
            }
            if (mHubble != null) {
                mHubble.onEvent(map);
            }
        } catch (Exception e) {
            //连接错误
            map.put("result_httpcode", "-1");
            // Reached when reading or parsing the body throws; the HTTP code slot is overwritten
            // with -1 and the original response is still returned.
            map.put("result_code", "-1");
            map.put("result_error_msg", e.getMessage());
            if (mHubble != null)
                mHubble.onEvent(map);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 不需要监控的域名
     */
    private boolean filterHosts(String domainName) {
        // An empty host counts as filtered and passes straight through unmonitored; otherwise a
        // substring match on any of the three fragments skips monitoring.
        if (TextUtils.isEmpty(domainName)) return true;
        return domainName.contains("imgs") || domainName.contains("d.livehost.example")
                || domainName.contains("video") ;
    }
}
