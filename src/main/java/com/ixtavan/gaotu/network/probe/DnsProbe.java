package com.ixtavan.gaotu.network.probe;

import android.text.TextUtils;

import com.ixtavan.gaotu.network.probe.utils.ProbeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS探测类
 */

public class DnsProbe extends AbstractProbe {

    private static final long DEFAULT_DNS_TIMEOUT = 3000;
    private String host;
    private long timeout;

    public DnsProbe(String host) {
        this.host = host;
        this.timeout = DEFAULT_DNS_TIMEOUT;
    }

    /**
     * A non-positive timeout falls back to 3000 ms. The one-argument constructor uses 3000 ms as
     * well.
     */
    public DnsProbe(String host, long timeout) {
        this(host);
        this.timeout = timeout > 0 ? timeout : DEFAULT_DNS_TIMEOUT;
    }

    @Override
    public ProbeResult execute() {
        if (TextUtils.isEmpty(host)) return new ProbeResult(ProbeResult.PROBE_PARAM_ERR, "host not be empty!");

        List<String> localDnsList = ProbeUtils.getLocalDnsServers();
        // Only the first local DNS server is used. When none is found, null is passed so the
        // native query picks its own server.
        String dnsIp = (localDnsList != null && localDnsList.size() > 0) ? localDnsList.get(0) : null;
        String result = dnsQuery(host, dnsIp, timeout);
        try {
            // If the native output is not a JSON object, the result becomes PROBE_RESULT_JSON_ERR
            // instead of an exception.
            JSONObject jsonObject = new JSONObject(result);
            return new ProbeResult(jsonObject);
        } catch (JSONException e) {
            return new ProbeResult(ProbeResult.PROBE_RESULT_JSON_ERR, null);
        }
    }

    /**
     * DNS解析
     *
     * @param which   域名或IP
     * @param dnsIp   DNS服务器IP,没有本地DNS服务器时为null
     * @param timeout 超时毫秒数
     * @return json string,由 {@link ProbeResult} 解析
     */
    private static native String dnsQuery(String which, String dnsIp, long timeout);
}
