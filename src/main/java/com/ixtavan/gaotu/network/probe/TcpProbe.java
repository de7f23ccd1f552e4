/*
 * Checks an IP and port, runs a native TCP probe, and normalises the reply's error code before
 * wrapping it in a ProbeResult. Invalid input returns a local parameter error without a native
 * call. A reply that cannot be parsed, or that lacks a numeric errCode, becomes
 * PROBE_RESULT_JSON_ERR.
 */
package com.ixtavan.gaotu.network.probe;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP探测类
 */

public class TcpProbe extends AbstractProbe {

    private String ip;
    private int port;

    public TcpProbe(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public ProbeResult execute() {
        if (TextUtils.isEmpty(ip)) return new ProbeResult(ProbeResult.PROBE_PARAM_ERR, "ip not be empty!");
        // Rejects ports outside 1 to 65535 before the native call, e.g. 0 or 70000.
        if (port < 1 || port > 65535) return new ProbeResult(ProbeResult.PROBE_PARAM_ERR, "port invalid!");

        String result = tcpQuery(ip, port);
        try {
            // getInt below throws JSONException when errCode is missing or not numeric, so such
            // replies end in the catch.
            JSONObject jsonObject = new JSONObject(result);
            // 正数结果视为成功
            if (jsonObject.getInt(ProbeResult.KEY_ERR_CODE) > ProbeResult.OK) {
                // Rewrites any positive code to 0 so ProbeResult reports success, e.g. 15 becomes
                // 0; negative codes stay as errors.
                jsonObject.put(ProbeResult.KEY_ERR_CODE, ProbeResult.OK);
            }
            return new ProbeResult(jsonObject);
        } catch (JSONException e) {
            return new ProbeResult(ProbeResult.PROBE_RESULT_JSON_ERR, null);
        }
    }

    /**
     * TCP探测
     *
     * @param ip   IP地址
     * @param port 端口号[1--65535]
     * @return json string,由 {@link ProbeResult} 解析
     */
    private static native String tcpQuery(String ip, int port);
}
