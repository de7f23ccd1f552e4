/*
 * Runs a native ping against a host and wraps its JSON reply in a ProbeResult. An empty host gives
 * a local parameter error without a native call. A reply that is not JSON gives
 * PROBE_RESULT_JSON_ERR.
 */
package com.ixtavan.gaotu.network.probe;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ping探测类
 */

public class PingProbe extends AbstractProbe {

    private static final long DEFAULT_PING_TIMEOUT = 4000;
    private String host;
    /**
     * Stays at 4000 ms when the two-argument constructor gets zero or a negative value; e.g.
     * timeout -1 gives 4000.
     */
    private long timeout = DEFAULT_PING_TIMEOUT;

    public PingProbe(String host) {
        this.host = host;
    }

    public PingProbe(String host, long timeout) {
        this(host);
        this.timeout = timeout > 0 ? timeout : DEFAULT_PING_TIMEOUT;
    }

    @Override
    public ProbeResult execute() {
        if (TextUtils.isEmpty(host)) return new ProbeResult(ProbeResult.PROBE_PARAM_ERR, "host not be empty!");

        String result = ping(host, timeout);
        try {
            // Any reply that is not valid JSON throws JSONException here, and the catch turns it
            // into a local error result.
            JSONObject jsonObject = new JSONObject(result);
            return new ProbeResult(jsonObject);
        } catch (JSONException e) {
            return new ProbeResult(ProbeResult.PROBE_RESULT_JSON_ERR, null);
        }
    }

    /**
     * Ping请求
     *
     * @param which        域名或IP
     * @param timeout 超时毫秒数
     * @return json string,由 {@link ProbeResult} 解析,丢包率在 "lossRate" 字段
     */
    private static native String ping(String which, long timeout);
}
