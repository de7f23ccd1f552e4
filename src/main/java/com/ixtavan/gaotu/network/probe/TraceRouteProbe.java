/*
 * Runs a native trace route to a host or IP and wraps the JSON reply in a ProbeResult. An empty
 * target or an unparsable reply gives a local error result instead.
 */
package com.ixtavan.gaotu.network.probe;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceRouteProbe extends AbstractProbe {

    private String hostOrIp;

    public TraceRouteProbe(String host) {
        this.hostOrIp = host;
    }

    @Override
    public ProbeResult execute() {
        if (TextUtils.isEmpty(hostOrIp)) return new ProbeResult(ProbeResult.PROBE_PARAM_ERR, "host not be empty!");

        // Takes no timeout argument, so execute waits for as long as this native call takes.
        String result = traceRoute(hostOrIp);
        try {
            JSONObject jsonObject = new JSONObject(result);
            return new ProbeResult(jsonObject);
        } catch (JSONException e) {
            return new ProbeResult(ProbeResult.PROBE_RESULT_JSON_ERR, null);
        }
    }

    /**
     * 路由追踪
     *
     * @param hostOrIp 域名或IP
     * @return json string,由 {@link ProbeResult} 解析
     */
    private static native String traceRoute(String hostOrIp);
}
