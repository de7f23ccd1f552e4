/*
 * Times each call as it passes down the OkHttp chain and hands the listener a string map whether
 * the call returns or throws an IOException. The response is then returned, or the exception
 * rethrown, unchanged.
 */
package com.valravia.android.zenberix_network.interceptor;

import com.valravia.android.zenberix_network.OkCore;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hands one record per request to the monitor listener: interface_name (host and path),
 * response_time in milliseconds, result_httpcode, and result_error_msg when the call failed
 * (http code -1).
 */
public class NetMonitorInterceptor implements Interceptor {

    private volatile OkCore.NetMonitorListener listener;

    public NetMonitorInterceptor(OkCore.NetMonitorListener listener) {
        this.listener = listener;
    }

    public void setNetMonitorListener(OkCore.NetMonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HashMap<String, String> map = new HashMap<>();
        // This is the host plus the encoded path only, with no scheme, port or query, so host h
        // with path /v1/user yields "h/v1/user".
        map.put("interface_name", request.url().host() + request.url().encodedPath());
        long startTime = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            map.put("response_time", String.valueOf(System.currentTimeMillis() - startTime));
            // Every answer counts as a result here, so a 500 is reported as "500" with no error
            // message; only an IOException gives -1.
            map.put("result_httpcode", String.valueOf(response.code()));
            report(map);
            return response;
        } catch (IOException e) {
            map.put("response_time", String.valueOf(System.currentTimeMillis() - startTime));
            map.put("result_httpcode", "-1");
            map.put("result_error_msg", e.getMessage());
            report(map);
            throw e;
        }
    }

    private void report(HashMap<String, String> map) {
        // The listener is read once into a local, so a concurrent setNetMonitorListener(null)
        // between the null check and the call cannot cause a NullPointerException.
        OkCore.NetMonitorListener current = listener;
        if (current != null) {
            current.log(map);
        }
    }
}
